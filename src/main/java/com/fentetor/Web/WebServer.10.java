package com.fentetor.Web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class WebServer extends Thread {

    protected volatile int mProgress = 0;
    protected boolean mShowFooter;

    protected String getHTMLTemplate(boolean isLoggedIn) {
        final String templateVars = "%s";

        // Assembly order is the page order: head parts, then body start, header, the caller's
        // content slot, help, optional footer, then the closing scripts.
        String pageTemplate = ""
            +"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\r\n"
            +"<HTML>\r\n"
            +"<HEAD>\r\n"
            +"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n"
            +"<TITLE>"+getHTMLTitle()+"</TITLE>\r\n"
            + getHTMLScript()
            + getHTMLStyle()
            +"</HEAD>\r\n"
            + getHTMLBodyStart()
            + getHTMLBodyHeader(isLoggedIn)
            + templateVars + "\r\n"
            + getHTMLBodyHelp();
            if(mShowFooter) {
                pageTemplate += getHTMLBodyFooter();
            }
            // The scripts sit just before </BODY> so the elements they bind to already exist.
            pageTemplate += ""
            +"<script type=\"text/javascript\" charset=\"utf-8\">"
            +"  $(document).ready(function(){"
            +"    $(\"a[rel^='prettyPhoto']\").prettyPhoto({"
            +"        overlay_gallery: false,"
            +"        slideshow: 12000,"
            +"        theme: 'pp_default',"
            +"        social_tools: false"
            +"      });"
            +"  });"
            +"  $(document).ready(function(){"
            +"    $(\"#openHelp\").click(function () {"
            +"      $(\"#helpDiv\").slideToggle('fast');"
            +"      return false;"
            +"    });"
            +"    $(\"#closeHelp\").click(function () {"
            +"      $(\"#helpDiv\").slideToggle('fast');"
            +"      return false;"
            +"    });"
            +"  });"
            +"  $(document).ready(function(){"
            +"    $.pop();"
            +"  });"
            +"  var lastChecked = null;"
            +"  $(document).ready(function() {"
            +"    var $chkboxes = $(\".chkbox\");"
            +"    $chkboxes.click(function(event) {"
            +"      if(!lastChecked) {"
            +"        lastChecked = this;"
            +"        return;"
            +"      }"
            +"      if(event.shiftKey) {"
            +"        var start = $chkboxes.index(this);"
            +"        var end = $chkboxes.index(lastChecked);"
            +"        $chkboxes.slice(Math.min(start,end), Math.max(start,end)+ 1).attr('checked', lastChecked.checked);"
            +"      }"
            +"      lastChecked = this;"
            +"    });"
            +"  });"
            +"</script>"
            +"</BODY>\r\n"
            +"</HTML>\r\n"
        ;

        return pageTemplate;
    }

    public class MonitoredObjectOutputStream extends ObjectOutputStream {
        private FileOutputStreamListener listener;

        public MonitoredObjectOutputStream(OutputStream os, FileOutputStreamListener l) throws IOException {
            super(os);
            listener = l;
        }

        /**
         * Counts bytes handed to the object stream, which buffers internally, so progress tracks
         * serialized data passed in rather than bytes reaching the underlying stream.
         */
        public void write(byte[] b, int start, int length) throws IOException {
            super.write(b, start, length);
            listener.update(length);
        }

        public void write(byte[] b) throws IOException {
            super.write(b);
            listener.update(b.length);
        }

        public void write(int b) throws IOException {
            super.write(b);
            listener.update(1L);
        }

        public  void close() throws IOException {
            super.close();
        }

        public  void flush() throws IOException {
            super.flush();
        }

    }

    public class MonitoredFileOutputStream extends FileOutputStream {
        private FileOutputStreamListener listener;

        public MonitoredFileOutputStream(File f, FileOutputStreamListener l) throws FileNotFoundException {
            super(f);
            listener = l;
        }

        /**
         * Each overload reports its own count after the write succeeds; a failed write throws
         * before update, so progress never counts bytes that were not accepted.
         */
        public void write(byte[] b, int start, int length) throws IOException {
            super.write(b, start, length);
            listener.update(length);
        }

        public void write(byte[] b) throws IOException {
            super.write(b);
            listener.update(b.length);
        }

        public void write(int b) throws IOException {
            super.write(b);
            listener.update(1L);
        }

        public  void close() throws IOException {
            super.close();
        }

        public  void flush() throws IOException {
            super.flush();
        }

    }

    public class FileOutputStreamListener {
        private volatile int percentage = 0;
        private volatile long length = 0;
        private volatile long bytesWritten = 0;

        /**
         * bytesAvail seeds the written count, so progress continues from bytes already present,
         * e.g. length 1000 with 400 available starts the next update from 400.
         */
        public FileOutputStreamListener(long l, long bytesAvail) {
            length = l;
            bytesWritten = bytesAvail;
        }

        public void update(long writeLen) {
            // The += on a volatile field is not atomic, so updates from two threads at once can
            // lose bytes.
            bytesWritten += writeLen;
            // Ratio is computed in float and truncated toward zero, e.g. 2500 of 10000 bytes gives
            // 25. A length of 0 makes the division yield NaN or Infinity, which casts to 0 or
            // Integer.MAX_VALUE, not an error. Writing more than length pushes it past 100.
            percentage = (int)(((float)bytesWritten/(float)length)*100.0f);
            // Publishes the percentage to the enclosing server's volatile mProgress so another
            // thread can poll it; every listener of this server writes the same field.
            mProgress = percentage;
        }

        public long getPercentage() {
            return percentage;
        }

        public long getBytesWritten() {
            return bytesWritten;
        }
    }

    public class QueryManager {
        private String mQuery = "";
        private Vector<QueryKeyValuePair> mQueryParams = null;

        /**
         * Splits on '&' and keeps only pieces with '='; a piece without '=' is dropped and "a="
         * stores an empty value. Values are kept as given, without URL decoding.
         */
        public QueryManager(String query) {
            mQuery = query;
            mQueryParams = new Vector<QueryKeyValuePair>();

            // get all vars
            StringTokenizer st = new StringTokenizer(query, "&", false);
            while(st.hasMoreTokens()) {
                String variable = st.nextToken();
                int eqPos = variable.indexOf("=");
                if(eqPos != -1) {
                    String key = variable.substring(0, eqPos);
                    String value = variable.substring(eqPos+1);
                    mQueryParams.add(new QueryKeyValuePair(key, value));
                }
            }
        }

        public boolean hasValues() {
            if(!mQueryParams.isEmpty()) {
                return true;
            }
            return false;
        }

        public String getQuery() {
            return mQuery;
        }

        /**
         * Key match ignores case and the first match wins for repeated keys; a missing key yields
         * "" rather than null.
         */
        public String getValue(String key) {
            String value = "";
            Iterator<QueryKeyValuePair> iter = mQueryParams.iterator();
            while(iter.hasNext()) {
                QueryKeyValuePair qp = iter.next();
                String qpKey = qp.getKey();

                if(qpKey.equalsIgnoreCase(key)) {
                    value = qp.getValue();
                    break;
                }
            }

            return value;
        }
    }

    public class QueryKeyValuePair {
        private String mKey = "";
        private String mValue = "";

        public QueryKeyValuePair(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }
    }
}
