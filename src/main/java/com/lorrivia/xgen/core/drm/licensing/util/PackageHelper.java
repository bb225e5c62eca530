/*
 * Reads facts about the running app and other installed packages from the PackageManager. The
 * accessors for the app's own package catch package lookup failures and return fallbacks instead:
 * "" for the name and signature, null for the version name and -1 for the version code. The store
 * package name comes from an asset entry when one is present, otherwise from a built-in default,
 * and it feeds the installed check.
 */
package com.lorrivia.xgen.core.drm.licensing.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.util.Base64;

import com.lorrivia.xgen.core.drm.licensing.AssetsHelper;
import com.lorrivia.xgen.core.drm.licensing.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageHelper {

    /**
     * Default store package, used when the asset entry is missing, blank or unreadable.
     */
    private static final String LORRIVIA_APP_STORE_PKG_NAME = "com.lorrivia.xgen";

    public static boolean isStorePackageInstalled(Context context) {
        String pkgName = getStorePackageName(context);
        boolean result = isPackageInstalled(context, pkgName);
        return result;
    }

    /**
     * verifies if the package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        boolean installed = false;

        try {
            // Only whether the lookup throws matters; the returned info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }

        return installed;

    }


    public static String getStorePackageName(Context context) {
        String result;

        try {
            // AssetsHelper.get may return null or throw. Both cases, and a whitespace-only value,
            // fall back to the constant.
            result = AssetsHelper.get(context, "LORRIVIA_PACKAGE_NAME");
            if (result == null || result.trim().length() == 0) {
                result = LORRIVIA_APP_STORE_PKG_NAME;
            }
        } catch (Exception e) {
            result = LORRIVIA_APP_STORE_PKG_NAME;
        }

        return result;
    }


    public static String getSHAKey(Context context) {
        StringBuilder sb = new StringBuilder();

        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // only the first signing certificate is used
            if (0 < packageInfo.signatures.length) {
                // An empty signatures array skips hashing, and the method returns "".
                Signature signature = packageInfo.signatures[0];
                // "SHA" selects SHA-1, which gives a 20-byte digest that Base64 encodes to 28
                // characters. Base64.DEFAULT also appends a line terminator, and it stays in the
                // returned string.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);


                sb.append(currentSignature);
            }
        } catch (NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {

        } catch (Exception e) {

        }

        // Any failure, including a null signatures array, leaves the builder empty, so the method
        // returns "".
        return sb.toString();
    }

    public static String getAppName(Context context) {
        String result = "";
        try {
            PackageInfo currentPackageInfo = getThisPackageInfo(context);
            if (currentPackageInfo != null && currentPackageInfo.applicationInfo != null) {
                // applicationInfo.name holds an Application class name when the manifest sets one.
                // The user-visible label is loaded only when that name is empty.
                if (currentPackageInfo.applicationInfo.name == null ||
                        currentPackageInfo.applicationInfo.name.length() == 0) {

                    CharSequence currentAppName = currentPackageInfo.applicationInfo.loadLabel(context.getPackageManager());

                    result = currentAppName == null ? "" : currentAppName.toString();

                } else { // applicationInfo.name
                    result = currentPackageInfo.applicationInfo.name == null ? "" : currentPackageInfo.applicationInfo.name;
                }
            }
        } catch (NameNotFoundException e) {
            Logger.printStackTrace(e);
        }


        return result;
    }

    /**
     * Flags 0 request only the basic fields, which are enough for versionName, versionCode and
     * applicationInfo.
     */
    public static PackageInfo getThisPackageInfo(Context context) throws NameNotFoundException {
        return context.getPackageManager().
                getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        String result = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionName;
        } catch (NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    public static int getVersionCode(Context context) {
        // -1 marks a failed lookup, and getStringVersionCode passes it on as "-1".
        int result = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = pInfo.versionCode;

        } catch (NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
        return result;
    }

    public static String getStringVersionCode(Context context) {
        return Integer.toString(getVersionCode(context));
    }
}
