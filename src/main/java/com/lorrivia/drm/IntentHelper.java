package com.lorrivia.drm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorrivia.xgen.core.drm.licensing.Logger;

public class IntentHelper
{
    public static final String TAG = IntentHelper.class.getSimpleName();

    /**
     * Gets the launch intent for a specified package name.
     *
     * @param context - using which launch intent is obtained
     * @param pkgName - to be launched on device.
     * @return Intent which can be launched, or null if the package has none
     */
    public static Intent getLaunchIntentForPackage(final Context context, final String pkgName)
    {
        Logger.debug(TAG + ": getLaunchIntentForPackage: " + pkgName);

        PackageManager pm = context.getPackageManager();
        // The PackageManager returns null when the package has no launcher activity. In that case
        // no flags are set and null is returned.
        Intent intent = pm.getLaunchIntentForPackage(pkgName);
        if (intent != null)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Gets the action Intent for a specified url/path.
     *
     * @param context for which request is initiated.
     * @param url     to be launched from the browser.
     * @return Intent action view intent.
     */
    public static Intent getActionViewIntent(final Context context, final String url)
    {
        Logger.debug(TAG + ": getActionViewIntent: " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("PackageName", context.getPackageName());
        // NEW_TASK lets a non-activity context, such as a service or notification, start the view.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uri.parse does not validate, so a malformed URL fails only at startActivity, where the
        // exception is caught.
        intent.setData(Uri.parse(url));

        return intent;
    }

    /**
     * Starts a activity for a specified url or path.
     *
     * @param context for which request is initiated.
     * @param url     to be launched from the browser.
     */
    public static void startActionViewIntent(final Context context, final String url)
    {
        Logger.debug(TAG + ": startActionViewIntent: " + url);

        try
        {
            Intent intent = getActionViewIntent(context, url);
            // Repeats the flags and extra already set by getActionViewIntent, so the resulting
            // intent is the same either way.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PackageName", context.getPackageName());
            // Any failure, such as no app able to handle the URI, is only logged. The caller is
            // not told.
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            Logger.printStackTrace(ex);
        }
    }
}
