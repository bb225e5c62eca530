package com.fentetor.senders;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

/**
 * The Class GMailSender, sends a JPEG picture together with a message
 * through the Gmail SMTP server.
 */
public class GMailSender
{
	/** Boundary of the outer multipart/mixed part */
	private final  String outerBoundary = "1210d97e9a02182cc9fe019c760677ea_exf" ;
	
	/** Boundary of the inner multipart/alternative part */
	private final  String innerBoundary = "1210d97e9a02182cc9fe019c760677em_exf" ;
	
	/**  MIME part headers */
	private final  String msgHeaderAlt = "--" + outerBoundary + "\r\nContent-Type: multipart/alternative; boundary=\"" + innerBoundary + "\"\r\n\r\n\r\n" ;
	private final  String msgHeaderText = "--" + innerBoundary + "\r\nContent-Type: text/plain; charset=iso-8859-1; format=flowed\r\nContent-Transfer-Encoding: 7bit\r\n\r\n" ;
	private final  String msgHeaderHtml = "--" + innerBoundary + "\r\nContent-Type: text/html; charset=iso-8859-1\r\nContent-Transfer-Encoding: 7bit\r\n\r\n" ;
	/**
	 * The two %s placeholders are both filled with the same filename, and ".jpg" is always
	 * appended to it.
	 */
	private final  String msgHeaderAttach = "--" + innerBoundary + "\r\nContent-Type: image/jpeg; name=\"%s.jpg\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"%s.jpg\"\r\n\r\n" ;
	private final  String altHeaderAttach = "--" + outerBoundary + "\r\nContent-Type: image/jpeg; name=\"%s.jpg\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"%s.jpg\"\r\n\r\n" ;
	
	/** Closing boundaries and the HTML body template */
	private final  String msgBoundEnd = "--" + innerBoundary + "--\r\n" ;
	private final  String altBoundEnd = "--" + outerBoundary + "--\r\n" ;
	private final  String htmlsource = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\r\n<HTML><HEAD>\r\n<META content=\"text/html; charset=iso-8859-1\" http-equiv=Content-Type>\r\n<META name=GENERATOR content=\"MSHTML 8.00.6001.18854\"></HEAD>\r\n<BODY>\r\n<DIV align=center><STRONG>%s</STRONG></DIV></BODY></HTML>\r\n\r\n" ;

	/** The SMTP user sender and the password */
	private String user, password;
	
	/**
	 * Class Constructor.
	 * @param user the SMTP user
	 * @param password the SMTP user password
	 */
	public GMailSender(final String user, final String password )
	{
		this.user = user;
		this.password = password;
	}
	
	/**
	 * Send the media with the MIME multipart/mixed encoder, with a text and an HTML body.
	 * @param mailjpeg the media byte array data
	 * @param from  the email sender
	 * @param to the email recipient
	 * @param subject the email subject to be send
	 * @param text the email body to be send
	 * @param filename  the name of the attach file
	 * @exception IOException occur any error while it is sending the objects to the Gmail server.
	 */
	public void sendHtml( final byte[] mailjpeg, final String from, final String to, final String subject, final String text, final String filename ) throws IOException
	{
		SMTPClient sc = new SMTPClient( "UTF-8" ) ;
		sc.setDefaultTimeout( 60000 * 2 ) ;
	 	sc.setRequireStartTLS( true ) ;
	 	sc.setUseAuth( true ) ;
       
		// Port 587 with setRequireStartTLS(true) means the session is upgraded to TLS before
		// login, so the credentials are not sent in the clear.
		sc.connect("smtp.gmail.com", 587 ) ;
		checkReply( sc ) ;
	 
		// Every SMTP step is followed by checkReply, which disconnects and throws on any 4xx or
		// 5xx reply, so a failed step never falls through to the next command.
		sc.login("localhost", this.user, this.password) ;
		checkReply( sc ) ;
	 
		sc.setSender( from ) ;
		checkReply( sc ) ;
	 
		sc.addRecipient( to ) ;
		checkReply( sc ) ;
 
		// A null writer means the server refused the DATA command; checkReply then throws.
		Writer writer = sc.sendMessageData() ; // Returns a java.io.Writer
		checkReply( sc ) ;
       
		if (writer != null)
		{
			SimpleSMTPHeader header = new SimpleSMTPHeader( from, to, subject ) ;
			header.addHeaderField( "MIME-Version", "1.0" ) ;
			header.addHeaderField( "Content-Type", "multipart/mixed; boundary=\"" + outerBoundary + "\"" ) ;
			writer.write( header.toString() ) ;

			// Write mail body
			writer.write( "This is a multi-part message in MIME format.\r\n\r\n" );
			writer.write( msgHeaderAlt ) ;

			String msgText = text + "\r\n\r\n" ;
			writer.write( msgHeaderText + msgText ) ;

			// The text is placed as-is into the STRONG element with no HTML escaping, so any
			// markup characters in text reach the HTML body unchanged.
			String msgHtml =  String.format( this.htmlsource, msgText ) ;
			// msgBoundEnd closes the inner multipart/alternative part, and it must come before the
			// attachment, which sits in the outer part.
			writer.write( msgHeaderHtml + msgHtml + msgBoundEnd + "\r\n" ) ;

			// The bytes are turned into a String with the platform charset and written under a
			// base64 header, so mailjpeg must already hold base64 text, not raw JPEG bytes.
			String msgJpeg = new String( mailjpeg ) + "\r\n" ;
			// The attachment belongs to the outer multipart/mixed part, so it opens with
			// outerBoundary and the message ends with altBoundEnd after it.
			writer.write( String.format( altHeaderAttach, filename, filename ) + msgJpeg + altBoundEnd ) ;
			// Closing the writer ends the DATA section; completePendingCommand then waits for the
			// server to accept the message.
			writer.close();
	 
			sc.completePendingCommand() ;
			checkReply( sc ) ;
		}
		sc.logout() ;
		sc.disconnect() ;
	}
	
	/**
	 * Send the media with the MIME multipart/mixed encoder, with a plain text body.
	 * @param mailjpeg the media byte array data
	 * @param from  the email sender
	 * @param to the email recipient
	 * @param subject the email subject to be send
	 * @param text the email body to be send
	 * @param filename  the name of the attach file
	 * @exception IOException occur any error while it is sending the objects to the Gmail server.
	 */
	public void send(final byte[] mailjpeg, final String from, final String to, final String subject, final String text, final String filename) throws IOException
	{
		SMTPClient sc = new SMTPClient( "UTF-8" ) ;
		sc.setDefaultTimeout( 60000 * 2 ) ;
	 	sc.setRequireStartTLS( true ) ;
	 	sc.setUseAuth( true ) ;
       
		sc.connect("smtp.gmail.com", 587 ) ;
		checkReply( sc ) ;
	 
		sc.login("localhost", this.user, this.password ) ;
		checkReply( sc ) ;
	 
		sc.setSender( from ) ;
		checkReply( sc ) ;
	 
		sc.addRecipient( to ) ;
		checkReply( sc ) ;
 
		Writer writer = sc.sendMessageData() ; // Returns a java.io.Writer
		checkReply( sc ) ;
       
		if (writer != null)
		{
			SimpleSMTPHeader header = new SimpleSMTPHeader( from, to, subject ) ;
			header.addHeaderField( "MIME-Version", "1.0" ) ;
			// This layout has a single level, so the top-level boundary is innerBoundary, and
			// msgHeaderText, msgHeaderAttach and msgBoundEnd all use it.
			header.addHeaderField( "Content-Type", "multipart/mixed; boundary=\"" + innerBoundary + "\"" ) ;
			writer.write( header.toString() );

			// Write mail body
			String msgText = text + "\r\n\r\n" ;
			String msgJpeg = new String(mailjpeg) + "\r\n" ;
			// The text part and the attachment are written in a single call, followed by the
			// closing boundary; mailjpeg must already be base64 text, as in sendHtml.
			writer.write( msgHeaderText + msgText + String.format( msgHeaderAttach, filename, filename ) + msgJpeg + msgBoundEnd ) ;
			writer.close();
	 
			sc.completePendingCommand() ;
			checkReply( sc ) ;
		}
		sc.logout();
		sc.disconnect();
	}

	/**
	 * Get the email by convert to String.
	 * @param mailjpeg the media byte array data
	 * @param from  the email sender
	 * @param to the email recipient
	 * @param subject the email subject
	 * @param text the email body
	 * @param filename  the name of the attach file
	 * @return the string that represent the email
	 * @exception IOException occur any error while it is writing the email.
	 */
	public String getEmailString( final byte[] mailjpeg, final String from, final String to, final String subject, final String text, final String filename ) throws IOException 
	{
		// This writes the same layout as sendHtml, but to memory, so the result can be checked
		// without connecting to a server.
		Writer writer = new StringWriter() ;
		String email = "" ;
		if (writer != null)
		{
			SimpleSMTPHeader header = new SimpleSMTPHeader( from, to, subject ) ;
			header.addHeaderField( "MIME-Version", "1.0" ) ;
			header.addHeaderField( "Content-Type", "multipart/mixed; boundary=\"" + outerBoundary + "\"" ) ;
			writer.write( header.toString() ) ;

			// Write mail body
			writer.write( "This is a multi-part message in MIME format.\r\n\r\n" );
			writer.write( msgHeaderAlt ) ;

			String msgText = text + "\r\n\r\n" ;
			writer.write( msgHeaderText + msgText ) ;

			String msgHtml =  String.format( this.htmlsource, msgText ) ;
			writer.write( msgHeaderHtml + msgHtml + msgBoundEnd + "\r\n" ) ;

			String msgJpeg = new String( mailjpeg ) + "\r\n" ;
			writer.write( String.format( altHeaderAttach, filename, filename ) + msgJpeg + altBoundEnd ) ;
			// The content is read before close; closing a StringWriter has no effect, so the order
			// does not matter here.
			email = writer.toString() ;
			writer.close();
		}
		return email ;
	}

	/**
	 * Just verify the server response to the sender request
	 * @param sc the SMTPClient instance
	 * @exception IOException the server replied with a negative reply code.
	 */
	private void checkReply( final SMTPClient sc ) throws IOException
	{
		// Positive and intermediate replies (1xx to 3xx) pass without a throw.
		if (SMTPReply.isNegativeTransient( sc.getReplyCode() ) )
		{
			sc.disconnect() ;
			throw new IOException("Transient SMTP error " + sc.getReplyCode()) ;
		}
	 
		if (SMTPReply.isNegativePermanent( sc.getReplyCode() ) )
		{
			sc.disconnect() ;
			throw new IOException("Permanent SMTP error " + sc.getReplyCode()) ;
		}
	}
}
