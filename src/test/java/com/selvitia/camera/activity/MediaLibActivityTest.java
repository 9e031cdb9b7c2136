/*
 * Robolectric tests cover the camera's media library screen and the player it opens, driven
 * through an AppHost and a camera rule whose media folder the tests fill with MP4 files named by
 * date and time. Each test puts videos on the camera, connects, opens the library from the control
 * screen, and then checks one area. These areas are the grid's date headers and item lines,
 * playing, deleting, and the paging and caching of the listing, partly by counting the request ids
 * the camera received. The helpers read the grid only through its attached rows, so checks see
 * what is laid out. openLibrary waits for the progress view to hide before any check.
 */
package com.selvitia.camera.activity;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.selvitia.camera.AppHost;
import com.selvitia.camera.Constant;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.adapter.CameraMediaLibAdapter;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.player.BShitPlayer;
import com.selvitia.camera.player.BShitPlayerActivity;
import com.selvitia.camera.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaLibActivityTest {
    /**
     * File names carry the date and time the grid shows: A is 2024-01-15 10:30:00, B is 2024-01-16
     * 09:00:00, and C and D are 2024-01-16 09:15:00.
     */
    private static final String A = "2024_0115_103000_001.MP4", B = "2024_0116_090000_002.MP4", C = "2024_0116_091500_003.MP4",
            D = "2024_0116_091500_004.MP4";   // listed as C is, under a thumbnail URL that no test makes a JPEG (Glide keeps what it read)

    @Rule
    public StandInCamera standIn = new StandInCamera();
    /**
     * JUnit makes a new test object for each test, so each test starts on a fresh host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void straightToControl() {
        // With SHOW_CONNECTED_VIEW off, connecting lands straight on the control screen, which
        // connect() asserts.
        PreferencesUtils.putBoolean(host.app, Constant.SHOW_CONNECTED_VIEW, false);
    }

    // ------------------------------------------------------------ the jobs

    @Test
    public void listShowsVideosUnderDateHeadersAndBackRestoresMode() throws Exception {
        // Sizes are multiples of 65536 bytes; the grid is expected to show 3*65536 as 197 kB and
        // 00:00:03, 2*65536 as 131 kB and 00:00:02, and 65536 as 65.54 kB and 00:00:01.
        standIn.addVideo(A, 3 * 65536);
        standIn.addVideo(B, 65536);
        standIn.addVideo(C, 2 * 65536);
        // Only C gets a JPEG thumbnail, and C is the first item, so only the first item's image is
        // checked.
        jpegThumb(C);
        connect();
        MediaLibActivity lib;
        synchronized (standIn.camera) {     // the camera is busy: its answers wait for this block
            lib = tapMedia();
            // While this block holds the camera's lock the listing cannot arrive, so the progress
            // view must still be visible.
            assertEquals(View.VISIBLE, lib.findViewById(R.id.progress).getVisibility());
        }
        host.runUntil(() -> lib.findViewById(R.id.progress).getVisibility() == View.GONE, 30000);
        // The extra 100 ms lets the grid lay out its rows after the progress view hides.
        host.run(100);
        assertEquals(2, ((GridLayoutManager) grid(lib).getLayoutManager()).getSpanCount());
        // Newest first under date headers: C at 09:15 comes before B at 09:00 under the 16th, then
        // A under the 15th.
        assertEquals(List.of("2024-01-16", "09:15:00 131 kB 00:00:02", "09:00:00 65.54 kB 00:00:01",
                "2024-01-15", "10:30:00 197 kB 00:00:03"), shown(lib));
        // C's thumbnail is an 8x6 JPEG on the camera: the item shows it wider than high (fit to the cell)
        ImageView thumb = items(lib).get(0).findViewById(R.id.iv_bg);
        // The thumbnail loads asynchronously, so this waits for a bitmap instead of checking once;
        // the 8x6 image must come out wider than high.
        host.runUntil(() -> {
            Drawable d = thumb.getDrawable();
            Bitmap bm = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            return bm != null && bm.getWidth() > bm.getHeight();
        }, 30000);

        // Opening the library sent request 2051 to the camera.
        assertTrue(standIn.camera.receivedIds().contains(2051));
        lib.findViewById(R.id.iv_back).performClick();
        host.run(300);
        assertTrue(host.top() instanceof CameraControlActivity);
        List<Integer> ids = standIn.camera.receivedIds();
        // The request right after the last 2051 must be 2052, so leaving the library sends it
        // next.
        assertEquals(2052, (int) ids.get(ids.lastIndexOf(2051) + 1));
    }

    @Test
    public void emptyFolderShowsNoMediaToast() {
        connect();
        MediaLibActivity lib = tapMedia();
        // An empty folder gives a toast instead of rows; the wait ends at the first toast.
        host.runUntil(() -> ShadowToast.getLatestToast() != null, 30000);
        assertEquals(lib.getString(R.string.no_media), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lib.findViewById(R.id.progress).getVisibility());
        // Not even a date header is in the adapter.
        assertEquals(0, grid(lib).getAdapter().getItemCount());
    }

    @Test
    public void tappingVideoPlaysItAndCloseReturns() throws Exception {
        standIn.addVideo(A, 4 * 65536);
        MediaLibActivity lib = openLibrary();
        // The only item is A; its click must open the player with A's name as EXTRA_PATH.
        items(lib).get(0).performClick();
        host.run(50);
        BShitPlayerActivity player = (BShitPlayerActivity) host.top();
        assertEquals(A, player.getIntent().getStringExtra(BShitPlayerActivity.EXTRA_PATH));
        BShitPlayer view = player.findViewById(R.id.bsplayer);
        // The surface is handed over before waiting for playback.
        giveSurface(view);
        host.runUntil(view::isPlaying, 30000);
        // While playing, the control bar is visible.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_controlv).getVisibility());
        player.findViewById(R.id.ib_close).performClick();
        host.run(100);
        assertSame(lib, host.top());
    }

    @Test
    public void videoThatCannotBeOpenedClosesPlayerWithErrorToast() throws Exception {
        File gone = standIn.addVideo(A, 65536);
        MediaLibActivity lib = openLibrary();
        assertTrue(gone.delete());              // taken off the card after the listing
        // The listing still shows A, so the tap opens the player on a file the camera no longer
        // has.
        items(lib).get(0).performClick();
        host.run(50);
        BShitPlayerActivity player = (BShitPlayerActivity) host.top();
        giveSurface(player.findViewById(R.id.bsplayer));
        // The player closes itself: the wait ends when the library is back on top, and then the
        // toast text is checked.
        host.runUntil(() -> host.top() == lib, 30000);
        assertEquals("error!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing() || player.isDestroyed());
    }

    @Test
    public void playerPlaysAgainAfterStopAndPlaysANewSource_closingLetsGoOfTheSensor() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));   // the phone can tell its rotation
        standIn.addVideo(A, 2_000_000);                 // 1 s at the player's bit rate
        MediaLibActivity lib = openLibrary();
        items(lib).get(0).performClick();
        host.run(50);
        BShitPlayerActivity player = (BShitPlayerActivity) host.top();
        BShitPlayer view = player.findViewById(R.id.bsplayer);
        giveSurface(view);
        host.runUntil(view::isPlaying, 30000);
        // Playing has registered a listener with the sensor manager.
        assertFalse(sensors.getListeners().isEmpty());
        view.stop();
        // stop() takes effect at once: isPlaying is false without running the looper.
        assertFalse(view.isPlaying());
        view.play();
        host.runUntil(view::isPlaying, 30000);

        standIn.addVideo(B, 4_000_000);                 // 2 s
        // The source is the camera's URL prefix plus the file name; B's 4_000_000 bytes give a
        // duration of 2000 ms, which the wait checks together with playing.
        view.setDataSource(AmbaCamera.SJ8_PRO_URL + B);
        view.play();
        host.runUntil(() -> view.isPlaying() && view.getDuration() == 2000, 30000);
        player.findViewById(R.id.ib_close).performClick();
        host.run(100);
        assertSame(lib, host.top());
        // Closing the player leaves no sensor listener registered.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void deleteRemovesTickedVideosFromGridAndCamera() throws Exception {
        File a = standIn.addVideo(A, 65536), b = standIn.addVideo(B, 65536), c = standIn.addVideo(C, 65536);
        MediaLibActivity lib = openLibrary();
        View delete = lib.findViewById(R.id.iv_delete);
        List<View> items = items(lib);                  // C, B, A
        // Ticks B and A; with any item ticked the delete icon is selected.
        items.get(1).findViewById(R.id.iv_check).performClick();
        items.get(2).findViewById(R.id.iv_check).performClick();
        assertTrue(delete.isSelected());
        delete.performClick();
        // The loading popup is up at once, before the camera has deleted anything.
        assertTrue(loadingShown(lib));
        // Waits until both files have left the camera's folder and the popup has closed.
        host.runUntil(() -> !a.exists() && !b.exists() && !loadingShown(lib), 30000);
        host.run(100);
        // Only C remains, at 65.54 kB; the 16th header stays because C shares B's date.
        assertEquals(List.of("2024-01-16", "09:15:00 65.54 kB 00:00:01"), shown(lib));
        assertTrue(c.exists());
        assertFalse(delete.isSelected());               // the ticked ones are gone: nothing is left to delete
        delete.performClick();
        host.run(300);
        // The second delete had nothing ticked and sends no 1281, so the two counted came from
        // deleting the two ticked videos.
        assertEquals(2, Collections.frequency(standIn.camera.receivedIds(), 1281));
    }

    @Test
    public void videoTheCameraDoesNotDeleteStaysTickedWithATip_andANewScreenShowsItsOwnLoading() throws Exception {
        File a = standIn.addVideo(A, 65536), b = standIn.addVideo(B, 65536), d = standIn.addVideo(D, 65536);
        MediaLibActivity lib = openLibrary();
        assertTrue(a.delete());                         // gone from the card after the listing: the camera refuses its delete
        List<View> items = items(lib);                  // D, B, A
        // Ticks B and A; the camera deletes B but refuses A.
        items.get(1).findViewById(R.id.iv_check).performClick();
        items.get(2).findViewById(R.id.iv_check).performClick();
        lib.findViewById(R.id.iv_delete).performClick();
        host.runUntil(() -> !b.exists() && !loadingShown(lib), 30000);
        host.run(100);
        // D under the 16th and A under the 15th remain; B's row is gone.
        assertEquals(List.of("2024-01-16", "09:15:00 65.54 kB 00:00:01", "2024-01-15", "10:30:00 65.54 kB 00:00:01"), shown(lib));
        // A, now the second item, stays ticked, so the delete icon stays selected and the
        // delete_fail toast shows.
        assertTrue(items(lib).get(1).findViewById(R.id.iv_check).isSelected());
        assertTrue(lib.findViewById(R.id.iv_delete).isSelected());
        assertEquals(lib.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());

        lib.findViewById(R.id.iv_back).performClick();
        host.run(300);
        // Back returned to the control screen, so openLibrary reopens without connecting and gives
        // a new library screen.
        MediaLibActivity again = openLibrary();
        items(again).get(0).findViewById(R.id.iv_check).performClick();   // D
        again.findViewById(R.id.iv_delete).performClick();
        // This loading check is on the new screen, not the old one, so the new screen must show
        // its own popup.
        assertTrue(loadingShown(again));
        host.runUntil(() -> !d.exists() && !loadingShown(again), 30000);
    }

    @Test
    public void gridAdapterMapsDataHeldWhenAttachedAndFollowsARemoval() throws Exception {
        standIn.addVideo(A, 65536);
        standIn.addVideo(B, 65536);
        standIn.addVideo(D, 65536);
        MediaLibActivity lib = openLibrary();
        List<MediaModel> held = new ArrayList<>();      // D, B, A from the camera's kept listing
        // The camera's kept listing fills held, the same list object the adapter is given below,
        // so changes to held show in the grid.
        SJCamManager.getCamera().getMediaList(SJCamera.MediaType.VIDEO, new SJCamResponseListener<List<MediaModel>>() {
            @Override public void onResponseSuccess(List<MediaModel> response) { held.addAll(response); }
            @Override public void onResponseError() { }
        });
        CameraMediaLibAdapter adapter = new CameraMediaLibAdapter(lib, held);
        grid(lib).setAdapter(adapter);
        host.run(100);
        assertEquals(List.of("2024-01-16", "09:15:00 65.54 kB 00:00:01", "09:00:00 65.54 kB 00:00:01",
                "2024-01-15", "10:30:00 65.54 kB 00:00:01"), shown(lib));
        // held.remove(1) drops B, which in the adapter is position 2, after the date header at 0
        // and D at 1, so notifyItemRemoved(2) matches it.
        held.remove(1);
        adapter.notifyItemRemoved(2);
        host.run(100);
        // The 16th header stays because D still has that date.
        assertEquals(List.of("2024-01-16", "09:15:00 65.54 kB 00:00:01", "2024-01-15", "10:30:00 65.54 kB 00:00:01"), shown(lib));
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void deleteWithNothingTickedDoesNothing() throws Exception {
        standIn.addVideo(A, 65536);
        standIn.addVideo(B, 65536);
        MediaLibActivity lib = openLibrary();
        View delete = lib.findViewById(R.id.iv_delete);
        // The first item is B, the newer of the two.
        View check = items(lib).get(0).findViewById(R.id.iv_check);
        check.performClick();
        check.performClick();                           // ticked, then unticked
        assertFalse(delete.isSelected());
        delete.performClick();
        // With nothing ticked the delete click shows no popup.
        assertFalse(loadingShown(lib));
        host.run(300);
        // Even after 300 ms the camera has received no 1281 request.
        assertFalse(standIn.camera.receivedIds().contains(1281));
        assertEquals(2, items(lib).size());
        // Both videos are still in the camera's folder.
        assertEquals(2, standIn.media.listFiles((d, n) -> n.endsWith(".MP4")).length);
    }

    @Test
    public void listingOfMoreThanOnePageAsksAgainUntilAllArrive() throws Exception {
        // Twelve videos from 10:30:00 to 10:30:11 on the 15th, e.g. i = 11 gives
        // 2024_0115_103011_011.MP4.
        for (int i = 0; i < 12; i++) standIn.addVideo(String.format("2024_0115_1030%02d_%03d.MP4", i, i), 65536);
        MediaLibActivity lib = openLibrary();
        assertEquals(1 + 12, grid(lib).getAdapter().getItemCount());   // one date header, twelve videos
        // Twelve videos took two 2049 requests.
        assertEquals(2, Collections.frequency(standIn.camera.receivedIds(), 2049));
        // Index 0 is the date header, so index 1 is the newest, made at i = 11.
        assertEquals("10:30:11 65.54 kB 00:00:01", shown(lib).get(1));     // newest first
    }

    @Test
    public void reopeningUsesCachedListingUntilARecordingClearsIt() throws Exception {
        standIn.addVideo(A, 65536);
        MediaLibActivity lib = openLibrary();
        lib.findViewById(R.id.iv_back).performClick();
        host.run(300);
        standIn.addVideo(B, 65536);                     // not seen: the listing is kept
        lib = openLibrary();
        // Only A shows, and 2049 was sent just once across both openings.
        assertEquals(1, items(lib).size());
        assertEquals(1, Collections.frequency(standIn.camera.receivedIds(), 2049));
        lib.findViewById(R.id.iv_back).performClick();
        host.run(300);

        // Back from the library, the control screen is on top; its take button starts and ends a
        // recording.
        View take = host.top().findViewById(R.id.iv_take), media = host.top().findViewById(R.id.iv_media);
        take.performClick();
        // The first tap starts a recording; the wait ends once the media icon is disabled.
        host.runUntil(() -> !media.isEnabled(), 30000);
        take.performClick();                            // the recording ends: the listing is dropped
        host.runUntil(media::isEnabled, 30000);
        lib = openLibrary();
        // Three items are listed, A, B and one more after the recording, and a second 2049 shows
        // the listing was asked for anew.
        assertEquals(3, items(lib).size());
        assertEquals(2, Collections.frequency(standIn.camera.receivedIds(), 2049));
    }

    // ------------------------------------------------------------ helpers

    private void connect() {
        // Connects through the rule's camera and must land on the control screen.
        standIn.connect(host);
        assertTrue(host.top() instanceof CameraControlActivity);
    }

    /** Taps the media icon of the control screen; returns the library screen it opens. */
    private MediaLibActivity tapMedia() {
        host.top().findViewById(R.id.iv_media).performClick();
        // 50 ms lets the library screen start.
        host.run(50);
        return (MediaLibActivity) host.top();
    }

    /** Connects if needed, opens the library and waits for its list. */
    private MediaLibActivity openLibrary() {
        // The control screen on top means a connection already exists, e.g. after back from an
        // earlier library, so this connects only otherwise.
        if (!(host.top() instanceof CameraControlActivity)) connect();
        MediaLibActivity lib = tapMedia();
        // The progress view hides once the listing has arrived; the extra 100 ms lets the rows lay
        // out.
        host.runUntil(() -> lib.findViewById(R.id.progress).getVisibility() == View.GONE, 30000);
        host.run(100);
        return lib;
    }

    private static RecyclerView grid(MediaLibActivity lib) {
        return lib.findViewById(R.id.recyclerView);
    }

    /**
     * Only attached children count: rows the RecyclerView has laid out, not every adapter item.
     */
    private static List<View> rows(MediaLibActivity lib) {
        RecyclerView grid = grid(lib);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(grid.getChildAt(i));
        return rows;
    }

    private static List<View> items(MediaLibActivity lib) {
        List<View> items = new ArrayList<>();
        // Items carry a check view and header rows do not, which is how the two are told apart.
        for (View r : rows(lib)) if (r.findViewById(R.id.iv_check) != null) items.add(r);
        return items;
    }

    /** The grid as shown: header dates, and each item's time, size and duration. */
    private static List<String> shown(MediaLibActivity lib) {
        List<String> seen = new ArrayList<>();
        for (View r : rows(lib)) {
            // A row with a header view gives its date; any other row gives time, size and duration
            // joined by single spaces, e.g. 09:00:00 65.54 kB 00:00:01.
            seen.add(r.findViewById(R.id.header) != null ? text(r, R.id.header)
                    : text(r, R.id.tv_time) + " " + text(r, R.id.tv_size) + " " + text(r, R.id.tv_duration));
        }
        return seen;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean loadingShown(MediaLibActivity lib) {
        ViewGroup content = lib.findViewById(android.R.id.content);
        // The popup counts as shown only while it is a direct child of the content frame.
        for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof LoadingPopupView) return true;
        return false;
    }

    /** The window's renderer hands the player's texture view its surface (Robolectric draws no hardware layer). */
    private static void giveSurface(BShitPlayer player) {
        // The player's first child must be its TextureView.
        TextureView texture = (TextureView) player.getChildAt(0);
        // Calls the listener directly with a new SurfaceTexture and a 1280x720 size, as the
        // renderer would once the view is drawn.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1280, 720);
    }

    /** Gives the video a real JPEG thumbnail of 8x6 pixels. */
    private void jpegThumb(String video) throws Exception {
        // Builds the image with java.awt, which the test JVM has, and writes it as JPEG.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // The thumbnail goes into the media folder under the video's name, with .MP4 replaced by
        // .THM.
        javax.imageio.ImageIO.write(img, "jpg", new File(standIn.media, video.replace(".MP4", ".THM")));
    }
}
