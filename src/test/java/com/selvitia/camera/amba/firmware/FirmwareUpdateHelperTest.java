/*
 * Tests the firmware helper: which version strings count as newer, which camera models and
 * versions may be offered firmware, and when a downloaded zip is offered or deleted. The static
 * checks take plain strings. The instance tests use a `download` helper that stores a server entry
 * and writes the zip a finished download would leave, then query the helper through
 * `checkFirmwareUpdate`, `putCameraInfo`, `getFirmwareCount` and `getFirmwareInfo`. Each test
 * builds its own helper on the Robolectric application, so the firmware folder is the one thing
 * the helper and the test share.
 */
package com.selvitia.camera.amba.firmware;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the firmware jobs rest on: which version is newer, which cameras qualify, which zip is offered or dropped. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateHelperTest {
    /**
     * Robolectric's application gives each helper its context and gives `download` the firmware
     * folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkUpdateWantsAStrictlyNewerVersionIgnoringCaseAndLeadingV() {
        // A leading "V" or "v" on either side is ignored, so "1.0.0" against "V1.2.0" is an
        // update.
        assertTrue(FirmwareUpdateHelper.checkUpdate("1.0.0", "V1.2.0"));
        // Without the third argument, an equal version is not an update.
        assertFalse(FirmwareUpdateHelper.checkUpdate("v1.2.0", "1.2.0"));
        // The third argument set to true lets an equal version count as an update.
        assertTrue(FirmwareUpdateHelper.checkUpdate("v1.2.0", "1.2.0", true));
        // Even with that flag, a lower version is never an update.
        assertFalse(FirmwareUpdateHelper.checkUpdate("1.2.0", "1.1.9", true));
        // An empty current version gives false rather than an error.
        assertFalse(FirmwareUpdateHelper.checkUpdate("", "1.2.0"));
        // A null new version gives false rather than an error.
        assertFalse(FirmwareUpdateHelper.checkUpdate("1.0.0", null));
    }

    @Test
    public void checkUpdateComparesEachPartAsANumber() {
        // A string comparison would put "1.10" before "1.9". Each part is compared as a number
        // instead, so 10 > 9 and this is an update.
        assertTrue(FirmwareUpdateHelper.checkUpdate("1.9.0", "V1.10.0"));
        // The parts are compared left to right: 1 = 1, then 10 > 9 decides before the third part
        // is looked at.
        assertFalse(FirmwareUpdateHelper.checkUpdate("v1.10.0", "1.9.9"));
    }

    @Test
    public void filterAcceptsOnlyListedModelsFromTheirMinimumVersion() {
        // The minimum version for SJCAMSJ8PRO lies above 0.9.9 and at or below 1.0.0, as this line
        // and the one two below show together.
        assertTrue(FirmwareUpdateHelper.filter("SJCAMSJ8PRO", "1.0.0"));
        assertTrue(FirmwareUpdateHelper.filter("SJCAMSJ10PRO", "V1.3.0"));
        assertFalse(FirmwareUpdateHelper.filter("SJCAMSJ8PRO", "0.9.9"));
        // The model name must match exactly; an extra underscore is enough to reject it.
        assertFalse(FirmwareUpdateHelper.filter("SJCAM_SJ8PRO", "1.0.0"));
        // A model that is not listed is refused whatever its version.
        assertFalse(FirmwareUpdateHelper.filter("SJCAMSJ4000", "2.0.0"));
        assertFalse(FirmwareUpdateHelper.filter("SJCAMSJ8PRO", null));
    }

    @Test
    public void checkFirmwareUpdateOffersOnlyADownloadedZipNewerThanAQualifyingCamera() throws IOException {
        FirmwareUpdateHelper helper = new FirmwareUpdateHelper(app);
        // Nothing has been stored yet, so nothing is offered.
        assertNull(helper.checkFirmwareUpdate("SJCAMSJ8PRO", "1.0.0"));

        File zip = download(helper, "SJCAMSJ8PRO", "V1.2.0", 3000);
        FirmwareInfoModel info = helper.checkFirmwareUpdate("SJCAMSJ8PRO", "1.0.0");
        // The offered path is the zip that `download` wrote.
        assertEquals(zip.getAbsolutePath(), info.getPath());
        // The size is the zip's length on disk, which is 3000 zero bytes here.
        assertEquals(3000, info.getSize());
        // The server's upper-case hash comes back in lower case.
        assertEquals("0123456789abcdef0123456789abcdef", info.getMd5());

        // The camera already runs V1.2.0, and only a strictly newer version is offered.
        assertNull(helper.checkFirmwareUpdate("SJCAMSJ8PRO", "V1.2.0"));
        // 0.9.0 is below SJCAMSJ8PRO's minimum, so `filter` fails and nothing is offered, even
        // though V1.2.0 is newer.
        assertNull(helper.checkFirmwareUpdate("SJCAMSJ8PRO", "0.9.0"));
    }

    @Test
    public void aNewerCameraVersionDropsOnlyThatModelsFirmware() throws IOException {
        FirmwareUpdateHelper helper = new FirmwareUpdateHelper(app);
        File zip = download(helper, "SJCAMSJ8PRO", "V1.2.0", 100);
        // A version change on a different model must leave the SJCAMSJ8PRO zip and its entry
        // alone.
        helper.putCameraInfo("SJCAMSJ10PRO", "1.0.0");
        helper.putCameraInfo("SJCAMSJ10PRO", "1.1.0");
        assertTrue(zip.exists());
        assertEquals(1, helper.getFirmwareCount());

        helper.putCameraInfo("SJCAMSJ8PRO", "1.0.0");
        // A second, higher version reported for SJCAMSJ8PRO removes the zip and the entry, even
        // though 1.1.0 is still below the stored V1.2.0.
        helper.putCameraInfo("SJCAMSJ8PRO", "1.1.0");
        assertFalse(zip.exists());
        assertNull(helper.getFirmwareInfo("SJCAMSJ8PRO"));
    }

    /** What a finished download leaves: the stored info from the server and the zip under the app's name for it. */
    private File download(FirmwareUpdateHelper helper, String model, String version, int size) throws IOException {
        // Gson fills `FirmwareModelNew` from the JSON keys the server uses. The loopback URL is
        // only stored; nothing in these tests reads it.
        helper.putFirmwareInfo(new Gson().fromJson("{\"firmware_model\":\"" + model + "\",\"firmware_version\":\"" + version
                + "\",\"download_url\":\"http://127.0.0.1/x.zip\",\"hash\":\"0123456789ABCDEF0123456789ABCDEF\"}", FirmwareModelNew.class));
        // The zip name joins model and version with "#", for example "SJCAMSJ8PRO#V1.2.0#.zip" in
        // the external "firmware" folder.
        File zip = new File(app.getExternalFilesDir("firmware"), model + "#" + version + "#.zip");
        // The content is all zeros; only the length matters, because `checkFirmwareUpdate` reports
        // it as the size.
        Files.write(zip.toPath(), new byte[size]);
        return zip;
    }
}
