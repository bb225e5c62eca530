package com.fentetor.WiFiFileExplorerLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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

/**
 * Runs the app as its users do, inside Robolectric: Start with the Wi-Fi connected at 127.0.0.1,
 * the home folder set to the folder named on the command line, serving until Enter is pressed.
 * Started only by the README's start command (not a test: surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    public static void main(String[] args) {
        // Robolectric loads the test class again in its own class loader: hand on through properties.
        System.setProperty("launcher.folder", new File(args[0]).getAbsolutePath());
        System.setProperty("launcher.port", args.length > 1 ? args[1] : "8000");
        Result result = JUnitCore.runClasses(StartLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void serve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File home = new File(System.getProperty("launcher.folder"));
        int port = Integer.parseInt(System.getProperty("launcher.port"));
        StartTest.connectWifiAndSetUp(app, port, home);
        ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
        ServiceController<WebServerService> service = StartTest.awaitStartedService(app);
        System.out.println("Serving " + home + " at http://127.0.0.1:" + port + "/ - press Enter to stop.");
        while (System.in.available() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        start.pause();
        service.destroy();
    }
}
