/*
 * Tests `SDownloadDialog` shown over the host's top activity, against `StandInCamera`. It covers
 * both routes: the two-argument `addTask` downloads over HTTP and starts by itself, while the
 * three-argument `addTask` with an activity uses the camera push and waits for `starDownTask`.
 * `Shown` records each `onAllDownloadFinish` as "finished/total/errorType", together with each
 * saved path and the dialog's tip text. `freeSpace` sets the space the dialog checks a file
 * against before writing.
 */
package com.selvitia.camera.medialib.download;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.Constant;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download dialog, run as its public calls offer, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDownloadDialogTest {
    private static final String A = "2024_0115_103000_001.MP4", B = "2024_0116_090000_002.MP4";

    @Rule
    public StandInCamera standIn = new StandInCamera();
    private final AppHost host = new AppHost();
    private AppCompatActivity screen;

    @Before
    public void connect() {
        PreferencesUtils.putBoolean(host.app, Constant.SHOW_CONNECTED_VIEW, false);
        standIn.connect(host);
        // The dialogs are shown over this activity, and its strings give the expected tip texts.
        screen = (AppCompatActivity) host.top();
    }

    @Test
    public void downloadsOverHttpAndThroughTheCameraPush() throws Exception {
        // 1 GiB free, far more than either video.
        freeSpace(1 << 30);
        File a = video(A, 300_000), b = video(B, 200_000);

        Shown http = show();
        // No `starDownTask` call is needed on this route; the task starts when it is added.
        http.dialog.addTask(AmbaCamera.SJ8_PRO_URL + A, local(A));
        host.runUntil(() -> !http.ends.isEmpty(), 30000);
        // One of one finished, with error type 0.
        assertEquals("1/1/0", http.ends.get(0));
        assertEquals(screen.getString(R.string.downloadcompleted), http.tip.getText().toString());
        // A round with no error dismisses the dialog.
        assertFalse(http.dialog.isAdded());             // closes itself when all went well
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(local(A)).toPath()));

        Shown push = show();
        // Passing the activity switches this task to the camera push, which waits for
        // `starDownTask`.
        push.dialog.addTask(AmbaCamera.SJ8_PRO_URL + B, local(B), screen);
        push.dialog.starDownTask();
        host.runUntil(() -> !push.ends.isEmpty(), 30000);
        assertEquals("1/1/0", push.ends.get(0));
        assertEquals(screen.getString(R.string.downloadcompleted), push.tip.getText().toString());
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(local(B)).toPath()));
        // The push route sent the camera both message 261 and message 1285.
        assertTrue(standIn.camera.receivedIds().containsAll(List.of(261, 1285)));
        // Only the push route's file was saved in this dialog.
        assertEquals(List.of(local(B)), push.saved);
    }

    @Test
    public void fileTheCameraDoesNotHaveEndsWithErrorText() throws Exception {
        freeSpace(1 << 30);
        // Only A is put on the camera, so B cannot be found.
        video(A, 65536);
        Shown shown = show();
        shown.dialog.addTask(AmbaCamera.SJ8_PRO_URL + B, local(B));
        // B is queued on both routes, yet the round reports a total of one.
        shown.dialog.addTask(AmbaCamera.SJ8_PRO_URL + B, local(B), screen);
        shown.dialog.starDownTask();
        // The push route asks for the file list (message 2049) to learn B's size.
        host.runUntil(() -> standIn.camera.receivedIds().contains(2049), 30000);   // the push looks its size up
        // 500 ms more so that a second report, had there been one, would show up in `ends`.
        host.run(500);
        assertEquals(List.of("0/1/1"), shown.ends);     // reported once for the round
        // Error type 1 shows the "unknow" string in the tip.
        assertEquals(screen.getString(R.string.unknow), shown.tip.getText().toString());
        assertTrue(shown.dialog.isAdded());             // stays open so the error can be read
        assertFalse(new File(local(B)).exists());
        // Without a size, the push is never asked for, so message 1285 is absent.
        assertFalse(standIn.camera.receivedIds().contains(1285));
    }

    // ------------------------------------------------------------ rules

    @Test
    public void fileAsLargeAsTheFreeSpaceIsRefusedByBothRoutes() throws Exception {
        // 65536 bytes is 16 blocks; a file of exactly that size must be refused.
        freeSpace(65536);
        video(A, 65536);
        Shown http = show();
        http.dialog.addTask(AmbaCamera.SJ8_PRO_URL + A, local(A));
        host.runUntil(() -> !http.ends.isEmpty(), 30000);
        // Error type 2 means not enough space: nothing finished, one task in total.
        assertEquals("0/1/2", http.ends.get(0));
        assertEquals(screen.getString(R.string.enospc), http.tip.getText().toString());

        Shown push = show();
        push.dialog.addTask(AmbaCamera.SJ8_PRO_URL + A, local(A), screen);
        push.dialog.starDownTask();
        host.runUntil(() -> !push.ends.isEmpty(), 30000);
        assertEquals("0/1/2", push.ends.get(0));
        assertEquals(screen.getString(R.string.enospc), push.tip.getText().toString());
        // Neither route leaves a partial file behind.
        assertFalse(new File(local(A)).exists());
    }

    // ------------------------------------------------------------ helpers

    /** A shown dialog, its tip line, and what it relayed to its listener. */
    private class Shown implements SDownloadManager.OnSDownloadListener {
        final SDownloadDialog dialog = new SDownloadDialog();
        final List<String> ends = new ArrayList<>(), saved = new ArrayList<>();
        TextView tip;

        @Override public void onSDownload(int finishedCount, int totalCount, int percent) { }
        @Override public void onSDownloadFinish(String localPath) { saved.add(localPath); }
        @Override public void onAllDownloadFinish(int finishedCount, int totalCount, int errorType) {
            ends.add(finishedCount + "/" + totalCount + "/" + errorType);
        }
    }

    /**
     * Each call makes a fresh dialog that reports to its own `Shown`, so results from the two
     * routes in one test stay apart.
     */
    private Shown show() {
        Shown shown = new Shown();
        shown.dialog.setOnDownloadListener(shown);
        shown.dialog.show(screen.getSupportFragmentManager(), "download");
        // 50 ms lets the dialog's view be created before the tip is looked up.
        host.run(50);
        shown.tip = shown.dialog.getView().findViewById(R.id.tv_tip);
        return shown;
    }

    /** Free space of the phone's media folder (Robolectric reports none unless told). */
    private static void freeSpace(long bytes) {
        // Robolectric counts space in blocks of 4096 bytes: 1 << 30 gives 262144 blocks, and 65536
        // gives 16. Any remainder below 4096 bytes is dropped.
        int blocks = (int) (bytes / 4096);
        ShadowStatFs.registerStats(FileUtils.getMediaPath(), blocks, blocks, blocks);
    }

    /** A video on the camera with content of its own. */
    private File video(String name, int bytes) throws Exception {
        File f = standIn.addVideo(name, bytes);
        byte[] content = new byte[bytes];
        new Random(name.hashCode()).nextBytes(content);
        Files.write(f.toPath(), content);
        return f;
    }

    private static String local(String name) {
        // The expected local path, in the phone's media folder, under the camera's file name.
        return FileUtils.getMediaPath() + File.separator + name;
    }
}
