package com.lorrivia.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.lorrivia.xgen.core.drm.licensing.AESObfuscator;
import com.lorrivia.xgen.core.drm.licensing.Logger;
import com.lorrivia.xgen.core.drm.licensing.PreferenceObfuscator;

/**
 * DRMNotificationManager
 *
 * Contains calls to force send notifications.
 *
 */
class DRMNotificationManager
{
    // Obfuscator salt (placeholder)
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static final String PREFS_FILE = "com.lorrivia.drm.DRMNotificationManager";
    private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
    private static final String DEFAULT_VALIDITY_TIMESTAMP = "0";

    /**
     * Caching period in milliseconds, so 3110400000000 ms equals 36000 days. It is added to the
     * current time whenever a notification is sent.
     */
    private long NOTIFICATION_CACHING_PERIOD = 3110400000000L;

    /**
     * Assigned both here and inside the constructor. Only getInstance creates instances.
     */
    private static DRMNotificationManager pInstance;
    public static final String TAG = DRMNotificationManager.class.getSimpleName();

    /**
     * Time until which no further notification is due.
     */
    private long mValidityTimestamp;

    private PreferenceObfuscator mPreferences;

    private DRMNotificationManager(Context context)
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AESObfuscator obfuscator = new AESObfuscator(SALT, context.getPackageName(), deviceId);
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        mPreferences = new PreferenceObfuscator(sp, obfuscator);
        // Reads the stored validity timestamp, falling back to "0" if the key is absent. A stored
        // value that is not a number makes Long.parseLong throw from the constructor.
        mValidityTimestamp = Long.parseLong(mPreferences.getString(PREF_VALIDITY_TIMESTAMP, DEFAULT_VALIDITY_TIMESTAMP));

        pInstance = this;
    }

    /**
     * Obtain the singleton instance.
     *
     * @param context - of the app which consuming this library!
     * @return the shared DRMNotificationManager instance.
     */
    public static DRMNotificationManager getInstance(Context context)
    {
        // There is no synchronization here. Two threads calling this at the same moment could each
        // build an instance.
        if (pInstance == null)
        {
            pInstance = new DRMNotificationManager(context);
        }

        return pInstance;
    }

    /**
     * Sends webview notification.
     *
     * @param context                - of the app which consuming this library!
     * @param shouldShowNotification - if the user previously seen the notification,
     *                               they should not see it again.
     * @param url                    - to launch the app in a browser.
     * @param title                  - of the notification.
     * @param subTitle               - of the notification.
     */
    public void sendWebViewNotification(final Context context, final boolean shouldShowNotification, final String url,
                                        final String title, final String subTitle)
    {
        // The URL and texts are logged only through Logger.debug.
        Logger.debug(TAG + ": sendWebViewNotification: shouldShowNotification: " + shouldShowNotification + "," +
                "url: " + url + ", title: " + title + ", subTitle: " + subTitle);

        // When the flag is false, nothing is shown and the validity timestamp stays as it was.
        if (shouldShowNotification == true)
        {
            NotificationHelper.sendWebViewNotification(context, url, title, subTitle);

            // Push the VT forward by the caching period
            resetValidityTimestamp();
        }
    }

    /**
     * Sends store notification.
     *
     * @param context                - of the app which consuming this library!
     * @param shouldShowNotification - if the user previously seen the notification,
     *                               they should not see it again.
     * @param pkgName                - the package name for which this is generated.
     * @param title                  - of the notification.
     * @param subTitle               - of the notification.
     */
    public void sendStoreNotification(final Context context, final boolean shouldShowNotification, final String pkgName,
                                      final String title, final String subTitle)
    {
        // The log tag here reads sendWebViewNotification, so search the logs for that name when
        // tracing store notifications.
        Logger.debug(TAG + ": sendWebViewNotification: shouldShowNotification: " + shouldShowNotification + ", " +
                "pkgName: " + pkgName + ", title: " + title + ", subTitle: " + subTitle);

        if (shouldShowNotification == true)
        {
            NotificationHelper.sendStoreNotification(context, pkgName, title, subTitle);

            // Push the VT forward by the caching period
            resetValidityTimestamp();
        }
    }

    /**
     * Sets the validity timestamp to now plus the caching period and stores it.
     */
    private void resetValidityTimestamp()
    {
        // Set in memory first, then written through setValidityTimestamp. commit persists the
        // change, so the write must come before commit.
        mValidityTimestamp = System.currentTimeMillis() + NOTIFICATION_CACHING_PERIOD;
        setValidityTimestamp(Long.toString(mValidityTimestamp));
        mPreferences.commit();
    }

    /**
     * Sets the VT in memory and in the preferences.
     *
     * @param validityTimestamp
     */
    private void setValidityTimestamp(final String validityTimestamp)
    {
        Long lValidityTimestamp;
        String lVT = validityTimestamp;
        try
        {
            // This parse only fails when the caller passes non-numeric text.
            // resetValidityTimestamp always passes a valid long.
            lValidityTimestamp = Long.parseLong(validityTimestamp);
        }
        catch (NumberFormatException e)
        {
            // VT was invalid, fall back to now plus the caching period
            Logger.warn(TAG + ": setValidityTimestamp: License validity timestamp (VT) missing, " +
                    "caching for a minute");
            // Falls back to now plus NOTIFICATION_CACHING_PERIOD, not one minute as the log text
            // says.
            lValidityTimestamp = System.currentTimeMillis() + NOTIFICATION_CACHING_PERIOD;
            lVT = Long.toString(lValidityTimestamp);
        }

        mValidityTimestamp = lValidityTimestamp;
        mPreferences.putString(PREF_VALIDITY_TIMESTAMP, lVT);
    }

    /**
     * Gets the VT from the preference.
     *
     * @return the VT date stamp.
     */
    private long getValidityTimestamp()
    {
        return Long.parseLong(mPreferences.getString(PREF_VALIDITY_TIMESTAMP, DEFAULT_VALIDITY_TIMESTAMP));
    }

    /**
     * Checks if the VT time stamp is expired or not.
     *
     * @return true if the VT expired, else false.
     */
    public boolean isExpiredTimeStamp()
    {
        boolean retValue;
        long currentTime;
        long validityTimestamp;

        currentTime = System.currentTimeMillis();
        validityTimestamp = getValidityTimestamp();
        // With the default of 0, this is expired as soon as the clock is past the epoch, so a
        // fresh install counts as expired. A negative stored value never counts as expired.
        retValue = currentTime >= validityTimestamp && validityTimestamp >= 0;

        Logger.debug(TAG + ": isExpiredTimeStamp: currentTime: " + currentTime + ", validityTimestamp: " + validityTimestamp);
        Logger.debug(TAG + ": isExpiredTimeStamp: isExpiredTimeStamp: " + retValue);

        return retValue;
    }
}
