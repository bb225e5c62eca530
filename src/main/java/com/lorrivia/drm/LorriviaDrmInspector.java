package com.lorrivia.drm;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.service.wallpaper.WallpaperService;

import com.lorrivia.xgen.core.drm.licensing.Logger;

/**
 * A class to inspect any method/API/interface calls and ensure the power
 * is in the hands of the administrator.
 *
 */
public class LorriviaDrmInspector
{
    public static final String TAG = LorriviaDrmInspector.class.getSimpleName();

    /**
     * Singleton method to check if the application is valid in terms of DRM.
     *
     * @param context          applicationContext or service context for which action to be performed
     * @param appWidgetManager widget manager
     * @param appWidgetId      widget id
     */
    public static void isValidWidgetUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                           final int appWidgetId)
    {
        // Wraps the single ID in an array so that both overloads share one validation path.
        int[] appWidgetIds = {appWidgetId};
        isValidWidgetUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Singleton method to check if the application is valid in terms of DRM.
     *
     * @param context          applicationContext or service context for which action to be performed
     * @param appWidgetManager widget manager
     * @param appWidgetIds     all the appWidgetIDs to be validated.
     */
    public static void isValidWidgetUpdate(final Context context, final AppWidgetManager appWidgetManager,
                                           final int[] appWidgetIds)
    {
        // The validator is fetched through the given context, so callers must pass a non-null
        // context.
        LorriviaValidator.getInstance(context).isValidWidgetUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * @deprecated use isValidActivity(Activity activity)
     */
    @Deprecated
    public static void isValidActivityWithExitOnly(final Activity activity)
    {
        // Kept only for older callers. It now behaves exactly like isValidActivity.
        isValidActivity(activity);
    }

    /**
     * Singleton method to check if the application is valid in terms of DRM.
     *
     * @param activity an activity reference
     */
    public static void isValidActivity(final Activity activity)
    {
        LorriviaValidator.getInstance(activity).isValidActivity(activity);
    }

    /**
     * Same as isValidService(Service service).
     *
     * @param service a wallpaper service reference
     */
    public static void isValidWallpaperService(final WallpaperService service)
    {
        // WallpaperService is a Service, so it goes through the same path as other services.
        isValidService(service);
    }

    /**
     * Singleton method to check if the application is valid in terms of DRM.
     *
     * @param service a system service reference
     */
    public static void isValidService(final Service service)
    {
        LorriviaValidator.getInstance(service).isValidService(service);
    }

    /**
     * Singleton method to check if the application is valid in terms of DRM.
     *
     * @param context - not recommended because cast may fail if user not using Service,
     *                please use isValidService(Service service)
     */
    @Deprecated
    public static void isValidService(final Context context)
    {
        // A context that is not a Service is logged as an error and no validation runs, so the
        // cast below cannot fail.
        if (context instanceof Service)
        {
            final Service service = (Service) context;
            LorriviaValidator.getInstance(context).isValidService(service);
        }
        else
            Logger.error(TAG + ": isValidService(Context context): THE CONTEXT IS NOT INSTANCE OF A SERVICE");
    }
}
