/*
 * Builds the app's settings screen on top of the preferences file named PREFS_NAME, and also
 * offers static helpers that other code calls with a Context. onCreate binds the screen to that
 * file and loads the preference XML. It then attaches validators to the port and home directory
 * entries and removes entries that the distribution channel, API level or TV status rule out.
 * onResume registers this activity as the change listener, so preferenceChanged refreshes
 * summaries while the screen is visible. Link entries open outside activities, and the SD card
 * entry starts a document tree pick whose reply arrives in onActivityResult.
 */
package com.fentetor.WiFiFileExplorerLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.Common.MemoryUtils;
import com.lorrivia.drm.LorriviaDrm;

import java.io.File;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	//  access the app preferences name
	public static final String PREFS_NAME = "WiFiFileExplorerSettings";

	// keep track of need to update 1
	public static final String NEED_UPDATE_1_KEY = "needUpdate1";
	/**
	 * Default true means an install with no stored flag runs update 1; updateSettings then stores
	 * the opposite value so the step is skipped from then on.
	 */
	public static final boolean NEED_UPDATE_1_DEF = true;

	// keep track of need to update 2
	public static final String NEED_UPDATE_2_KEY = "needUpdate2";
	/**
	 * Works the same way as update 1, but guards the second migration step.
	 */
	public static final boolean NEED_UPDATE_2_DEF = true;
	
	// tag for log messages
	private static final String TAG = "Settings";
	
	// handler
	private Handler mHandler;

	// request code for picking a document tree
	private static final int ACTIVITY_OPEN_DOCUMENT_TREE = 1;
	
	// checks if this is the pro version
	public static boolean isProProduct(Context ctx)
	{
		// Mode 0 is Context.MODE_PRIVATE; this is the same file the settings screen binds to in
		// onCreate, so both see the stored upgrade flag.
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		boolean getJarUpgraded =
				settings.getBoolean(
						ctx.getResources().getString(R.string._getJarUpgradedKey),
						ctx.getResources().getBoolean(R.bool._getJarUpgradedDef));
		
		// Pro when either the stored upgrade flag is set (its key and default come from resources)
		// or the build's _sscProduct resource equals _sscPro. A build of the second kind is
		// therefore pro whatever the flag holds.
		return
				getJarUpgraded ||
				(ctx.getResources().getInteger(R.integer._sscProduct) == ctx.getResources().getInteger(R.integer._sscPro));
	}

	// gets the app icon depending on the SSC product
	public static int getAppIcon(Context ctx)
	{
		// Uses the same pro test, so the icon switches as soon as the upgrade flag is stored, with
		// no other change needed.
		return (isProProduct(ctx) ? R.drawable.icon_pro : R.drawable.icon);
	}

	public static String getSlideLockKey()
	{
		return "SLIDELOCK_KEY_PLACEHOLDER";
	}

	// on settings shared
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the key is forwarded; preferenceChanged rereads the current value from the bound
		// preferences.
		preferenceChanged(key);
	}

	// on create
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		mHandler = new Handler();
		// This must come before addPreferencesFromResource. The preferences built from the XML
		// then read and write this named file, which is the same file isProProduct and
		// updateSettings open by name.
		getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences);
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// add validation to port
    	preferenceChanged(getResources().getString(R.string._portKey));
    	// The port summary was filled just above from the stored value. The validator attached
    	// next returns false for a bad value, and the change is then not stored, so the summary
    	// only shows accepted ports.
    	Preference pref = findPreference(getResources().getString(R.string._portKey));
		pref.setOnPreferenceChangeListener(validatePort);

		// hide auto wifi on option for AppWorld
		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAppWorld))
			hidePreference(getResources().getString(R.string._autoWifiOnKey), getResources().getString(R.string._settingsCategory2Key));
		
		// hide auto wifi off option for AppWorld
		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAppWorld))
			hidePreference(getResources().getString(R.string._autoWifiOffKey), getResources().getString(R.string._settingsCategory2Key));
		
		// open the system wifi settings
		pref = findPreference(getResources().getString(R.string._wifiSettingsKey));
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
		    public boolean onPreferenceClick(Preference preference)
		    {
				// The action string opens the system Wi-Fi settings screen. If no activity can
				// handle it, the start throws and the user sees a toast instead of the activity
				// failing.
				Intent i = new Intent("android.settings.WIFI_SETTINGS");
				
				try { startActivity(i);	} catch (Exception e) {
					Toast.makeText(Settings.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
		        }
				
		        return true;
		    }
		});

		// On the _disAmazon channel the Wi-Fi settings entry is removed after its listener was
		// set, so that listener is never reached there.
		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAmazon))
			hidePreference(getResources().getString(R.string._wifiSettingsKey), getResources().getString(R.string._settingsCategory2Key)); // hide wifi
		
		// home directory by default is {external memory}
    	preferenceChanged(getResources().getString(R.string._homeDirKey));
    	// Reading the same named file gives the stored home directory, or the external memory name
    	// when nothing is stored; setText puts that value in the edit field.
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	pref = findPreference(getResources().getString(R.string._homeDirKey));
    	((EditTextPreference)pref).setText(settings.getString(getResources().getString(R.string._homeDirKey), MemoryUtils.externalMemoryName()));
		// Checks each new home directory with validateDirectory before it is stored.
		pref.setOnPreferenceChangeListener(validateDirectory);
		
		// The SD card write access entry is kept only on API level 21 or newer and only on devices
		// that are not TV; everywhere else it is removed from category 3.
		if
		(
			(Integer.parseInt(Build.VERSION.SDK) >= 21) // 21 = lollipop
			&&
			(!isDirectToTV())
		)
		{
			// ask for sd card write access
			pref = findPreference(getResources().getString(R.string._sdCardPermissionKey));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{

				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					// The dialog is built fresh on each click, so every tap shows a new prompt.
					AlertDialog alert = new AlertDialog.Builder(Settings.this).create();
					alert.setCancelable(false); // set false to prevent dialog close if back button pressed

					alert.setIcon(Settings.getAppIcon(Settings.this));
					alert.setTitle(getResources().getString(R.string.sd_card_permission));
					alert.setMessage(getResources().getString(R.string.sd_card_permission_message));

					// OK starts the document tree picker with ACTIVITY_OPEN_DOCUMENT_TREE so
					// onActivityResult can tell the reply apart. The dialog is closed whether or
					// not the picker could be started.
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							Intent i = new Intent(MemoryUtils.DocumentFileWrap.getActionOpenDocumentTree());

							try { startActivityForResult(i, ACTIVITY_OPEN_DOCUMENT_TREE); } catch (Exception e) {
								Toast.makeText(Settings.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
							}

							dialog.cancel();
						}
					});
					
					if (!isDirectToTV())
					{
						alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.help), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// A missing browser shows a toast, as in the Wi-Fi and email handlers.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://blog.example/2015/06/sd-card-write-access-returns-to-wifi.html"));
								try { startActivity(i); } catch (Exception e) {
									Toast.makeText(Settings.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
								}
								dialog.cancel();
							}
						});
					}

					alert.show();
					return true;
				}

			});
		}
		else
			hidePreference(getResources().getString(R.string._sdCardPermissionKey), getResources().getString(R.string._settingsCategory3Key));
		
		// always hide notification shown
		hidePreference(getResources().getString(R.string._notificationShownKey), getResources().getString(R.string._settingsCategory3Key));

		// show thumbs per page summary
		preferenceChanged(getResources().getString(R.string._thumbsPerPageKey));

		// thumbs not supported on older devices
		if (Integer.parseInt(Build.VERSION.SDK) < 5)
			hidePreference(getResources().getString(R.string._thumbIconsKey), getResources().getString(R.string._settingsCategory3Key));

		// always hide action icons
		hidePreference(getResources().getString(R.string._actionIconsKey), getResources().getString(R.string._settingsCategory3Key));

		// keep device awake useless for tv
		if (isDirectToTV())
			hidePreference(getResources().getString(R.string._keepDeviceAwakeKey), getResources().getString(R.string._settingsCategory3Key));

		// add listener for upgrade
		pref = findPreference(getResources().getString(R.string._upgradeKey));
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
		    public boolean onPreferenceClick(Preference preference)
		    {
		        // Every product detail and store link passed to GeneralUtils.doUpgrade is read
		        // from resources at click time, together with the channel number.
		        GeneralUtils.doUpgrade(Settings.this,
		        		getResources().getInteger(R.integer._disChannel),
		        		getResources().getString(R.string.get_pro_version),
		        		getResources().getString(R.string._appLink),
		        		getResources().getString(R.string._welneRelLink),
		        		getResources().getString(R.string._barnesAndNobleLink),
		        		getResources().getString(R.string._productId),
		        		getResources().getString(R.string._productName),
		        		getResources().getString(R.string._productDescription),
		        		getResources().getInteger(R.integer._productCost),
		        		false);
		        return true;
		    }

		});
		
		// if pro or AppWorld then hide upgrade option
		if (Settings.isProProduct(Settings.this) || (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAppWorld)))
			hidePreference(getResources().getString(R.string._upgradeKey), getResources().getString(R.string._moreKey));

		// add listener for email
		pref = findPreference(getResources().getString(R.string._emailKey));
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
		    public boolean onPreferenceClick(Preference preference)
		    {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[] { "support@developer.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				
				try {
					// The mail intent is wrapped in a chooser titled from resources; if starting
					// it throws, the same toast as the Wi-Fi entry is shown.
					startActivity(Intent.createChooser(i, getResources().getString(R.string.email)));
				} catch (Exception e) {
					Toast.makeText(Settings.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
		        }
				
		        return true;
		    }
		});
		
		// The blog and social link listeners, and the removal of the more group on the
		// _disFenretro channel, run only on devices that are not TV.
		if (!isDirectToTV())
		{
			// add listener for blog
			pref = findPreference(getResources().getString(R.string._blogKey));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
			    public boolean onPreferenceClick(Preference preference)
			    {
			    	// On the Lorrivia channel a leaving-the-app confirmation is shown before any
			    	// external link opens. Other channels open the link directly.
			    	if (getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disLorrivia))
			    	{
						AlertDialog alert = new AlertDialog.Builder(Settings.this).create();
						alert.setCancelable(true);
						alert.setIcon(Settings.getAppIcon(Settings.this));
						alert.setTitle(getResources().getString(R.string.leaving_app_title));
						alert.setMessage(getResources().getString(R.string.leaving_app_message));
						alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://blog.example/"));
								startActivity(i);
							}
						});
						
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

						alert.show();
			    	}
			    	
			    	else
			    	{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://blog.example/"));
						startActivity(i);			    		
			    	}
					
			        return true;
			    }

			});
			
			// add listener for facebook
			pref = findPreference(getResources().getString(R.string._facebookKey));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
			    public boolean onPreferenceClick(Preference preference)
			    {
			    	// Uses the same confirm-then-open flow as the blog entry, just with a
			    	// different link.
			    	if (getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disLorrivia))
			    	{
						AlertDialog alert = new AlertDialog.Builder(Settings.this).create();
						alert.setCancelable(true);
						alert.setIcon(Settings.getAppIcon(Settings.this));
						alert.setTitle(getResources().getString(R.string.leaving_app_title));
						alert.setMessage(getResources().getString(R.string.leaving_app_message));
						alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://social.example/pages/WiFi-File-Explorer-For-Android"));
								startActivity(i);
							}
						});
						
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

						alert.show();
			    	}
			    	
			    	else
			    	{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://social.example/pages/WiFi-File-Explorer-For-Android"));
						startActivity(i);			    		
			    	}                      
					
			        return true;
			    }

			});
			
			// add listener for twitter
			pref = findPreference(getResources().getString(R.string._twitterKey));
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
			    public boolean onPreferenceClick(Preference preference)
			    {
			    	// Again the same channel check and dialog as the blog entry; only the opened
			    	// link differs.
			    	if (getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disLorrivia))
			    	{
						AlertDialog alert = new AlertDialog.Builder(Settings.this).create();
						alert.setCancelable(true);
						alert.setIcon(Settings.getAppIcon(Settings.this));
						alert.setTitle(getResources().getString(R.string.leaving_app_title));
						alert.setMessage(getResources().getString(R.string.leaving_app_message));
						alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("http://microblog.example/appmaker"));
								startActivity(i);
							}
						});
						
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});

						alert.show();
			    	}
			    	
			    	else
			    	{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://microblog.example/appmaker"));
						startActivity(i);			    		
			    	}
					
			        return true;
			    }

			});

			// hide the more option for toriho-dai
			if (getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disFenretro))
				hidePreference(getResources().getString(R.string._moreKey), getResources().getString(R.string._settingsKey));			
		}
		
		// add listener for privacy policy
		pref = findPreference(getResources().getString(R.string._privacyKey));
		// The privacy link is wired on every device type. It uses the Lorrivia confirmation like
		// the other links.
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
		    public boolean onPreferenceClick(Preference preference)
		    {
		    	// Both branches open the same page; only the _disLorrivia channel adds a yes/no
		    	// prompt, and choosing no just closes it.
		    	if (getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disLorrivia))
		    	{
					AlertDialog alert = new AlertDialog.Builder(Settings.this).create();
					alert.setCancelable(true);
					alert.setIcon(Settings.getAppIcon(Settings.this));
					alert.setTitle(getResources().getString(R.string.leaving_app_title));
					alert.setMessage(getResources().getString(R.string.leaving_app_message));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("http://blog.example/p/privacy-policy-for-apps.html"));
							startActivity(i);
						}
					});
					
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					alert.show();
		    	}
		    	
		    	else
		    	{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://blog.example/p/privacy-policy-for-apps.html"));
					startActivity(i);			    		
		    	}
		        return true;
		    }
		});

		// hide development goodies unless requested by the caller
		if (!getIntent().getExtras().getBoolean("bundle_devgoods"))
			hidePreference(getResources().getString(R.string._developmentGoodiesKey), getResources().getString(R.string._settingsKey));

	    if (getResources().getBoolean(R.bool._useGetJar) && !isProProduct(this))
	    {
	    }
	}

	// some devices are only for TV
	private boolean isDirectToTV()
	{
		// Either system feature marks the device as TV. The result decides the SD card entry, the
		// keep-awake option and the link listeners.
		return getPackageManager().hasSystemFeature("android.hardware.type.television")
			|| getPackageManager().hasSystemFeature("android.software.leanback");
	}
	
	// called when preference changes
	private void preferenceChanged(String key)
	{
		// port protection
		if (key.equalsIgnoreCase(getResources().getString(R.string._portKey)))
		{
			// Port and home directory summaries show the raw stored string. When nothing is stored
			// they fall back to the _portDef resource or the external memory name. Keys are
			// compared ignoring case.
			Preference pref = findPreference(key);
			pref.setSummary(
							getPreferenceManager().getSharedPreferences().
							getString(key, getResources().getString(R.string._portDef)));
		}
		else if (key.equalsIgnoreCase(getResources().getString(R.string._homeDirKey)))
		{
			Preference pref = findPreference(key);
			pref.setSummary(
							getPreferenceManager().getSharedPreferences().
							getString(key, MemoryUtils.externalMemoryName()));
		}
		
		// show the selected entry for list preferences
		Preference pref = findPreference(key);

		// This runs for every key after the branches above. A ListPreference's summary becomes the
		// label of its selected value; when the stored value matches no entry, getEntry returns
		// null and the summary is cleared.
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
		    pref.setSummary(listPref.getEntry());
		}
	}

	// removes a preference from its parent group
	private void hidePreference(String key, String parent)
	{
		// Both keys must resolve, and parent must be a PreferenceGroup that directly holds the
		// preference. Removal affects only this screen; the stored value stays in the file.
		Preference pref = findPreference(key);
		PreferenceGroup parentGroup = (PreferenceGroup) findPreference(parent);
		parentGroup.removePreference(pref);
	}

	// check if user is still valid (lorrivia)
	private void doLorriviaDRM()
	{
		// The check runs only on pro builds distributed through Lorrivia. Failures are printed and
		// otherwise ignored.
		if (isProProduct(this) && getResources().getInteger(R.integer._disChannel)==getResources().getInteger(R.integer._disLorrivia))
		{
			try
			{
				// Reached from onResume, so the check repeats every time the screen comes back to
				// the foreground.
				LorriviaDrm.validateActivity(this);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// on resume
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // The listener is registered on the bound preferences, so edits made on this screen
	    // refresh their summaries through onSharedPreferenceChanged.
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    doLorriviaDRM();
	}
	
	// validate port
	Preference.OnPreferenceChangeListener validatePort = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
			try
			{
				// The value arrives as the edit text string. For example, "8080" is accepted,
				// while "80" and "65535" fall outside 1025..65534 and are rejected. Text such as
				// "abc" makes parseInt throw and is rejected too. Returning false keeps the old
				// stored port.
				int port = Integer.parseInt(newValue.toString());
				if (port >= 1025 && port <= 65534)
					return true;
				else
					return false;
			}
			catch (Exception e) { return false; }
        }
    };
	
	// validate home directory
	Preference.OnPreferenceChangeListener validateDirectory = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
        	try // in case home is null
        	{
        		// An empty string is accepted with no file check. Any other value must name an
        		// existing directory, so a path to a regular file or to nothing is rejected.
        		if (newValue.toString().equalsIgnoreCase(""))
        			return true;  			
    			File home = new File(newValue.toString());
    			if (home.exists() && home.isDirectory())
    				return true;
        	} catch (Exception e) { /* return false */ }
        	
    		return false;
        }
    };
	
	// an activity result
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the document tree request that ends with RESULT_OK is handled; a cancelled picker
        // leaves everything unchanged.
        if (requestCode == ACTIVITY_OPEN_DOCUMENT_TREE && resultCode == Activity.RESULT_OK)
        {
            // The tree URI and the grant flags from intent.getFlags are passed on to take the
            // persistable permission. Verification then picks which toast to show, and both toasts
            // end with the URI.
            Uri treeUri = intent.getData();
            
            // keep access to the chosen tree
            MemoryUtils.DocumentFileWrap.takePersistableUriPermission(this, treeUri, intent.getFlags());

            // check that access was granted
            if (MemoryUtils.DocumentFileWrap.verifyUriPermission(this, treeUri))
            	Toast.makeText(this, getResources().getString(R.string.sd_card_permission_granted_and_verified) + " " + treeUri, Toast.LENGTH_LONG).show();
            else 
            	Toast.makeText(this, getResources().getString(R.string.sd_card_permission_failed) + " " + treeUri, Toast.LENGTH_LONG).show();
        }
    }
	
	// update settings
	public static void updateSettings(Context ctx)
	{
		// Migrates stored values in the named file, one step after another. Each step is guarded
		// by its own flag and stores false when done, so each runs once per install.
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		
		// update 1 {convert the port option to string}
    	if (settings.getBoolean(NEED_UPDATE_1_KEY, NEED_UPDATE_1_DEF))
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		// Reads the port with the old int type, defaulting to _portDef parsed as an int. For
    		// example, a stored 8080 ends up as the string "8080".
    		int port = settings.getInt(
					ctx.getResources().getString(R.string._portKey),
					Integer.parseInt(ctx.getResources().getString(R.string._portDef)));
			// The int entry is removed and committed first; the string then goes under the same
			// key in a second commit, together with the done flag.
			editor.remove(ctx.getResources().getString(R.string._portKey));
			editor.commit();
			editor.putString(ctx.getResources().getString(R.string._portKey),  Integer.toString(port));
			editor.putBoolean(NEED_UPDATE_1_KEY, !NEED_UPDATE_1_DEF);
	    	editor.commit();
    	}

		// update 2 {give the amazon version its own default port}
    	if (settings.getBoolean(NEED_UPDATE_2_KEY, NEED_UPDATE_2_DEF))
    	{
    		SharedPreferences.Editor editor = settings.edit();
    		// Only the _disAmazon channel changes the port, and only while it still equals the
    		// general default, so a port the user picked is kept.
    		if (ctx.getResources().getInteger(R.integer._disChannel) == ctx.getResources().getInteger(R.integer._disAmazon))
    		{
    			String port = settings.getString(
					ctx.getResources().getString(R.string._portKey),
					ctx.getResources().getString(R.string._portDef));
    			if (port.equalsIgnoreCase(ctx.getResources().getString(R.string._portDef)))
    				editor.putString(ctx.getResources().getString(R.string._portKey),  ctx.getResources().getString(R.string._portAmazonDef));
    		}
			// The flag is stored for every channel, so this step never runs again even where it
			// changed nothing.
			editor.putBoolean(NEED_UPDATE_2_KEY, !NEED_UPDATE_2_DEF);
	    	editor.commit();
    	}
	}
}
