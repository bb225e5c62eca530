/*
 * Drives the Start activity under Robolectric with a shadow Wi-Fi connected at 127.0.0.1. It
 * checks that Start asks for WebServerService with the address and port from the settings, and
 * that the service serves the home folder over HTTP. It also checks that pausing the activity and
 * destroying the service take the server and its binder down. Robolectric only records a
 * startService call, so awaitStartedService builds the service from the recorded intent. The tests
 * then destroy it by hand, and that teardown closes the port.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * TemporaryFolder gives each test a fresh home folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File home;
    private int port;

    /** Sets the shadow Wi-Fi to connected at 127.0.0.1, and the port and home folder settings. */
    static void connectWifiAndSetUp(Context ct, int port, File home) throws Exception {
        WifiManager wm = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("TestNet");
        shadowOf(wm).setConnectionInfo(info);
        // The port and home folder are committed after updateSettings runs; commit() writes them
        // synchronously, so they are stored before the activity is built.
        Settings.updateSettings(ct);
        ct.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
                .putString(ct.getString(R.string._portKey), Integer.toString(port))
                .putString(ct.getString(R.string._homeDirKey), home.getAbsolutePath()).commit();
    }

    /** Runs the main looper until Start asks for WebServerService, and starts it as the system would. */
    static ServiceController<WebServerService> awaitStartedService(Application app) throws Exception {
        // Polls for at most 10 seconds, idling the main looper each round so work Start posted
        // there runs; the 50 ms sleep leaves time for work on other threads between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // The recorded intent is passed on so its extras, such as bundle_ip, reach the
                // service; startCommand(0, 1) delivers it with no flags and start id 1.
                return Robolectric.buildService(WebServerService.class, intent).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }
        fail("Start did not start WebServerService");
        return null;
    }

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "song.mp3").toPath(), "la".getBytes());
        port = FileWebServerTest.freePort();
        connectWifiAndSetUp(app, port, home);
    }

    @Test
    public void resumeServesHomeFolderAndPauseStops() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        ServiceController<WebServerService> service = awaitStartedService(app);
        Intent started = service.getIntent();
        assertEquals("127.0.0.1", started.getStringExtra("bundle_ip"));
        assertEquals(port, started.getIntExtra("bundle_port", 0));

        HttpURLConnection c = FileWebServerTest.open(port, "/");
        assertTrue(new String(FileWebServerTest.read(c)).contains("song.mp3"));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // Pausing should make Start call stopService, which Robolectric only records; destroy()
        // below is what runs the service's teardown.
        start.pause();
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        // Once the server is down nothing listens on the port, so the connection attempt must fail
        // with ConnectException.
        try {
            FileWebServerTest.open(port, "/").getResponseCode();
            fail("port still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void binderReportsServing() throws Exception {
        Robolectric.buildActivity(Start.class).setup();
        ServiceController<WebServerService> service = awaitStartedService(app);
        // onBind returns the service's binder in the same process; asInterface wraps it so the
        // test calls isServing through the AIDL interface.
        IWebServerRemoteService remote = IWebServerRemoteService.Stub.asInterface(service.get().onBind(service.getIntent()));
        assertTrue(remote.isServing());
        service.destroy();
        assertFalse(remote.isServing());
    }
}
