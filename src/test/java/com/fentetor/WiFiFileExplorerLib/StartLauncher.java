package com.fentetor.WiFiFileExplorerLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fentetor.stubs.MediaStoreProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs the app as its users do, inside Robolectric: Start with the Wi-Fi connected at 127.0.0.1,
 * the home folder set to the folder named on the command line, serving until Enter is pressed.
 * The phone's parts that Robolectric lacks stand in: the media database on the home folder, the
 * wallpaper service, and the storage figures of the disk that holds the home folder.
 * Started only by the README's start command (not a test: surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaper.class)
public class StartLauncher {

    public static void main(String[] args) {
        // Robolectric loads the test class again in its own class loader: hand on through properties.
        System.setProperty("launcher.folder", new File(args[0]).getAbsolutePath());
        // The port defaults to 8000; args[0], the folder, is required.
        System.setProperty("launcher.port", args.length > 1 ? args[1] : "8000");
        Result result = JUnitCore.runClasses(StartLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit status 0 when the run succeeded, 1 after printing each failure's trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void serve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File home = new File(System.getProperty("launcher.folder"));
        int port = Integer.parseInt(System.getProperty("launcher.port"));
        StartTest.connectWifiAndSetUp(app, port, home);
        // The media database reads the home folder.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider(app, home));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage figures are registered in blocks: each byte count is divided by the block size,
        // the remainder dropped, and cast to int.
        int block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (home.getTotalSpace() / block),
                (int) (home.getFreeSpace() / block), (int) (home.getUsableSpace() / block));
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        ServiceController<WebServerService> service = StartTest.awaitStartedService(app);
        System.out.println("Serving " + home + " at http://127.0.0.1:" + port + "/ - press Enter to stop.");
        // Any byte on standard input, such as Enter, ends the loop; until then the main looper is
        // idled every 100 ms so work posted to the main thread runs.
        while (System.in.available() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Pause first, as on leaving Start, then destroy the service so the port is freed.
        start.pause();
        service.destroy();
    }
}
