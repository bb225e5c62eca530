package com.lorrivia.drm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LorriviaDrmInspectorTest {

    @Test
    public void activityIsRefusedWithoutTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LorriviaDrmInspector.isValidActivity(activity);
        ShadowLooper.idleMainLooper();

        // No store app is installed, so the storefront-not-found exit dialog is up...
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // ...and closing it finishes the activity.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
