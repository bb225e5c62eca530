package com.lorrivia.drm;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.AssetsHelper;
import com.lorrivia.xgen.core.drm.licensing.ILicenseResultListener;
import com.lorrivia.xgen.core.drm.licensing.ILicensingService;
import com.lorrivia.xgen.core.drm.licensing.Logger;
import com.lorrivia.xgen.core.drm.licensing.VerifyRequest;
import com.lorrivia.xgen.core.drm.licensing.util.PackageHelper;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LorriviaValidator
 *
 * Asks the store app's licensing service whether this app may run, and refuses through the
 * library's own dialogs when the store is missing, cannot be reached, or does not answer LICENSED.
 * Nothing passes without that answer.
 */
class LorriviaValidator
{
    public static final String TAG = LorriviaValidator.class.getSimpleName();

    /**
     * The only response code taken as a valid licence. Every other code refuses.
     */
    private static final int LICENSED = 0;

    /**
     * A check with no answer from the store after this long refuses as a connection error.
     */
    private static final long TIMEOUT_MS = 30000L;

    private static LorriviaValidator pInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * What to do with the caller when the check refuses.
     */
    private interface Refusal
    {
        void refuse(ActionDialog actionDialog);
    }

    private LorriviaValidator(Context context)
    {
        Context appContext = context.getApplicationContext();
        // The application context is kept so the singleton holds no activity or service. The given
        // context is used only when there is no application context.
        mContext = appContext != null ? appContext : context;
        // Setting pInstance here is redundant with getInstance, the only caller.
        pInstance = this;
    }

    /**
     * Obtain the singleton instance.
     *
     * @param context - of the app which consuming this library!
     * @return the shared LorriviaValidator instance.
     */
    public static synchronized LorriviaValidator getInstance(Context context)
    {
        // synchronized makes concurrent first calls share one instance.
        if (pInstance == null)
            pInstance = new LorriviaValidator(context);

        return pInstance;
    }

    /**
     * Checks the licence for an activity. A refusal shows the exit dialog, whose dismissal
     * finishes the activity.
     *
     * @param activity - to be validated.
     */
    public void isValidActivity(final Activity activity)
    {
        check(activity, new Refusal()
        {
            @Override
            public void refuse(ActionDialog actionDialog)
            {
                String defaultTitle = AssetsHelper.get(activity, "LORRIVIA_TITLE");
                String defaultMsg = AssetsHelper.get(activity, "LORRIVIA_READ_ERROR");
                String defaultPosText = AssetsHelper.get(activity, "LORRIVIA_DIALOG_BUTTON_POSITIVE");

                ExitDialog.getInstance().ShowExitDialog(activity, defaultTitle, defaultMsg, defaultPosText,
                        actionDialog);
            }
        });
    }

    /**
     * Checks the licence for a service. A refusal replaces an input method's keyboard with the
     * DRM view, and stops any other service.
     *
     * @param service - to be validated.
     */
    public void isValidService(final Service service)
    {
        check(service, new Refusal()
        {
            @Override
            public void refuse(ActionDialog actionDialog)
            {
                if (service instanceof InputMethodService)
                {
                    InputMethodService inputMethod = (InputMethodService) service;
                    String message = AssetsHelper.get(service, "LORRIVIA_CUSTOM_KEYBOARD_HOVER_TEXT");
                    if (message == null)
                        message = actionDialog.getMessage();
                    inputMethod.setInputView(UiHelper.getDRMViewForInputMethod(inputMethod, message, actionDialog));
                }
                else
                {
                    Logger.error(TAG + ": isValidService: stopping " + service.getClass().getName());
                    service.stopSelf();
                }
            }
        });
    }

    /**
     * Checks the licence for a widget update. A refusal replaces the widgets' views with the
     * refusal message.
     *
     * @param context          - application context.
     * @param appWidgetManager - manager managing widgets life cycle.
     * @param appWidgetIds     - all the appWidgetIDs to be validated.
     */
    public void isValidWidgetUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                    final int[] appWidgetIds)
    {
        check(context, new Refusal()
        {
            @Override
            public void refuse(ActionDialog actionDialog)
            {
                // Without a manager or ids there is nothing to update, and the refusal has no
                // visible effect.
                if (appWidgetManager == null || appWidgetIds == null)
                    return;

                // This is a platform layout, so no app resources are needed.
                RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
                views.setTextViewText(android.R.id.text1, actionDialog.getMessage());
                appWidgetManager.updateAppWidget(appWidgetIds, views);
            }
        });
    }

    /**
     * Refuses at once if the store is not installed, otherwise asks its licensing service.
     *
     * @param context - the activity, service or context being validated.
     * @param refusal - run on the main thread if the check refuses.
     */
    private void check(final Context context, final Refusal refusal)
    {
        // This path refuses at once on the caller's thread, not through the main-thread post that
        // a bound check uses.
        if (!PackageHelper.isStorePackageInstalled(context))
        {
            Logger.error(TAG + ": check: store not installed: " + PackageHelper.getStorePackageName(context));
            refusal.refuse(ActionDialog.Factory.createStorefrontNotFoundActionDialog(context));
            return;
        }

        new LicenseCheck(context, refusal).start();
    }

    /**
     * One request to the store's licensing service. It ends exactly once: with the store's answer,
     * or with a connection error when binding fails, the service goes away or the time runs out.
     */
    private final class LicenseCheck extends ILicenseResultListener.Stub implements ServiceConnection, Runnable
    {
        private final Context context;
        private final Refusal refusal;
        /**
         * A fresh random nonce goes with each request.
         */
        private final long nonce = mRandom.nextLong();
        /**
         * The failure paths and the answer all lead to end(). Only the first call counts.
         */
        private final AtomicBoolean done = new AtomicBoolean(false);
        // Set once bindService was called; the connection is then released even if it failed.
        private volatile boolean bound;

        LicenseCheck(final Context context, final Refusal refusal)
        {
            this.context = context;
            this.refusal = refusal;
        }

        void start()
        {
            // The action is the service interface's name, and the store package is the only one
            // allowed to answer it.
            Intent intent = new Intent(ILicensingService.class.getName());
            // Without a package the intent would be implicit and could not be bound.
            intent.setPackage(PackageHelper.getStorePackageName(context));

            boolean connecting = false;
            try
            {
                // The binding goes through the kept context, so it does not depend on the
                // validated component.
                connecting = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
                bound = true;
            }
            catch (SecurityException ex)
            {
                Logger.printStackTrace(ex);
            }

            if (!connecting)
            {
                Logger.error(TAG + ": start: could not bind the licensing service");
                end(ActionDialog.Factory.createServiceConnectionErrorActionDialog(context));
                return;
            }

            // The timeout is armed only after binding started. end() removes it.
            mHandler.postDelayed(this, TIMEOUT_MS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            ILicensingService service = ILicensingService.Stub.asInterface(binder);
            try
            {
                // This object is the result listener, so the answer arrives in verifyLicense.
                service.checkLicense(nonce, context.getPackageName(), VerifyRequest.getJSONRequestMap(context), this);
            }
            catch (Exception ex)
            {
                Logger.printStackTrace(ex);
                end(ActionDialog.Factory.createServiceConnectionErrorActionDialog(context));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Logger.error(TAG + ": onServiceDisconnected: " + name);
            // A disconnect after an answer has no effect, because done is already set.
            end(ActionDialog.Factory.createServiceConnectionErrorActionDialog(context));
        }

        /**
         * The time ran out before the store answered.
         */
        @Override
        public void run()
        {
            Logger.error(TAG + ": run: no answer from the licensing service");
            end(ActionDialog.Factory.createServiceConnectionErrorActionDialog(context));
        }

        /**
         * The store's answer, on a binder thread. Only LICENSED passes; otherwise the store's own
         * dialog is shown, or the default one if it sent none that parses.
         */
        @Override
        public void verifyLicense(int responseCode, String signedData, String signature, String actions)
        {
            Logger.debug(TAG + ": verifyLicense: responseCode: " + responseCode + ", actions: " + actions);

            if (responseCode == LICENSED)
            {
                // A null dialog tells end() the check passed.
                end(null);
                return;
            }

            ActionDialog actionDialog = ActionDialog.Factory.createActionDialog(actions);
            if (actionDialog == null)
                actionDialog = ActionDialog.Factory.getDefaultActionDialog(context);
            end(actionDialog);
        }

        /**
         * Ends the check once, on the main thread: unbinds, and refuses with the dialog unless it
         * is null (licensed).
         */
        private void end(final ActionDialog actionDialog)
        {
            // The answer, the timeout and the disconnect run on different threads. compareAndSet
            // lets exactly one of them end the check.
            if (!done.compareAndSet(false, true))
                return;

            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // This drops the pending timeout, which would otherwise keep this check
                    // referenced for up to 30 s.
                    mHandler.removeCallbacks(LicenseCheck.this);
                    if (bound)
                    {
                        try
                        {
                            // Unbinding runs even when binding returned false. Any exception is
                            // only logged, so the refusal still runs.
                            mContext.unbindService(LicenseCheck.this);
                        }
                        catch (Exception ex)
                        {
                            Logger.printStackTrace(ex);
                        }
                    }

                    if (actionDialog != null)
                        refusal.refuse(actionDialog);
                }
            });
        }
    }
}
