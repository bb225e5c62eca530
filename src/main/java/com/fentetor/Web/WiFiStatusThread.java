/*
 * Polls Wi-Fi state every two seconds on its own thread and passes whether Wi-Fi is enabled and
 * connected, the SSID, the IP and the port to setWiFiStatus. doWiFiStatus reads these from the
 * system WifiManager. When mCheckForAdditionalIPs is set and Wi-Fi is off or disconnected, it also
 * scans every network interface for a non-loopback address starting with "192." and, if one is
 * found, reports it as connected under a fixed SSID. Setting isActive to false from another thread
 * ends the loop after the current sleep.
 */
package com.fentetor.Web;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WiFiStatusThread implements Runnable
{
	/**
	 * Placeholder reported for an SSID or IP that has no usable value.
	 */
	public static final String N_A = "-";
	
    public Context mCtx;
    public String mPort;
    /**
     * Volatile so a false written by another thread is seen by the polling loop.
     */
    public volatile boolean isActive;
    public boolean mCheckForAdditionalIPs;
    
    public WiFiStatusThread(Context ctx, String port, boolean checkForAdditionalIPs) throws Exception
    {
        mCtx = ctx;
        mPort = port;
        mCheckForAdditionalIPs = checkForAdditionalIPs;
        isActive = true;
    }

    @Override
    public void run()
    {
    	Looper.prepare(); // Required to enable creation of handlers
    	
        while (isActive)
        {
        	doWiFiStatus();
        	
            try
            {
                // Interrupts are swallowed, so only clearing isActive stops the loop.
                Thread.sleep(2000);
            }
            catch (Exception e)
            {
            }
        }
        // Clears the context reference once polling has stopped.
        mCtx = null;
    }
    
    public void doWiFiStatus()
    {
		boolean wifiEnabled;
		boolean wifiConnected;
		String ssid;
		String ip;
		String port;
		
		try
		{
	    	WifiManager wifi = null;
	    	
	    	try
	    	{
	    		wifi = (WifiManager)mCtx.getSystemService(Context.WIFI_SERVICE);
	    	}
	    	catch (Exception e)
	    	{
	        	e.printStackTrace();
	    	}

	    	if (wifi == null)
	    	{
	    		wifiEnabled = false;
		    	wifiConnected = false;
		    	ssid = "-";
		    	ip = "-";
		    	port = "-";
	    	}
	    	else
	    	{
	    		wifiEnabled = wifi.isWifiEnabled();
	    		
	    	    int ipN = wifi.getConnectionInfo().getIpAddress();
	    	    
	    	    // An address of 0 means no IP has been assigned on Wi-Fi, so it counts as not
	    	    // connected.
	    	    if (ipN == 0)
	    	    {
	    		    wifiConnected = false;
	    		    ssid = "-";
	    		    ip = "-";
	    		    port = "-";
	    	    }
	    	    else
	    	    {
	    		    wifiConnected = true;
	    		    ssid = wifi.getConnectionInfo().getSSID();
	    		    
	    		    if (ssid == null)
	    		    {
	    		    	ssid = "";
	    		    }
	    		    
	    		    ssid = ssid.trim();
	    		    ip = ((ipN & 0xFF) + "." + ((ipN >>  8) & 0xFF) + "." + ((ipN >> 16) & 0xFF) + "." + ((ipN >> 24) & 0xFF)).trim();
	    		    port = mPort;

	    		    // A null or blank SSID ends up as the placeholder.
	    		    if (ssid.equalsIgnoreCase(""))
	    		    {
	    		    	ssid = N_A;
	    		    }

	    		    if (ip.equalsIgnoreCase(""))
	    		    {
	    		    	ip = N_A;
	    		    }
	    	    }
	    	}
	    	
	        // Runs only when requested and Wi-Fi is not usable, so the device's own address on
	        // another interface can still be reported.
	        if (mCheckForAdditionalIPs && (!wifiEnabled || !wifiConnected))
	        {
				try
				{
			        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			                en.hasMoreElements();)
			        {
			            NetworkInterface intf = en.nextElement();
			            
			            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
			                    enumIpAddr.hasMoreElements();)
			            {
			                InetAddress inetAddress = enumIpAddr.nextElement();
			                
			                if (!inetAddress.isLoopbackAddress())
			                {
			                	ip = inetAddress.getHostAddress().trim();
			                	
			                	// Stops at the first address starting with "192."; otherwise ip
			                	// keeps the last non-loopback address seen, which the check below
			                	// then rejects.
			                	if (ip.startsWith("192."))
			                	{
			                		break;
			                	}
			                }
			            }
			            
			            if (ip.startsWith("192."))
			            {
			            	break;
			            }
			        }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Only a "192." address counts: it is reported as enabled and connected under a
				// fixed SSID with the configured port.
				if (ip.startsWith("192."))
				{
					wifiEnabled = true;
				    wifiConnected = true;
				    ssid = "This Access Point";
				    port = mPort;
				}
				else
				{
					// Any other address left by the scan is replaced with the placeholder, and the
					// earlier enabled and connected flags stand.
					ip = N_A;
				}
	        }
		}
		catch (Exception e)
		{
        	// Any exception in the checks above reports Wi-Fi as off with placeholder values, so
        	// the loop keeps running.
        	e.printStackTrace();
        	
	    	wifiEnabled = false;
	    	wifiConnected = false;
	    	ssid = "-";
	    	ip = "-";
	    	port = "-";
		}
		
    	setWiFiStatus(wifiEnabled, wifiConnected, ssid, ip, port);
    }
    
    /**
     * Runs on the polling thread after every doWiFiStatus call; the body is empty, so overriding
     * it is how the values are consumed.
     */
    public void setWiFiStatus(boolean wifiEnabled, boolean wifiConnected, String ssid, String ip, String port)
    {
    	// Called from the background thread; empty here
    }
}
