/*
 * Streams a ZIP archive as the body of an HTTP response, built on demand either from a list of
 * files relative to a base directory or from one directory. getContent starts a worker thread that
 * runs writeTo into a pipe and returns the pipe's reading end, so the archive is produced while it
 * is read and its size is never known in advance. The finished flag is set when writing completes
 * or the content is consumed, and isStreaming reports its inverse.
 */
package com.fentetor.Web;

import android.content.Context;

import com.fentetor.Common.MemoryUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.tools.zip.ZipOutputStream;

public class StreamingZIPEntity extends AbstractHttpEntity
{
	private final Context mContext;
	/**
	 * Set only by the file-list constructor; writeTo reads mFiles and mBase only when mDir is
	 * null.
	 */
	private File []mFiles;
	private File mBase;
	private String mDir;
	private boolean mFinished;

    public StreamingZIPEntity(Context context, File []files, File base)
    {
        mContext = context;
        mFiles = files;
        mBase = base;
        mDir = null;
        mFinished = false;
    }

    public StreamingZIPEntity(Context context, String dir)
    {
        mContext = context;
        mFiles = null;
        mBase = null;
        mDir = dir;
        mFinished = false;
    }
    
    @Override 
    public InputStream getContent() throws IOException, IllegalStateException {
        // Create pipe where zip content will be generated
    	PipedInputStream in = new PipedInputStream();
        // Connects the writer thread to the caller; reads on in block until the thread has written
        // data.
        final PipedOutputStream out = new PipedOutputStream(in);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeTo(out);
                    // Closing the pipe gives the reader its end of stream.
                    out.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }).start();

        return in;
    }
 
    @Override
    public long getContentLength() {
        // A length of -1 marks it as unknown, because the archive's size exists only once it has
        // been written.
        return -1;
    }
 
    @Override
    public boolean isRepeatable() {
        // The piped stream can be read only once, so the entity cannot be replayed.
        return false;
    }
 
    @Override
    public boolean isStreaming() {
    	return !mFinished;
    }
 
    @Override
    public void consumeContent() { 
    	mFinished = true;
    }
 
    public void writeTo(OutputStream out) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(out); 
        
        // The file-list constructor leaves mDir null, so a null here selects zipFiles and a
        // non-null directory selects zipDirectory.
        if (mDir == null)
        {
        	MemoryUtils.zipFiles(mContext, mFiles, mBase, zipOut);
        }
        else
        {
        	MemoryUtils.zipDirectory(mContext, mDir, null, zipOut); 
        }
        mFinished = true;
        // finish completes the archive without closing out; the thread in getContent closes the
        // pipe afterwards.
        zipOut.finish();
    }
}
