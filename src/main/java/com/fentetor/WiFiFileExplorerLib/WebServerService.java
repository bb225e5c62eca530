/*
 * Runs the file web server inside an Android service. onStart builds one FileWebServer from the
 * intent's ip, port and ssl extras, starts it, and on API level 5 or newer moves the service to
 * the foreground with a notification. The binder's isServing reports whether that server exists.
 * onDestroy tells the server to exit and drops the foreground state.
 */
package com.fentetor.WiFiFileExplorerLib;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.fentetor.Common.StaticWraps;

public class WebServerService extends Service
{
	private FileWebServer websvr;

	// binding
	@Override
	public IBinder onBind(Intent intent)
	{
		return myRemoteServiceStub;
	}

	// check if serving
    private IWebServerRemoteService.Stub myRemoteServiceStub = new IWebServerRemoteService.Stub()
    {
    	@Override
		public boolean isServing() throws RemoteException
    	{
    		// A non-null websvr is the only serving signal: onStart clears it on failure and
    		// onDestroy clears it after exit.
    		return websvr != null;
		}
    };

	// on create
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	// on destroy
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (websvr != null)
		{
			// stop the web server
			websvr.processExit();
			websvr = null;
			if (Integer.parseInt(Build.VERSION.SDK) >= 5) // 5 = 2.0
				StaticWraps.ServiceWrap.stopForeground(this, true);
		}
	}

	// on start
   @Override
   public void onStart(Intent intent, int startId)
   {
	   super.onStart(intent, startId);

	   try
	   {
		   // do not start twice
		   if (websvr == null)
		   {
			   // Reads the bundle_ip, bundle_port and bundle_ssl extras; a missing port reads as
			   // 0.
			   Bundle extras = intent.getExtras();

			   String ip = extras.getString("bundle_ip");
			   int port = extras.getInt("bundle_port");
			   boolean ssl = extras.getBoolean("bundle_ssl");
				
			   websvr = new FileWebServer(this, Settings.PREFS_NAME, ip, port, ssl);
			   websvr.start();

			   // let other threads run
			   Thread.yield();
			   
			   // run in the foreground with a notification
			   if (Integer.parseInt(Build.VERSION.SDK) >= 5) // 5 = 2.0
				   StaticWraps.ServiceWrap.startForeground(this, 1337, Start.getNotification(this, ip, port, ssl));
		   }
	   }
	   
	   catch (Exception e)
	   {
		   e.printStackTrace();
		   // Cleared so isServing reports false and a later start tries again.
		   websvr = null;
	   }
   }
}
