package com.selvitia.camera.medialib;

import android.os.Environment;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.Constant;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.medialib.download.SDownloadManager;
import com.selvitia.camera.medialib.download.SDownloadManagerSJ8Pro;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.EncryptUtils;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video thumbnails pushed by the camera on 8787 into the phone's cache. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailsHelpTest {
    /**
     * A is the older video (15 Jan) and B the newer (16 Jan), so the list, newest first, is B then
     * A.
     */
    private static final String A = "2024_0115_103000_001.MP4", B = "2024_0116_090000_002.MP4";

    @Rule
    public StandInCamera standIn = new StandInCamera();
    private final AppHost host = new AppHost();

    @Before
    public void connect() {
        // With storage mounted, thumbnails go to the external cache, which `cachePath` assumes;
        // the last test unmounts it to check the fallback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage is there
        PreferencesUtils.putBoolean(host.app, Constant.SHOW_CONNECTED_VIEW, false);
        standIn.connect(host);
    }

    @Test
    public void pushedThumbnailsAreKeptInTheCache() throws Exception {
        byte[] a = thumb(A, 3000), b = thumb(B, 5000);
        List<MediaModel> videos = listVideos();
        Fetch fetch = fetch(videos);
        // Callbacks follow the list order, newest first.
        assertEquals(List.of(B, A), fetch.names);
        // Each cache file is named by the Base64 of the video's thumbnail URL.
        assertEquals(List.of(cachePath(videos.get(0)), cachePath(videos.get(1))), fetch.paths);
        assertArrayEquals(b, Files.readAllBytes(new File(fetch.paths.get(0)).toPath()));
        assertArrayEquals(a, Files.readAllBytes(new File(fetch.paths.get(1)).toPath()));
        // Each of the two thumbnails was asked for once.
        assertEquals(2, Collections.frequency(standIn.camera.receivedIds(), 1285));
    }

    @Test
    public void cacheKeepsOnlyWhatArrivedWhole_andIsUsedNextTime() throws Exception {
        byte[] a = thumb(A, 3000);
        thumb(B, 0);                                    // the camera has nothing to push for B
        List<MediaModel> videos = listVideos();
        Fetch first = fetch(videos);
        // B's callback still gives a path, but no file was kept there.
        assertFalse(new File(first.paths.get(0)).exists());         // B: not kept
        assertArrayEquals(a, Files.readAllBytes(new File(first.paths.get(1)).toPath()));
        assertEquals(2, Collections.frequency(standIn.camera.receivedIds(), 1285));

        Fetch again = fetch(videos);
        // The same videos map to the same cache paths on every fetch.
        assertEquals(first.paths, again.paths);
        // The count rises from 2 to 3 because A is served from the cache and only B is requested
        // again.
        assertEquals(3, Collections.frequency(standIn.camera.receivedIds(), 1285));   // only B is asked for again
    }

    @Test
    public void thumbnailsTheCameraRefusesAreSkipped() throws Exception {
        thumb(A, 3000);
        thumb(B, 3000);
        List<MediaModel> videos = listVideos();
        standIn.camera.refuse(261, -21);                // busy: it will not push now
        Fetch fetch = fetch(videos);
        // Both videos still get their callback, in order, even though neither thumbnail arrived.
        assertEquals(List.of(B, A), fetch.names);
        assertFalse(new File(fetch.paths.get(0)).exists());
        assertFalse(new File(fetch.paths.get(1)).exists());
    }

    @Test
    public void downloadAfterTheFetchLeavesTheCachedThumbnailAlone() throws Exception {
        byte[] a = thumb(A, 3000);
        Fetch fetch = fetch(listVideos());
        // Registers 65536 blocks of 4096 bytes, 256 MiB, so the download is not refused for lack
        // of space.
        ShadowStatFs.registerStats(FileUtils.getMediaPath(), 1 << 16, 1 << 16, 1 << 16);
        SDownloadManagerSJ8Pro download = new SDownloadManagerSJ8Pro();
        boolean[] done = {false};
        download.setDownloadListener(new SDownloadManager.OnSDownloadListener() {
            @Override public void onSDownload(int finishedCount, int totalCount, int percent) { }
            @Override public void onSDownloadFinish(String localPath) { }
            @Override public void onAllDownloadFinish(int finishedCount, int totalCount, int errorType) { done[0] = true; }
        });
        // The video A itself is downloaded over HTTP into the media folder, after its thumbnail
        // has been cached.
        download.addTask(AmbaCamera.SJ8_PRO_URL + A, FileUtils.getMediaPath() + File.separator + A);
        download.start();
        host.runUntil(() -> done[0], 30000);
        // One more second lets any late write to the cache land before the check.
        host.run(1000);
        // Index 0 is A, the only video listed in this test.
        assertArrayEquals(a, Files.readAllBytes(new File(fetch.paths.get(0)).toPath()));
    }

    @Test
    public void receiverReportsAWriteThatFails() throws Exception {
        thumb(A, 3000);
        AtomicBoolean told = new AtomicBoolean();
        // Every write to /dev/full fails, so the receiver's failure callback must fire.
        new ThumbnailsReceive().startReceive("/dev/full", () -> told.set(true));   // storage that is full
        // Asks the camera directly for A's `.THM`, which makes it push the file to the waiting
        // receiver.
        SJCamManager.<AmbaCamera>getCamera().getFile("/tmp/SD0/DCIM/100MEDIA/" + A.replace(".MP4", ".THM"), null);
        // Waits up to 15 s for the failure callback to set `told`.
        host.runUntil(told::get, 15000);
    }

    @Test
    public void withoutExternalStorageThumbnailsGoToTheAppCache() throws Exception {
        // With storage unmounted, the cache falls back to the app's internal cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        byte[] a = thumb(A, 3000);
        Fetch fetch = fetch(listVideos());
        assertTrue(fetch.paths.get(0).startsWith(host.app.getCacheDir().getAbsolutePath()));
        assertArrayEquals(a, Files.readAllBytes(new File(fetch.paths.get(0)).toPath()));
    }

    // ------------------------------------------------------------ helpers

    private static class Fetch implements ThumbnailsHelp.ThumbCallBack {
        /**
         * Both lists grow in step, one entry per callback, so index i of `names` matches index i
         * of `paths`.
         */
        final List<String> names = new ArrayList<>(), paths = new ArrayList<>();
        boolean finished;

        @Override public void onThumbCallBack(MediaModel model, String path) {
            names.add(model.getName());
            paths.add(path);
        }

        /**
         * `fetch` polls this flag to know the whole round has ended.
         */
        @Override public void onThumbFinish() { finished = true; }
    }

    private Fetch fetch(List<MediaModel> videos) {
        Fetch fetch = new Fetch();
        // The VIDEO category makes the helper fetch video thumbnails.
        ThumbnailsHelp help = new ThumbnailsHelp(host.app, ThumbnailsHelp.Category.VIDEO, fetch);
        help.addThumbTask(videos);
        help.start();
        // Waits up to 15 s for the end of the round rather than for a fixed number of callbacks.
        host.runUntil(() -> fetch.finished, 15000);
        return fetch;
    }

    /** The camera's videos, newest first, as the library lists them. */
    private List<MediaModel> listVideos() {
        List<MediaModel> got = new ArrayList<>();
        boolean[] done = {false};
        SJCamManager.getCamera().getMediaList(SJCamera.MediaType.VIDEO, new SJCamResponseListener<List<MediaModel>>() {
            @Override public void onResponseSuccess(List<MediaModel> response) { got.addAll(response); done[0] = true; }
            @Override public void onResponseError() { done[0] = true; }
        });
        // An error also ends the wait, in which case the list is empty.
        host.runUntil(() -> done[0], 30000);
        return got;
    }

    /** A video whose .THM holds the given number of bytes of its own. */
    private byte[] thumb(String video, int bytes) throws Exception {
        // Each video's own size is 65536 bytes; only its `.THM` size varies.
        standIn.addVideo(video, 65536);
        byte[] content = new byte[bytes];
        // Seeding with the name's hash makes each video's bytes fixed, but different for A and B.
        new Random(video.hashCode()).nextBytes(content);
        Files.write(new File(standIn.media, video.replace(".MP4", ".THM")).toPath(), content);
        return content;
    }

    private String cachePath(MediaModel model) {
        // The expected path is the external cache directory plus the Base64 of the thumbnail URL,
        // matching what the helper reports.
        return FileUtils.getExternalCacheDirectory(host.app) + File.separator + EncryptUtils.enBase64(model.getThumbUrl());
    }
}
