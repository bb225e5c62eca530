package com.fentetor.senders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The Class TwitPicSender, uploads a picture with a message
 * to a TwitPic gateway.
 */
public class TwitPicSender 
{
    /** The request user agent and the media MIME type */
	public static final String USER_AGENT = "twitpicshare/1.0" ;
	public static final String IMAGE_MIME = "image/jpeg" ;
	
	/** Connection and socket timeout in milliseconds */
	private static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 20000 ;
	
	/** The TwitPic instance user name, password and Gateway*/
	private String user, password ;
	private String gateway ;

	/**
	 * Class Constructor.
	 * @param user the TwitPic user name
	 * @param password the TwitPic user password
	 * @param gateway the URL the picture is posted to
	 */
	public TwitPicSender( final String user, final String password, final String gateway ) 
	{
		this.user = user ;
		this.password = password ;
		this.gateway = gateway ;
	}


	/**
	 * Send the data with the HttpPost from the MIME encoder to the TwitPic Account.
	 * @param jpg the media byte array data
	 * @param message the message do attach to media
	 * @param filename  the name of the attach file
	 * @exception IOException occur any error while it is sending the objects to the TwitPic server.
	 */
	public void sendPic( final byte[] jpg, final String message, final String filename ) throws IOException 
	{
		HttpClient hc = new DefaultHttpClient( new BasicHttpParams() ) ;
	
		HttpPost method = new HttpPost(gateway) ;
		method.setHeader( "User-Agent", USER_AGENT ) ;
		// The same limit of 20000 ms applies both to opening the connection and to each wait for
		// response data.
		hc.getParams().setIntParameter( HttpConnectionParams.CONNECTION_TIMEOUT, DEFAULT_POST_REQUEST_TIMEOUT ) ;
		hc.getParams().setIntParameter( HttpConnectionParams.SO_TIMEOUT, DEFAULT_POST_REQUEST_TIMEOUT );

		MultipartEntity entity = new MultipartEntity( ) ;
		entity.addPart( "media", new ByteArrayBody( jpg, IMAGE_MIME, filename ) ) ;
		entity.addPart( "username", new StringBody( user, Charset.forName("UTF-8") ) ) ;
		entity.addPart( "password", new StringBody( password, Charset.forName("UTF-8") ) ) ;
		entity.addPart( "message", new StringBody( message, Charset.forName("UTF-8") ) ) ;
		method.setEntity( entity ) ;

		HttpResponse response = hc.execute( method ) ;
		String result = retrieveInputStream( response.getEntity() ) ;	
		checkReply( result ) ;
	}

	/**
	 * Retrieve the content from the InputStream and build a string.
	 * @param httpEntity the HttpEntity instance
	 * @return the content on the InputStream.
	 * @exception IOException reading the content failed.
	 */
	protected String retrieveInputStream( final HttpEntity httpEntity ) throws IOException 
	{
		// The cast to int is unsafe for lengths above Integer.MAX_VALUE, and an unknown length
		// (-1) or a zero length goes to the line-based reader in the else branch.
		int length = (int) httpEntity.getContentLength() ;
		String line = null ;

		if ( length > 0 )
		{
			StringBuffer stringBuffer = new StringBuffer( length ) ;
			try
			{
				InputStreamReader inputStreamReader = new InputStreamReader( httpEntity.getContent(), "UTF-8") ;
				char[] charBuffer = new char[length];
				int count ;
				while ((count = inputStreamReader.read( charBuffer, 0, length)) > 0) 
					stringBuffer.append(charBuffer, 0, count);
			}
			catch (final UnsupportedEncodingException e) { e.printStackTrace(); }
			catch (final IllegalStateException e) { e.printStackTrace(); }
			// A read error is thrown on, so a reply cut short is not taken for success.
			catch (final IOException e) { e.printStackTrace(); throw e; }
			line = stringBuffer.toString();
		}
		else 
			try { line = convertStreamToString( httpEntity.getContent() ) ; }
			catch (final IOException e) { e.printStackTrace(); throw e; }
		return line ;
	}

	/**
	 * Convert the InputStream in a String.
	 * @param is the InputStream instance
	 * @return the content on the InputStream.
	 */
	private static String convertStreamToString(InputStream is) 
	{
		// UTF-8, as in the known-length path.
		BufferedReader reader = new BufferedReader( new InputStreamReader(is, Charset.forName("UTF-8")) ) ;
		StringBuilder sb = new StringBuilder() ;
		String line;
		try
		{
			// Line endings are normalised to "\n", and a trailing newline is always appended.
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n" );
		}
		catch (IOException e) { e.printStackTrace(); }
		finally
			{ try { is.close(); } catch (IOException e) { e.printStackTrace(); } }       
		return sb.toString() ;
	}
	
	/**
	 * Just verify the server response to the sender request
	 * @param result the response on the InputStream.
	 * @exception IOException the server reported a failure.
	 */
	private void checkReply( final String result ) throws IOException 
	{
		// The checks are done in priority order: a wrong password (code 1001), then a duplicate
		// image, then the server's msg attribute. A response without stat="fail" counts as
		// success.
		if (result.contains( "stat=\"fail\"" ))
			if (result.contains( "code=\"1001\"" ))
				throw new IOException( "Incorrect Password" );
			else
				if (result.contains( "Duplicate Image" ))
					throw new IOException( "Duplicate Image" );
				else
				{
					String appmsg = new String( "" ) ;
					int posstart = result.indexOf( "msg=" ) ;
					if (posstart >= 0)
					{
						// skip past msg=" to the start of the value
						posstart += 5 ;
						int posend = result.indexOf( "\" />", posstart ) ;
						if (posend >= 0)
							appmsg = result.substring( posstart, posend ) ;
					}
					// If no msg= value is found, the exception message is empty.
					throw new IOException( appmsg );
				}
	}
}
