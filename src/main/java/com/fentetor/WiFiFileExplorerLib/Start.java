/*
 * Keeps the device's file server running only while Wi-Fi is usable. On resume, the activity reads
 * the port and SSL preferences and starts a status thread whose reports arrive in setWiFiStatus.
 * That method posts to the main thread, refreshes the status views, and calls startServing or
 * stopServing. Since websvr is non-null exactly while serving, repeated reports start the service
 * once and stop it once. On pause, the wake lock is released, the thread is told to stop, and
 * serving ends. getNotification builds the service's foreground notification.
 */
package com.fentetor.WiFiFileExplorerLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.fentetor.WiFiFileExplorer.VersionChecker;

/**
 * Main screen. It polls Wi-Fi state and runs the web server through WebServerService, on the
 * port and SSL setting of Settings, while Wi-Fi is enabled and connected.
 */
public class Start extends Activity 
{

	/**
	 * Also used as the notification channel id.
	 */
	private static final String TAG = "Start";
	private static final int ABOUT_ID = Menu.FIRST;
	
	private Handler mHandler;
	private com.fentetor.Web.WiFiStatusThread mThr;
	private VersionChecker mVersionChecker;
	// The intent that started WebServerService, while serving.
	public Intent websvr;
	private int mPort;
	private boolean mSSL;
    /**
     * Screen-bright wake lock, held from onResume until onPause.
     */
    PowerManager.WakeLock wl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    //Setting test devices on Admob
        AdManager.setTestDevices(new String[]
                   {
                    "emulator",
                    }
           ); 

		super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        findViewById(R.id.start_bt_settings).setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		startActivity(new Intent(Start.this, Settings.class).putExtra("bundle_devgoods", false));
        	}
        });
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // Tagged with the package name. It is created here and acquired on each resume.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getPackageName());
		mHandler = new Handler();
		mThr = null;
		websvr = null;

		 //バージョンチェック
		
		new Thread(new Runnable(){ public void run() {
			mVersionChecker = new VersionChecker(Start.this);
			mHandler.post(new Runnable() { public void run() { }});
		}}).start();
		
		
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
    	wl.acquire();;
    	
        try {
	    	// Preferences are refreshed before the port and SSL flag are read from them.
	    	Settings.updateSettings(this);
	    	SharedPreferences settings = getSharedPreferences(Settings.PREFS_NAME, 0);
	    	// A port value that is not a number throws here. The status thread then never starts,
	    	// so nothing is served.
	    	mPort = Integer.parseInt(settings.getString(getResources().getString(R.string._portKey), getResources().getString(R.string._portDef)));
	    	mSSL = settings.getBoolean(getResources().getString(R.string._sslKey), getResources().getBoolean(R.bool._sslDef));
	    	// The anonymous subclass forwards each status report to this activity.
	    	mThr = new com.fentetor.Web.WiFiStatusThread(this, Integer.toString(mPort), false) {
	    		@Override
	    		public void setWiFiStatus(boolean enabled, boolean connected, String ssid, String ip, String port) {
	    			Start.this.setWiFiStatus(enabled, connected, ssid, ip, port);
	    		}
	    	};
	    	Thread t = new Thread(mThr);

	    	t.start();
        } catch(Exception ex) { ex.printStackTrace(); }
   }
	
	@Override
	protected void onPause() {
		super.onPause();

		
		try {wl.release();} catch(Exception ex) { ex.printStackTrace(); }

		if(mThr!=null)
		{
			// Tells the status thread to stop; it is not joined.
			mThr.isActive = false;
		}
		
		// Serving is tied to the visible screen and ends here.
		stopServing();
	}

	/*
	 * Serving Methods Routine 
	 */
	private void startServing(String ip)
	{
		// Starts only when not already serving, so repeated connected reports neither restart the
		// service nor show the address dialog again.
		if(websvr==null) {
			try {
				
				websvr = new Intent(this, WebServerService.class);
				websvr.putExtra("bundle_ip", ip);
				websvr.putExtra("bundle_port", mPort);
				websvr.putExtra("bundle_ssl", mSSL);
				startService(websvr);
				Thread.yield();

				TextView tv_serving = (TextView)findViewById(R.id.start_tv_serving);
				tv_serving.setText(R.string.serving);
				
				ProgressBar pb = (ProgressBar)findViewById(R.id.start_pb_serving);
				pb.setVisibility(ProgressBar.VISIBLE);

				TextView tv_hint = (TextView)findViewById(R.id.start_tv_hint);
				tv_hint.setText(getResources().getString(R.string.serving_hint)+getAddress(ip, mPort, mSSL));
				
				showIPAddress(ip);
				
			} catch (Exception e) { 
				// Cleared so that the next connected report retries the start.
				websvr = null;
				e.printStackTrace();  

				TextView tv_serving = (TextView)findViewById(R.id.start_tv_serving);
				tv_serving.setText(R.string.not_serving);

				ProgressBar pb = (ProgressBar)findViewById(R.id.start_pb_serving);
				pb.setVisibility(ProgressBar.GONE);

				TextView tv_hint = (TextView)findViewById(R.id.start_tv_hint);
				tv_hint.setText(getResources().getString(R.string.not_serving_failed_hint));
				
			}
		}
	}
	
	private void stopServing() {

		// Does nothing when not serving.
		if(websvr!=null) {
			stopService(websvr);
			websvr=null;
			
			TextView tv_serving = (TextView)findViewById(R.id.start_tv_serving);
			tv_serving.setText(R.string.not_serving);

			ProgressBar pb = (ProgressBar)findViewById(R.id.start_pb_serving);
			pb.setVisibility(ProgressBar.GONE);
			
			TextView tv_hint = (TextView)findViewById(R.id.start_tv_hint);
			tv_hint.setText(R.string.not_serving_hint);
		}
	}

	public void setWiFiStatus(final boolean enabled, final boolean connected, final String ssid, final String ip, final String port)
	{
		// Reports arrive on the polling thread, so the view updates and the start-or-stop decision
		// are posted to the main thread.
		mHandler.post(new Runnable() { public void run() {
			ImageView iv = (ImageView)findViewById(R.id.start_iv_wifi_enabled);
			if(enabled) { iv.setImageResource(R.drawable.on); }
			else { iv.setImageResource(R.drawable.off); }

			iv = (ImageView)findViewById(R.id.start_iv_wifi_connected);
			if(connected) { iv.setImageResource(R.drawable.on); }
			else { iv.setImageResource(R.drawable.off); }

			TextView tv = (TextView)findViewById(R.id.start_tv_ssid_data);
			tv.setText(ssid);
			tv = (TextView)findViewById(R.id.start_tv_ip_data);
			tv.setText(ip);
			tv = (TextView)findViewById(R.id.start_tv_port_data);
			tv.setText(port);

			// Serving needs Wi-Fi both enabled and connected; any other combination stops it.
			if(enabled && connected) { startServing(ip); }
			else{ stopServing(); }
		}});
	}
	
	
	//
	// Show the server ip address
	//
	private void showIPAddress(String ip) {
		
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(getResources().getString(R.string.files_can_be_viewed) + getAddress(ip, mPort, mSSL));
        alert.setButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
        });
        alert.show();
	}

	
	private static String getAddress(String ip, int port, boolean ssl) {
		return (ssl ? "https://" : "http://") + ip + ":" + port;
	}

	/**
	 * The foreground notification of WebServerService: the address served; a tap opens Start.
	 */
	public static Notification getNotification(Context ctx, String ip, int port, boolean ssl) {
		Notification.Builder builder;
		// Channels are required from API 26; this one is keyed by TAG with low importance.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(TAG, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, TAG);
		} else {
			builder = new Notification.Builder(ctx);
		}
		// Tapping the notification reopens Start, and FLAG_IMMUTABLE keeps that intent fixed.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, Start.class), PendingIntent.FLAG_IMMUTABLE);
		// Marked ongoing so it cannot be swiped away while the service runs.
		return builder.setSmallIcon(Settings.getAppIcon(ctx))
				.setContentTitle(ctx.getString(R.string.is_serving))
				.setContentText(getAddress(ip, port, ssl))
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	menu.add(0, ABOUT_ID, 0, getResources().getString(R.string.about));
    	return true;
    }

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	
        switch (item.getItemId()) {
        case ABOUT_ID:
        {
			Toast.makeText(Start.this, getResources().getString(R.string.app_name)+ "\n" +
								getResources().getString(R.string.this_version)+" "+mVersionChecker.getVersion()+"\n"+
								"Copyright © 2010 Sample Soft\n"+
								"All rights reserved."
							, Toast.LENGTH_LONG).show();
            return true;
        }
        }

        // Other items fall back to the default handling.
        return super.onMenuItemSelected(featureId, item);
        
    }
    
    /*
     * Wifi Status Thread definition 
     */
	class WiFiStatusThread implements Runnable {

		Start mCtx;
		/**
		 * Volatile, so a clear made on another thread is seen by the polling loop.
		 */
		volatile boolean isActive;
		private static final String N_A = "-";
		
		WiFiStatusThread(Start ctx) throws Exception
		{
			mCtx = ctx;
			isActive = true;
		}
		
		public void run() {
			
			// Gives this thread a message queue.
			Looper.prepare();
			boolean enabled = false;
			boolean connected = false;
			String ssid = N_A;
			String ip = N_A;
			String port = N_A;
			
			while(isActive) {
				
				try {
					WifiManager wm = null;
					
					try { wm = (WifiManager)getSystemService(WIFI_SERVICE); } catch(Exception ex) { ex.printStackTrace(); }
					if(wm!=null) {
						enabled = wm.isWifiEnabled();
						// getIpAddress is 0 when no address is assigned, which is treated as not
						// connected.
						int addr = wm.getConnectionInfo().getIpAddress();
						if(addr!=0) {
							connected = true;
							ssid= wm.getConnectionInfo().getSSID(); if(ssid==null) ssid="";
							
							ssid = ssid.trim();
							// The int holds the first octet in its lowest byte, and each shift
							// takes the next one: 0x0501A8C0 gives 192.168.1.5.
							ip = (addr & 0x000000FF) +"."+((addr >> 8) & 0x000000FF)+"."+((addr >> 16) & 0x000000FF)+"."+((addr >> 24) & 0x000000FF); 
							ip = ip.trim();
							port="8000";

							// Blank values are shown as N_A.
							if(ssid.equalsIgnoreCase("")) ssid = N_A;
							if(ip.equalsIgnoreCase("")) ip = N_A;

						} else {
							connected = false;
							ssid = N_A;
							ip = N_A;
							port = N_A;
						}
						
					} else {	
						enabled = false;
						connected = false;
						ssid = N_A;
						ip = N_A;
						port = N_A;
					}
					
				} catch(Exception ex) { 
					ex.printStackTrace(); 
					enabled = false;
					connected = false;
					ssid = N_A;
					ip = N_A;
					port = N_A;
				}
				
				// Reports on every cycle, even when nothing has changed.
				mCtx.setWiFiStatus(enabled, connected, ssid, ip, port);

				
				try {
					
					// Polls every 7.5 s while connected and every 2.5 s otherwise, so a new
					// connection is noticed sooner.
					if(connected) { Thread.sleep(7500); }
					else { Thread.sleep(2500); } 
					
				} catch(Exception ex) { }
			}
		}
	}


	
}
