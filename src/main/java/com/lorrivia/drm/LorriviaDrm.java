package com.lorrivia.drm;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.util.Log;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.AssetsHelper;
import com.lorrivia.xgen.core.drm.licensing.Logger;
import com.lorrivia.xgen.core.drm.licensing.util.PackageHelper;

/**
 * LorriviaDrm
 * <p/>
 * Mandatory! - Application developer(s) shall make calls using only these methods to avoid unauthorized usage.
 * <p/>
 * Following methods need to be called,
 * 1. For all Activity - validateActivity(Activity activity)
 * 2. For widgets - validateWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
 * 3. For service - validateService(Service service)
 */
public final class LorriviaDrm
{
    public static final String TAG = LorriviaDrm.class.getSimpleName();

    // The debug flag
    private static boolean debug = false;

    /**
     * Private constructor as we use only static methods
     */
    private LorriviaDrm()
    {
    }

    /**
     * Defines the pending wrapper handles the exit flow. Call this method
     * in onResume() of all the activities.
     *
     * @param activity - used to validate.
     */
    public static void validateActivity(final Activity activity)
    {
        // Delegates to LorriviaDrmInspector. The result is not returned, so any enforcement happens
        // as a side effect there.
        LorriviaDrmInspector.isValidActivity(activity);
    }

    /**
     * Defines the pending wrapper handles the exit flow. Call this method
     * in onReceive of all the widget providers.
     *
     * @param context          - application context.
     * @param appWidgetManager - manager managing widgets life cycle.
     * @param appWidgetId      - to be validated.
     */
    public static void validateWidgetUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                            final int appWidgetId)
    {
        LorriviaDrmInspector.isValidWidgetUpdate(context, appWidgetManager, appWidgetId);
    }

    /**
     * Defines the pending wrapper handles the exit flow. Call this method
     * in onReceive of all the widget providers.
     *
     * @param context          - application context.
     * @param appWidgetManager - manager managing widgets life cycle.
     * @param appWidgetIds     - all the appWidgetIDs to be validated.
     */
    public static void validateWidgetUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                            final int[] appWidgetIds)
    {
        LorriviaDrmInspector.isValidWidgetUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Defines the pending wrapper handles the exit flow. Call this method
     * in onStartCommand for any service implementations.
     *
     * @param service - used to validate.
     */
    public static void validateService(final Service service)
    {
        LorriviaDrmInspector.isValidService(service);
    }

    /**
     * If the return call is for a InputMethodService and store not found, then this method shall be called.
     *
     * @param service - the inputMethodService to display the dialog.
     * @throws NullPointerException if the reference is NULL
     */
    private static void blockInputMethodViewForStoreNotFoundException(final InputMethodService service)
            throws NullPointerException
    {
        if (service != null)
        {
            // The dialog content comes from the storefront-not-found factory. The hover text is
            // read from assets under a fixed key.
            ActionDialog actionDialog = ActionDialog.Factory.createStorefrontNotFoundActionDialog(service);
            String message = AssetsHelper.get(service, "LORRIVIA_CUSTOM_KEYBOARD_HOVER_TEXT");
            service.setInputView(UiHelper.getDRMViewForInputMethod(service, message, actionDialog));
        }
        else
            throw new NullPointerException("InputMethodService reference cannot be NULL");
    }

    /**
     * If the return call is for a system service and store not found, then this method shall be called.
     *
     * @param activity - reference against which display exit dialog.
     * @throws NullPointerException if the reference is NULL
     */
    private static void blockActivityForStoreNotFoundException(final Activity activity)
            throws NullPointerException
    {
        // A null activity throws, rather than silently skipping the exit dialog.
        if (activity != null)
        {
            ActionDialog actionDialog = ActionDialog.Factory.createStorefrontNotFoundActionDialog
                    (activity);
            String defaultTitle = AssetsHelper.get(activity, "LORRIVIA_TITLE");
            String defaultMsg = AssetsHelper.get(activity, "LORRIVIA_READ_ERROR");
            String defaultPosText = AssetsHelper.get(activity, "LORRIVIA_DIALOG_BUTTON_POSITIVE");

            // The asset strings are used only when the action dialog lacks its own title, message
            // or buttons.
            ExitDialog.getInstance().ShowExitDialog(activity, defaultTitle, defaultMsg, defaultPosText,
                    actionDialog);
        }
        else
            throw new NullPointerException("Activity reference cannot be NULL");
    }

    /**
     * Checks whether Store App is installed on the device.
     *
     * @param context used to access PackageManager for resources access
     * @return true if installed, else false
     */
    private static boolean checkStoreInstalled(final Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            // Only the existence of the store package is tested, with no flags.
            // NameNotFoundException means it is not installed.
            pm.getPackageInfo(PackageHelper.getStorePackageName(context), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.printStackTrace(e);
            return false;
        }
    }

    /**
     * Open debug logging from library.
     *
     * @param msg - to be logged.
     */
    public static void logDebug(final String msg)
    {
        if (isDebugLog())
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * Open error logging from library.
     *
     * @param msg - to be logged.
     */
    public static void logError(final String msg)
    {
        // Errors are always logged, whatever the debug flag. Debug and warning output depends on
        // isDebugLog.
        Log.e(TAG, msg);
    }

    /**
     * Open warning logging from library.
     *
     * @param msg - to be logged.
     */
    public static void logWarn(final String msg)
    {
        if (isDebugLog())
        {
            Log.w(TAG, msg);
        }
    }

    /**
     * Checks if logging is open from LIBRARY.
     *
     * @return true if logging is open, else false
     */
    public static boolean isDebugLog()
    {
        return LorriviaDrm.debug;
    }

    /**
     * Set the debug logging to ON or OFF
     *
     * @param debug - set ON or OFF - from LIBRARY.
     */
    public static void setDebugLog(boolean debug)
    {
        LorriviaDrm.debug = debug;
        // Keeps the library Logger's mode in step with this flag. Setting the field alone would
        // leave Logger unchanged.
        Logger.setDebugMode(debug == true ? Logger.DebugMode.ON : Logger.DebugMode.OFF);
    }
}
