/*
 * Stand-in for the AdMob ad service's AdManager (an ad service is not rebuilt here): it takes the
 * test devices that Start names and shows no ads.
 */
package com.admob.android.ads;

public class AdManager {

    /**
     * The list is dropped here, not kept as test devices.
     */
    public static void setTestDevices(String[] devices) {
    }
}
