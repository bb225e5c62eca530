package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.lorrivia.drm.LorriviaDrm;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Start> start;
    private Settings settings;

    @Before
    public void openFromStart() throws Exception {
        // Settings is opened as users reach it: Start runs on a connected Wi-Fi, then its settings
        // button sends the intent used here.
        StartTest.connectWifiAndSetUp(app, FileWebServerTest.freePort(), tmp.newFolder("home"));
        start = Robolectric.buildActivity(Start.class).setup();
        start.get().findViewById(R.id.start_bt_settings).performClick();
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    /** As the edit dialog does: the value is stored only when the listener accepts it. */
    private boolean edit(int keyId, String value) {
        EditTextPreference pref = (EditTextPreference) settings.findPreference(settings.getString(keyId));
        // A refused value returns before setText, so nothing is stored.
        if (!pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value))
            return false;
        pref.setText(value);
        return true;
    }

    private String stored(int keyId) {
        // Null when the key was never written.
        return app.getSharedPreferences(Settings.PREFS_NAME, 0).getString(app.getString(keyId), null);
    }

    @Test
    public void portIsCheckedSavedAndUsedOnNextStart() throws Exception {
        String before = stored(R.string._portKey);
        // 1024, 65535 and non-numbers are refused, and the stored value stays as before.
        assertFalse(edit(R.string._portKey, "1024"));
        assertFalse(edit(R.string._portKey, "65535"));
        assertFalse(edit(R.string._portKey, "port"));
        assertEquals(before, stored(R.string._portKey));

        int port = FileWebServerTest.freePort();
        assertTrue(edit(R.string._portKey, Integer.toString(port)));
        assertEquals(Integer.toString(port), stored(R.string._portKey));

        // The service started on the old port is destroyed; pausing and resuming Start asks for a
        // new one, which must carry the new port.
        StartTest.awaitStartedService(app).destroy();
        start.pause().resume();
        Intent next = StartTest.awaitStartedService(app).getIntent();
        assertEquals(port, next.getIntExtra("bundle_port", 0));
    }

    @Test
    public void homeFolderMustExist() throws Exception {
        String before = stored(R.string._homeDirKey);
        assertFalse(edit(R.string._homeDirKey, new File(tmp.getRoot(), "missing").getPath()));
        assertEquals(before, stored(R.string._homeDirKey));
        String other = tmp.newFolder("other").getPath();
        assertTrue(edit(R.string._homeDirKey, other));
        assertEquals(other, stored(R.string._homeDirKey));
    }

    @Test
    public void upgradeOpensStoreLinkAndSetsNoProFlag() {
        Preference upgrade = settings.findPreference(settings.getString(R.string._upgradeKey));
        upgrade.getOnPreferenceClickListener().onPreferenceClick(upgrade);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fentetor." + settings.getString(R.string._appLink), store.getDataString());
        // Opening the store link leaves the product marked not pro.
        assertFalse(Settings.isProProduct(settings));
    }

    @Test
    public void licenceCheckRefusesWithoutStoreApp() {
        // Robolectric has no store app, so the check fails and shows its dialog.
        LorriviaDrm.validateActivity(settings);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Licence check", shadowOf(dialog).getTitle().toString());
        // Dismissing the dialog finishes Settings; the looper runs to deliver that.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void developmentGoodiesHiddenFromStart() {
        // Null: the preference is absent, not just disabled.
        assertNull(settings.findPreference(settings.getString(R.string._developmentGoodiesKey)));
    }
}
