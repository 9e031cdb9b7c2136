/*
 * Tests the firmware fetch done by XMainActivity and the upload to the camera started from
 * CameraControlActivity's settings. A FirmwareServer on a free port serves zips of random bytes
 * from a temporary folder, and its address goes to the code under test through the firmware.server
 * system property. Downloads are checked at the path local() builds. Uploads are checked through
 * the popup's progress bar, the file the camera rule keeps in its media folder, and the ids the
 * camera received. Helpers read private fields by reflection to wait on the main screen's HTTP
 * client and to release the updater.
 */
package com.selvitia.camera.amba.firmware;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.Constant;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.activity.CameraControlActivity;
import com.selvitia.camera.activity.ShowConnectedTipActivity;
import com.selvitia.camera.activity.XMainActivity;
import com.selvitia.camera.utils.PreferencesUtils;
import com.selvitia.camera.widget.CameraSettingPopupView;
import com.selvitia.camera.widget.FirmwareUpdatePopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import standin.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two firmware jobs: fetching it on the main screen, and uploading it from the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {
    @Rule
    public StandInCamera standIn = new StandInCamera();
    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();

    private FirmwareServer server;
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws IOException {
        server = new FirmwareServer(serverDir.getRoot(), 0);
        server.start();
        System.setProperty("firmware.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is process-wide, so it is cleared for tests that run later in the same JVM.
        System.clearProperty("firmware.server");
    }

    @Test
    public void mainScreenFetchesTheNewestFirmwareOnce() throws Exception {
        // Two versions are served, but only the newer V1.2.0 should be stored, byte for byte.
        serve("SJCAMSJ8PRO_V1.1.0.zip", 1000);
        byte[] zip = serve("SJCAMSJ8PRO_V1.2.0.zip", 200_000);
        File local = local("V1.2.0");

        host.start(XMainActivity.class);
        host.runUntil(local::exists, 30000);
        assertArrayEquals(zip, Files.readAllBytes(local.toPath()));

        // Once a second main screen's request has been answered, no service start may be queued
        // and the folder still holds one file, so a firmware already present is not fetched again.
        XMainActivity again = host.start(XMainActivity.class);
        awaitFirmwareAnswer(again);
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertEquals(1, local.getParentFile().list().length);
    }

    @Test
    public void mainScreenWithServerDownQueuesNothingAndStillConnects() {
        // With the server down, nothing is queued, connecting still reaches the tips, and the
        // firmware folder stays empty.
        server.stop();
        XMainActivity main = host.onCameraWifi().start(XMainActivity.class);
        awaitFirmwareAnswer(main);
        assertNull(shadowOf(host.app).peekNextStartedService());

        main.findViewById(R.id.btn_connection).performClick();
        host.runUntil(() -> host.top() instanceof ShowConnectedTipActivity, 30000);
        assertEquals(0, local("V1.2.0").getParentFile().list().length);
    }

    @Test
    public void updateUploadsTheDownloadedFirmwareToTheCamera() throws Exception {
        // 2 << 20 is 2 MiB of random bytes.
        byte[] zip = serve("SJCAMSJ8PRO_V1.2.0.zip", 2 << 20);
        CameraControlActivity control = connectAndFetch();

        FirmwareUpdatePopupView popup = pressUpdate(control);
        ProgressBar bar = popup.findViewById(R.id.pb_progress);
        List<Integer> seen = new ArrayList<>();
        // Records each distinct progress value until the popup is detached. There must be more
        // than two values, each larger than the last, ending at 100.
        host.runUntil(() -> {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != bar.getProgress()) seen.add(bar.getProgress());
            return popup.getParent() == null;
        }, 20000);
        assertTrue("progress " + seen, seen.size() > 2);
        for (int i = 1; i < seen.size(); i++) assertTrue("progress " + seen, seen.get(i) > seen.get(i - 1));
        assertEquals(100, bar.getProgress());
        // The camera must hold exactly the served bytes under SJ8_FWUPDATE.zip.
        assertArrayEquals(zip, Files.readAllBytes(new File(standIn.media, "SJ8_FWUPDATE.zip").toPath()));
        // Id 8 must reach the camera once the upload is done.
        assertTrue(standIn.camera.receivedIds().contains(8));
        // No toast at all means no error message was shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void releasingTheUpdaterEndsItsUpload() throws Exception {
        // 4 << 20 is 4 MiB, large enough for the release to land mid-upload.
        byte[] zip = serve("SJCAMSJ8PRO_V1.2.0.zip", 4 << 20);
        CameraControlActivity control = connectAndFetch();
        ProgressBar bar = pressUpdate(control).findViewById(R.id.pb_progress);
        // Waits for the first progress, then releases the activity's private firmwareUpdate field.
        host.runUntil(() -> bar.getProgress() > 0, 20000);
        ((AmbFirmwareUpdate) field(control, "firmwareUpdate")).release();
        // Waits until no thread whose class name ends in AmbFwUpdate$UploadTask remains.
        host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("AmbFwUpdate$UploadTask")), 20000);
        Thread.sleep(500);                                  // the camera takes in what was sent
        // A received file shorter than the zip proves the upload was cut short.
        assertTrue(new File(standIn.media, "SJ8_FWUPDATE.zip").length() < zip.length);
    }

    @Test
    public void updateStopsOnLowBatteryAndWithoutNewerFirmware() throws Exception {
        serve("SJCAMSJ8PRO_V1.2.0.zip", 100_000);
        // A battery level of 60 must already count as too low to update.
        standIn.camera.setBattery(60);
        CameraControlActivity control = connectAndFetch();

        FirmwareUpdatePopupView popup = pressUpdate(control);
        // The popup goes away with the low-battery toast, and id 1286 never reaches the camera.
        host.runUntil(() -> popup.getParent() == null, 30000);
        assertEquals(control.getString(R.string.fw_update_low_battery), ShadowToast.getTextOfLatestToast());
        assertFalse(standIn.camera.receivedIds().contains(1286));

        // With the downloaded firmware deleted, pressing update shows no popup, only the
        // no_firmware toast.
        assertTrue(local("V1.2.0").delete());
        assertNull(pressUpdate(control));
        assertEquals(control.getString(R.string.no_firmware), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private byte[] serve(String name, int size) throws IOException {
        // Seeding with the name's hash gives the same bytes for the same name on every run.
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        Files.write(new File(serverDir.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    /** Where the app keeps a downloaded SJ8 Pro firmware of the given version. */
    private File local(String version) {
        // Files are named model#version#.zip inside the app's external "firmware" folder.
        return new File(host.app.getExternalFilesDir("firmware"), "SJCAMSJ8PRO#" + version + "#.zip");
    }

    /** Connects straight to the camera screen; the main screen on the way fetches the served firmware. */
    private CameraControlActivity connectAndFetch() {
        // Skipping the tips makes the connection land straight on the control screen.
        PreferencesUtils.putBoolean(host.app, Constant.SHOW_CONNECTED_VIEW, false);
        standIn.connect(host);
        host.runUntil(() -> local("V1.2.0").exists(), 30000);
        return (CameraControlActivity) host.top();
    }

    /** Opens the settings drawer, presses "update" and returns the progress popup if one shows. */
    private FirmwareUpdatePopupView pressUpdate(CameraControlActivity control) {
        control.findViewById(R.id.iv_setting).performClick();
        CameraSettingPopupView drawer = find(control, CameraSettingPopupView.class);
        drawer.findViewById(R.id.tv_update).performClick();
        return find(control, FirmwareUpdatePopupView.class);
    }

    /**
     * Looks only at direct children of the content view and returns the first instance of cls, or
     * null when none is there.
     */
    private static <T extends View> T find(Activity activity, Class<T> cls) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (cls.isInstance(content.getChildAt(i))) return cls.cast(content.getChildAt(i));
        }
        return null;
    }

    /** Waits until the main screen's firmware request has been answered, without starting what it asks for. */
    private static void awaitFirmwareAnswer(XMainActivity main) {
        // Reads the presenter's mClient, then spins until its dispatcher has no running or queued
        // calls, for up to 10000 ms. Idling the main looper afterwards runs the main-thread work
        // of the answer, so peekNextStartedService can then see any start it asked for.
        OkHttpClient client = (OkHttpClient) field(field(main, "presenter"), "mClient");
        long end = System.currentTimeMillis() + 10000;
        while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.onSpinWait();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own runtime class, not its superclasses,
            // and any reflective failure is rethrown as IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
