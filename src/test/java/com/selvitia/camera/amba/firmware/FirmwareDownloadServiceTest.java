/*
 * Runs FirmwareDownloadService under Robolectric against a FirmwareServer on a free local port
 * that serves files from a temporary folder. addDownloadTask starts the service, and the tests
 * take the started intent from the shadow application and deliver it through buildService. The
 * download's outcome shows up while the test thread sleeps, so the tests poll isStoppedBySelf in
 * real time with a 5000 ms limit. One test expects failed downloads to leave the firmware folder
 * empty. The other expects a task whose file already exists to leave a running download alone.
 */
package com.selvitia.camera.amba.firmware;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import standin.FirmwareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download that does not give the server's file leaves nothing behind, and the service still ends. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadServiceTest {
    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private FirmwareServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the server take any free port, read back later with getPort.
        server = new FirmwareServer(serverDir.getRoot(), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndEndsTheService() throws Exception {
        // The server holds a 5000-byte zip of zeros under the name the URL asks for.
        Files.write(new File(serverDir.getRoot(), "SJCAMSJ8PRO_V1.2.0.zip").toPath(), new byte[5000]);
        String url = "http://127.0.0.1:" + server.getPort() + "/files/SJCAMSJ8PRO_V1.2.0.zip";

        // The first attempt reaches the server; the second finds it stopped. After both, nothing
        // may remain in the firmware folder.
        download("V1.2.0", url, "0123456789abcdef0123456789abcdef");
        server.stop();
        download("V1.3.0", url, "0123456789abcdef0123456789abcdef");

        // list() counts every file, so a leftover partial download would fail this too.
        assertEquals(0, app.getExternalFilesDir("firmware").list().length);
    }

    @Test
    public void aTaskWhoseFileIsThereLeavesARunningDownloadGoing() throws Exception {
        // A one-byte file already sits under the local name for V1.1.0.
        Files.write(new File(app.getExternalFilesDir("firmware"), "SJCAMSJ8PRO#V1.1.0#.zip").toPath(), new byte[1]);
        // One service instance takes both start commands, with start ids 1 and 2, as a running
        // service would.
        ServiceController<FirmwareDownloadService> service = Robolectric.buildService(FirmwareDownloadService.class).create();
        // The silent socket accepts the connection but never answers, so the V1.2.0 download stays
        // in progress while it is open.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {   // takes the request, never answers
            service.withIntent(task("V1.2.0", "http://127.0.0.1:" + silent.getLocalPort() + "/x.zip")).startCommand(0, 1);
            // The V1.1.0 task finds its file present and must not stop the service while V1.2.0 is
            // still running.
            service.withIntent(task("V1.1.0", "http://127.0.0.1:" + server.getPort() + "/x.zip")).startCommand(0, 2);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
        }
        // Closing the silent socket makes the hanging download fail, after which the service must
        // stop itself within 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("service still running");
            Thread.sleep(5);
        }
    }

    /**
     * Builds a FirmwareModelNew from JSON with model, version, URL and a hash of "0", queues it,
     * and returns the intent addDownloadTask started.
     */
    private Intent task(String version, String url) {
        FirmwareDownloadService.addDownloadTask(app, new Gson().fromJson("{\"firmware_model\":\"SJCAMSJ8PRO\",\"firmware_version\":\""
                + version + "\",\"download_url\":\"" + url + "\",\"hash\":\"0\"}", FirmwareModelNew.class));
        // getNextStartedService removes the intent from the shadow's queue, so each call gets the
        // next one.
        return shadowOf(app).getNextStartedService();
    }

    /** Asks the service for one download, as the main screen does, and waits until it stops itself. */
    private void download(String version, String url, String md5) throws InterruptedException {
        FirmwareDownloadService.addDownloadTask(app, new Gson().fromJson("{\"firmware_model\":\"SJCAMSJ8PRO\",\"firmware_version\":\""
                + version + "\",\"download_url\":\"" + url + "\",\"hash\":\"" + md5 + "\"}", FirmwareModelNew.class));
        Intent intent = shadowOf(app).getNextStartedService();
        // create then startCommand delivers the intent as Android would, with start id 1.
        FirmwareDownloadService service = Robolectric.buildService(FirmwareDownloadService.class, intent).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("service still running after " + version);
            Thread.sleep(5);
        }
    }
}
