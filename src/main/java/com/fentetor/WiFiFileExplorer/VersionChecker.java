/*
 * Reads the installed package's version name and can show an upgrade dialog that opens the store
 * search for this package. The constructor does every lookup, so checkVersion and the getters only
 * read the fields it set. Because the constructor calls the package manager, it can run off the
 * main thread, as Start does.
 */
package com.fentetor.WiFiFileExplorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class VersionChecker 
{
	private static final String VERSION_URL_FULL = "http://www.versions.example/app/versionSCF.txt";
	private static final String VERSION_URL_DEMO = "http://www.versions.example/app/versionSCD.txt";
	
	private final Context mCtx;
	private String mVersion;
	private String mUpgradeVersion;
	private String mMarketLink;
	private boolean mGotDetails;
	
	public VersionChecker(Context ctx)
	{
		mCtx = ctx;
		
		// Defaults kept if the package lookup fails.
		mVersion = "1.0.0"; 
		mUpgradeVersion = "1.0.0"; 
				
		// Store search link keyed on this app's package name; the dialog's positive button opens
		// it.
		mMarketLink = new String("market://search?q=pname:"+mCtx.getPackageName());
		mGotDetails = false;

		boolean gv = false;
		
		mCtx.getPackageManager();
		PackageManager pm = mCtx.getPackageManager();

		//バージョンの取得
		try {
			PackageInfo packageInfo = pm.getPackageInfo(mCtx.getPackageName(), 0);
			mVersion = packageInfo.versionName;
			// Both fields take the same value here, so the two version strings match.
			mUpgradeVersion = packageInfo.versionName;
			
			gv = true;
			
		} catch(PackageManager.NameNotFoundException ex) { }		
		
		boolean gu = false;
		
		// Details count as obtained only when both flags are set.
		mGotDetails = (gv && gu);
	}
	
	public String getUpgradeVersion() { return mUpgradeVersion ; }
	public String getVersion() { return mVersion ; }
	public String getMarketLink() { return mMarketLink ; }
	
	public boolean isUpgradable() {
		// Requires the details flag and an upgrade version that differs from the installed one,
		// ignoring case.
		return (mGotDetails && !mUpgradeVersion.equalsIgnoreCase(mVersion));
	}

	public void checkVersion() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		
		// Nothing is shown when no upgrade is offered.
		if(isUpgradable()) 
		{
			
			builder.setMessage(getUpgradeVersion()+" "+mCtx.getResources().getString(R.string.is_available_upgrade_now))
			.setCancelable(true)
			
			
			.setPositiveButton(mCtx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(getMarketLink()));
					mCtx.startActivity(i);
				}
			})
			.setNegativeButton(mCtx.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
			AlertDialog alert = builder.create();
			alert.show();
		
		}
	}
	
	
}
