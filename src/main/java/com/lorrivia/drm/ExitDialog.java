/*
 * Shows at most one non-cancelable alert dialog per activity, built from an ActionDialog's title,
 * message and up to three action buttons, with caller-supplied defaults filling any gaps. A single
 * shared instance keeps a concurrent map from each activity to its dialog, reached through a weak
 * reference. ShowExitDialog adds the map entry just before showing, and the dismiss listener
 * removes it and then finishes the activity. A button press opens that button's action string as a
 * view intent through IntentHelper. Once a dialog is shown, an application lifecycle callback
 * dismisses it when its activity pauses, and that dismissal in turn finishes the activity.
 */
package com.lorrivia.drm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ExitDialog
 *
 * Helper class to display exit dialog and take action.
 *
 */
public class ExitDialog
{
    public static final String TAG = ExitDialog.class.getSimpleName();

    /**
     * Both getInstance and the constructor assign this field, so it always holds the one instance
     * created.
     */
    private static ExitDialog pInstance;

    /**
     * Map holds GUI to Dialog.
     */
    private Map<Activity, Dialog> dialogMap = new ConcurrentHashMap<Activity, Dialog>();
    /**
     * Every map access in ShowExitDialog, the dismiss listener and clearTheExitWay goes through
     * reference.get(); clearTheExitWay empties the map and clears this reference.
     */
    private WeakReference<Map<Activity, Dialog>> reference = new WeakReference<Map<Activity, Dialog>>(dialogMap);

    private ExitDialog()
    {
        ExitDialog.pInstance = this;
    }

    /**
     * Obtains a single instance for the exit dialog.
     *
     * @return an instance
     */
    public static ExitDialog getInstance()
    {
        if (pInstance == null)
            pInstance = new ExitDialog();

        return pInstance;
    }

    /**
     * Shows the exit dialog for the specified activity.
     *
     * @param activity          - activity to be shown to the user.
     * @param defaultTitle      - string/text to be displayed to the user.
     * @param defaultMsg        - string/text to be displayed to the user.
     * @param defaultPosText    - string/text to be displayed to the user.
     * @param responseDialog    - ActionDialog object containing dialog related information.
     */
    public synchronized void ShowExitDialog(final Activity activity, final String defaultTitle, final String defaultMsg,
                                            final String defaultPosText, final ActionDialog responseDialog)
    {
        String title;
        String message;
        ActionDialog.ActionButton posActionButton;
        ActionDialog.ActionButton negActionButton;
        ActionDialog.ActionButton neuActionButton;

        // Title and message each fall back to their defaults only when the ActionDialog value is
        // null; an empty string from the ActionDialog is used as given.
        if (responseDialog.getTitle() == null)
            title = defaultTitle;
        else
            title = responseDialog.getTitle();

        if (responseDialog.getMessage() == null)
            message = defaultMsg;
        else
            message = responseDialog.getMessage();

        posActionButton = responseDialog.getPosActionButton();
        negActionButton = responseDialog.getNegActionButton();
        neuActionButton = responseDialog.getNeuActionButton();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        // A single listener serves all three buttons and tells them apart by which, for example -2
        // for the negative button. A button with no stored ActionButton only logs. AlertDialog
        // buttons dismiss the dialog after their click, so any press also reaches onDismiss and
        // finishes the activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, int which)
            {

                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:           // -1
                        Logger.info(TAG + ": DialogInterface.OnClickListener: which: BUTTON_POSITIVE: " + which);
                        if (posActionButton != null)
                            processAction(activity, posActionButton.getAction());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:           // -2
                        Logger.info(TAG + ": DialogInterface.OnClickListener: which: BUTTON_NEGATIVE: " + which);
                        if (negActionButton != null)
                            processAction(activity, negActionButton.getAction());
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:            // -3
                        Logger.info(TAG + ": DialogInterface.OnClickListener: which: BUTTON_NEUTRAL: " + which);
                        if (neuActionButton != null)
                            processAction(activity, neuActionButton.getAction());
                        break;
                }
            }

        };

        // When the ActionDialog supplies no buttons at all, one positive button labeled
        // defaultPosText is added so the non-cancelable dialog can still be closed. Its click runs
        // no action because posActionButton is null, but it still dismisses the dialog and
        // finishes the activity.
        if (posActionButton == null && negActionButton == null && neuActionButton == null)
            builder.setPositiveButton(defaultPosText, listener);
        else
        {
            if (posActionButton != null)
                builder.setPositiveButton(posActionButton.getLabel(), listener);
            if (negActionButton != null)
                builder.setNegativeButton(negActionButton.getLabel(), listener);
            if (neuActionButton != null)
                builder.setNeutralButton(neuActionButton.getLabel(), listener);
        }

        final Dialog dialog = builder.create();

        // The map entry is removed before finishing, so a later ShowExitDialog call for the same
        // activity object is no longer blocked by the containsKey check.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                reference.get().remove(activity);
                finishTheActivity(activity);
            }
        });

        // The pause watcher is registered only when the dialog actually appears, so a dialog
        // skipped by the guard below never gets a lifecycle callback.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                registerActivityLifecycleCallbacks(activity, dialog);
            }
        });

        try
        {
            // The containsKey check keeps a second dialog from opening over one already tracked
            // for this activity. The entry is put before show() so that it is present for the
            // whole time the dialog is visible. Any exception thrown by show() is logged and not
            // rethrown to the caller.
            if (isSafeToCall(activity) && !dialog.isShowing() && !reference.get().containsKey(activity))
            {
                reference.get().put(activity, dialog);
                dialog.show();
            }
        }
        catch (Exception ex)
        {
            Logger.printStackTrace(ex);
        }
    }

    private synchronized void registerActivityLifecycleCallbacks(final Activity a, final Dialog dialog)
    {
        // Application.registerActivityLifecycleCallbacks exists only from API 14, so below that
        // level the dialog is not dismissed when its activity pauses.
        if (Build.VERSION.SDK_INT >= 14)
        {
            Logger.debug(TAG + ": registerActivityLifecycleCallbacks: Activity: " + a.getClass().getName());

            Application application = a.getApplication();

            /**
             * Kept empty methods to be aware of the life cycle changes.
             */
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                {
                }

                @Override
                public void onActivityStarted(Activity activity)
                {
                }

                @Override
                public void onActivityStopped(Activity activity)
                {
                    Logger.debug(TAG + ": onActivityStopped: activity: " + activity.getClass().getName());
                }

                @Override
                public void onActivityResumed(Activity activity)
                {
                }

                @Override
                public void onActivityPaused(Activity activity)
                {
                    Logger.debug(TAG + ": onActivityPaused: activity: " + activity.getClass().getName());
                    // Dismiss the DRM exit dialog if put into background with home key
                    if (a.equals(activity) && dialog != null)
                    {
                        // The callback receives pauses from every activity in the application, so
                        // only a pause of the activity a dismisses this dialog. That dismissal
                        // runs the onDismiss listener, which removes the map entry and finishes a.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity)
                {
                    Logger.debug(TAG + ": onActivityDestroyed: activity: " + activity.getClass().getName());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                {
                }
            });
        }
    }

    /**
     * Process the action taken by the dialog.
     *
     * @param context - of the app which is exiting.
     * @param action  - to be taken.
     */
    private synchronized void processAction(final Context context, final String action)
    {
        Logger.info(TAG + ": processAction: action: " + action);
        // Null, empty and whitespace-only actions are logged as errors and not launched. Any other
        // action is passed unchanged to a view intent, which parses it as a URI.
        if (action != null && action.trim().length() > 0)
        {
            IntentHelper.startActionViewIntent(context, action);
        }
        else
            Logger.error(TAG + ": processAction: action: " + action + ", IS NULL or Empty");
    }

    /**
     * Finishes the activity for a specified activity.
     *
     * @param activity - the activity to be finished.
     */
    private synchronized void finishTheActivity(final Activity activity)
    {
        try
        {
            // Activities that are already finishing, or on API 17 and later already destroyed, are
            // left alone. Any exception thrown by finish() is logged together with its stack
            // trace.
            if (isSafeToCall(activity))
            {
                Logger.debug(TAG + ": finishTheActivity: activity: " + activity.getClass().getName());
                activity.finish();
            }
        }
        catch (Exception ex)
        {
            Logger.printStackTrace(ex);
            Logger.error(TAG + ": finishTheActivity: Exception: " + ex);
        }
    }

    /**
     * Dispose the dialog used for closing the app.
     */
    private synchronized void clearTheExitWay()
    {
        // Dismisses each tracked dialog, and each one's dismiss listener then removes its entry
        // and finishes its activity. Afterwards the map is emptied and the weak reference cleared,
        // so reference.get() returns null from then on.
        Map<Activity, Dialog> dialogMap = reference.get();
        if (dialogMap != null && dialogMap.size() > 0)
        {
            for (Dialog dialog : dialogMap.values())
            {
                if (dialog != null)
                    dialog.dismiss();
            }
        }
        this.dialogMap.clear();
        reference.clear();
    }

    /**
     * Checks if a show() method is safe or not given current lifecycle.
     *
     * @param activity used to perform the activity related activity.
     * @return true if safe, else false.
     */
    private synchronized boolean isSafeToCall(final Activity activity)
    {
        boolean retVal = activity != null && !activity.isFinishing();
        // Activity.isDestroyed was added in API 17 (JELLY_BEAN_MR1), so earlier versions can check
        // only for null and isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            retVal = activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        return retVal;
    }
}
