/*
 * Runs CameraControlActivity under Robolectric against a camera that the StandInCamera rule serves
 * on this machine, each test reaching the screen the way the app does, through open(). Tests act
 * through clicks, raw touch events and slider drags, then check views, popups found among the
 * content view's children, and what the camera received, by message id or by JSON text. AppHost
 * moves the main looper's clock and starts and ends screens. runUntil polls under a real-time
 * limit because the camera's answers come in while the looper runs.
 */
package com.selvitia.camera.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.R;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.core.SJCamManager;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.widget.CameraSettingPopupView;
import com.selvitia.camera.widget.ConnectionBreakView;
import com.selvitia.camera.widget.FormatPopupView;
import com.selvitia.camera.widget.FormatingPopupView;
import com.selvitia.camera.widget.LowBatteryView;
import com.selvitia.camera.widget.LowStorageView;
import com.selvitia.camera.widget.RecordView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.integrate.MediaView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraControlActivityTest {
    /**
     * Made anew for each test: a fresh camera over an empty media folder.
     */
    @Rule
    public StandInCamera standIn = new StandInCamera();

    /**
     * Each test gets its own host, since JUnit builds a new instance per test, so no screen stack
     * carries over.
     */
    private final AppHost host = new AppHost();
    private CameraControlActivity screen;

    /**
     * Lets the main thread run what the last click left queued: ButterKnife re-enables clicks (a
     * static flag) from a posted task, which would otherwise be dropped with this test's looper.
     */
    @After
    public void settle() {
        host.run(50);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void previewAndStatusFollowTheCamera() {
        // Set before connecting so the first status answer already reports 40.
        standIn.camera.setBattery(40);
        open();
        MediaView player = screen.findViewById(R.id.ss_video);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, screen.findViewById(R.id.pb_loading).getVisibility());
        TextView battery = screen.findViewById(R.id.tv_battery);
        TextView storage = screen.findViewById(R.id.tv_storage);
        host.runUntil(() -> "40%".equals(battery.getText().toString()) && storage.length() > 0, 15000);
        // 40 lies in the 26 to 50 band that the band test checks.
        assertEquals(R.mipmap.battery_50, iconOf(R.id.iv_battery));
        // 2^35 / 2^16 = 524288 s, which is 145 h 38 min 8 s with the seconds dropped.
        assertEquals("145H:38M", storage.getText().toString());   // 32 GiB at 64 KiB a second

        // asked again every 5 s: the charger and a smaller card show at the next answers
        int asked = count(13);
        // Charger on and 5400 s of card left (1 h 30 min); both show only after later periodic
        // answers.
        standIn.camera.setAdapter(true);
        setFreeSeconds(5400);
        host.runUntil(() -> "1H:30M".equals(storage.getText().toString()), 15000);
        host.runUntil(() -> iconOf(R.id.iv_battery) == R.mipmap.battery_charge, 15000);
        // Both periodic requests have gone out again since the change, which is how the new values
        // arrived.
        assertTrue(count(13) > asked && count(2056) > 1);
        assertEquals(View.GONE, battery.getVisibility());

        // a tap on the preview hides the overlay and the slider, a second one shows them
        player.performClick();
        // performClick runs the listener at once, so no looper run is needed before checking.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_take).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listener).getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_take).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listener).getVisibility());
        assertEquals(View.GONE, battery.getVisibility());   // still on the charger
    }

    @Test
    public void shutterRecordsAndStopsThenTakesPhotosInCaptureMode() {
        open();
        RecordView take = screen.findViewById(R.id.iv_take);
        TextView time = screen.findViewById(R.id.tv_time);
        // The shutter's warnings depend on battery and free time, so both must be known before the
        // first tap.
        waitForStatus();
        host.tap(take);
        // The timer has to count to two seconds, which shows the screen is in its recording state.
        host.runUntil(() -> "00:00:02".equals(time.getText().toString()), 30000);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(take.isRecording());
        assertFalse(screen.findViewById(R.id.iv_setting).isEnabled());
        // The default 80 % battery and about 145 hours of card raise no warning.
        assertNull(popup(LowBatteryView.class));
        assertNull(popup(LowStorageView.class));

        host.tap(take);
        host.runUntil(() -> time.getVisibility() == View.GONE, 15000);
        assertFalse(take.isRecording());
        assertTrue(screen.findViewById(R.id.iv_setting).isEnabled());
        // 513 went out with the start and 514 with the stop.
        assertTrue(standIn.camera.receivedIds().containsAll(Arrays.asList(513, 514)));
        assertEquals(1, standIn.media.list((d, n) -> n.endsWith(".MP4")).length);

        // the camera switched to photos: the same button takes one
        standIn.camera.settings().put("camera_mode", "normal_capture");
        // The stored mode and the notice agree, whichever one the app goes by.
        standIn.camera.notice("normal_capture", null);
        host.runUntil(() -> SJCamManager.getCamera().getCameraMode() == SJCamera.CamMode.CAPTURE, 15000);
        assertTrue(screen.findViewById(R.id.iv_setting).isEnabled());   // the camera is idle again after the change
        host.tap(take);
        host.runUntil(() -> standIn.media.list((d, n) -> n.endsWith(".JPG")).length == 1, 15000);
        assertEquals(1, count(769));
    }

    @Test
    public void zoomButtonsZoomWhileHeldAndDisableAtTheEnds() {
        open();
        View in = screen.findViewById(R.id.iv_zoom_in);
        View out = screen.findViewById(R.id.iv_zoom_out);
        // press and release are separate touch events, so the 100 ms run between them is a held
        // button.
        press(in);
        host.run(100);
        release(in);
        host.runUntil(() -> zoomParams().size() >= 2, 15000);
        // Holding sends zoom_in once, not repeatedly, and letting go sends zoom_cancel.
        assertEquals(Arrays.asList("zoom_in", "zoom_cancel"), zoomParams());

        press(out);
        // A press with no run in between still sends both messages, in order.
        release(out);
        host.runUntil(() -> zoomParams().size() >= 4, 15000);
        assertEquals(Arrays.asList("zoom_out", "zoom_cancel"), zoomParams().subList(2, 4));
        // back at no zoom: the camera says zooming out is over
        host.runUntil(() -> !out.isEnabled(), 15000);
        assertTrue(out.isSelected());
        assertTrue(in.isEnabled());

        // The same end, reached on the zoom-in side and reported by the camera.
        standIn.camera.notice("zoomin_disable", null);
        host.runUntil(() -> !in.isEnabled(), 15000);
        // Messages sent before this point are left out of the check below.
        int sent = zoomParams().size();
        press(in);
        release(in);
        // Waits until anything the press could have sent has reached the camera.
        flush();
        assertTrue(zoomParams().subList(sent, zoomParams().size()).stream().noneMatch("zoom_in"::equals));
    }

    @Test
    public void evSliderSetsTheCameraAndFollowsItsNotice() {
        open();
        IndicatorSeekBar slider = screen.findViewById(R.id.listener);
        TextView tip = screen.findViewById(R.id.text);
        waitForStatus();
        assertEquals(2, slider.getProgress());          // camera EV "2", the middle of 0..4
        // Tick 3 sends EV 1, since the camera's value is 4 minus the tick.
        drag(slider, 3);
        host.runUntil(() -> "1".equals(standIn.camera.setting("EV")), 15000);
        host.runUntil(() -> "EV: 1".equals(tip.getText().toString()), 15000);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(screen.<MediaView>findViewById(R.id.ss_video).isPlaying());
        assertEquals("80%", screen.<TextView>findViewById(R.id.tv_battery).getText().toString());   // the answer is no battery level

        // A camera notice of EV 4 moves the slider to tick 0 by the same mapping.
        standIn.camera.notice("EV", "4");
        host.runUntil(() -> slider.getProgress() == 0, 15000);
        flush();
        assertEquals(1, count("\"type\":\"EV\""));     // the camera's own change is not sent back
    }

    @Test
    public void settingsDrawerSwitchesLowLightAndSystemTypeAndFormatsTheCard() throws Exception {
        // A file on the card gives the format something to remove.
        standIn.addVideo("2024_0101_120000_001.MP4", 4096);
        open();
        host.tap(screen.findViewById(R.id.iv_setting));
        CameraSettingPopupView drawer = popup(CameraSettingPopupView.class);
        assertNotNull(drawer);
        drawer.findViewById(R.id.model_switch).performClick();
        host.runUntil(() -> "enable".equals(standIn.camera.setting("low_light")), 15000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low_light).getVisibility());
        assertNull(popup(CameraSettingPopupView.class));

        // The drawer is reopened from tv_setting and reached through the reference kept above.
        host.tap(screen.findViewById(R.id.tv_setting));
        drawer.findViewById(R.id.style_switch).performClick();
        host.runUntil(() -> "PAL".equals(standIn.camera.setting("system_type")), 15000);

        host.tap(screen.findViewById(R.id.iv_setting));
        drawer.findViewById(R.id.tv_format).performClick();
        FormatPopupView confirm = popup(FormatPopupView.class);
        assertNotNull(confirm);
        // Tapping format only asks; id 4 is not sent before confirming.
        assertFalse(standIn.camera.receivedIds().contains(4));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // The progress popup shows at once, before any answer, and goes away when the camera
        // answers.
        assertNotNull(popup(FormatingPopupView.class));
        host.runUntil(() -> popup(FormatingPopupView.class) == null, 15000);
        assertTrue(standIn.camera.receivedIds().contains(4));
        // Both the video and its thumbnail are gone.
        assertEquals(0, standIn.media.list().length);
    }

    @Test
    public void lostConnectionShowsPopupWhoseButtonClosesTheScreen() {
        open();
        // Closing the camera's client connections is what loses the link.
        standIn.camera.dropClients();
        host.runUntil(() -> popup(ConnectionBreakView.class) != null, 15000);
        popup(ConnectionBreakView.class).findViewById(R.id.btn_confirm).performClick();
        host.run(100);
        assertTrue(screen.isDestroyed());
        // The screen beneath is the main screen; the tips screen that opened this one is not in
        // between.
        assertTrue(host.top() instanceof XMainActivity);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void openedWithNoCameraClosesAtOnce() {
        // Started directly, with no camera connected, the screen finishes within its own start.
        CameraControlActivity alone = host.start(CameraControlActivity.class);
        assertTrue(alone.isFinishing());
        host.run(50);
        assertTrue(alone.isDestroyed());
    }

    @Test
    public void batteryIconAndWarningColourFollowTheLevelBands() {
        open();
        ImageView icon = screen.findViewById(R.id.iv_battery);
        TextView text = screen.findViewById(R.id.tv_battery);
        // Each row checks one edge: 5 is empty, 6 to 25 is a quarter in the warning colour, 26 to
        // 50 half, 51 to 95 three quarters, 96 full. The last two rows go back down to show that
        // the result depends on the level alone.
        int[][] bands = {   // level, icon, warning
                {5, R.mipmap.battery_empty, 1}, {6, R.mipmap.battery_25, 1}, {25, R.mipmap.battery_25, 1},
                {26, R.mipmap.battery_50, 0}, {50, R.mipmap.battery_50, 0}, {51, R.mipmap.battery_75, 0},
                {80, R.mipmap.battery_75, 0}, {95, R.mipmap.battery_75, 0}, {96, R.mipmap.battery_full, 0},
                {40, R.mipmap.battery_50, 0}, {90, R.mipmap.battery_75, 0}};
        for (int[] band : bands) {
            // Called directly on the screen, so each row is checked without waiting for the
            // camera.
            screen.onCameraBatteryChange("battery", band[0]);
            String at = "level " + band[0];
            assertEquals(at, band[1], iconOf(R.id.iv_battery));
            assertEquals(at, band[2] == 1, icon.isSelected());
            assertEquals(at, band[2] == 1, text.isSelected());
            assertEquals(at, band[0] + "%", text.getText().toString());
            assertEquals(at, View.VISIBLE, text.getVisibility());
        }
        // The adapter event overrides the level: charge icon and no percentage.
        screen.onCameraBatteryChange("adapter", 100);
        assertEquals(R.mipmap.battery_charge, iconOf(R.id.iv_battery));
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void shutterWarnsAtHalfBatteryAndUnderAnHourOfCardButRecordsAnyway() {
        standIn.camera.setBattery(51);
        // 3600 s is exactly one hour, the edge at which no storage warning is given.
        setFreeSeconds(3600);
        open();
        RecordView take = screen.findViewById(R.id.iv_take);
        TextView battery = screen.findViewById(R.id.tv_battery);
        TextView storage = screen.findViewById(R.id.tv_storage);
        host.runUntil(() -> "51%".equals(battery.getText().toString()) && "1H:0M".equals(storage.getText().toString()), 15000);
        // At one hour the storage text is not yet in the warning colour.
        assertFalse(storage.isSelected());
        host.tap(take);
        assertNull(popup(LowBatteryView.class));
        assertNull(popup(LowStorageView.class));
        host.tap(take);
        // Waits for the stop to arrive and the video to be written, so the next round starts idle.
        host.runUntil(() -> Collections.frequency(standIn.camera.receivedIds(), 514) == 1
                && standIn.media.list((d, n) -> n.endsWith(".MP4")).length == 1, 15000);

        standIn.camera.setBattery(50);
        // 1799 s shows as 0H:29M, with the leftover 59 s dropped, and is under an hour.
        setFreeSeconds(1799);
        host.runUntil(() -> "50%".equals(battery.getText().toString()) && "0H:29M".equals(storage.getText().toString()), 15000);
        assertTrue(storage.isSelected());                  // under half an hour shows in the warning colour
        host.tap(take);
        LowBatteryView lowBattery = popup(LowBatteryView.class);
        LowStorageView lowStorage = popup(LowStorageView.class);
        assertNotNull(lowBattery);
        assertNotNull(lowStorage);
        assertTrue(take.isRecording());
        host.runUntil(() -> Collections.frequency(standIn.camera.receivedIds(), 513) == 2, 15000);
        lowBattery.findViewById(R.id.btn_confirm).performClick();
        lowStorage.findViewById(R.id.btn_confirm).performClick();
        assertNull(popup(LowBatteryView.class));
        assertNull(popup(LowStorageView.class));
    }

    @Test
    public void evSliderRunsOppositeToTheEvList() {
        standIn.camera.settings().put("EV", "1");
        open();
        IndicatorSeekBar slider = screen.findViewById(R.id.listener);
        assertEquals(3, slider.getProgress());             // list index 1 of 0..4, counted from the other end
        drag(slider, 3);                                    // the same position: nothing to send
        drag(slider, 4);
        host.runUntil(() -> "0".equals(standIn.camera.setting("EV")), 15000);
        drag(slider, 0);
        host.runUntil(() -> "4".equals(standIn.camera.setting("EV")), 15000);
        // Two drags changed the value, so there are two EV messages; the drag to tick 3 and the
        // open sent none.
        assertEquals(2, count("\"type\":\"EV\""));
    }

    @Test
    public void lostConnectionWhileAnotherScreenIsOnTopShowsOnReturn() {
        open();
        // The question button opens the tips screen on top of this one.
        host.tap(screen.findViewById(R.id.iv_question));
        Activity tips = host.top();
        assertTrue(tips instanceof ShowConnectedTipActivity);
        standIn.camera.dropClients();
        host.runUntil(() -> !((MediaView) screen.findViewById(R.id.ss_video)).isPlaying(), 15000);
        assertNull(popup(ConnectionBreakView.class));
        tips.onBackPressed();
        // Lets the host end the tips screen and resume this one, which only then shows the popup.
        host.run(100);
        assertTrue(host.top() == screen);
        assertNotNull(popup(ConnectionBreakView.class));
    }

    // ------------------------------------------------------------------ helpers

    /** Connects and opens the control screen from the connected-tips screen, as the app does; waits for the preview. */
    private void open() {
        // Ends on the tips screen that follows a connection.
        standIn.connect(host);
        host.tap(host.top().findViewById(R.id.btn_connection));
        host.runUntil(() -> host.top() instanceof CameraControlActivity, 15000);
        screen = (CameraControlActivity) host.top();
        MediaView player = screen.findViewById(R.id.ss_video);
        // Returns only once the preview plays, so every test starts with live video.
        host.runUntil(player::isPlaying, 15000);
    }

    /** Waits for the next periodic battery request to reach the camera, so everything sent before it has arrived too. */
    private void flush() {
        // A 13 count taken now must rise, so at least one full request cycle completes.
        int asked = count(13);
        host.runUntil(() -> count(13) > asked, 30000);
    }

    private void waitForStatus() {
        TextView battery = screen.findViewById(R.id.tv_battery);
        TextView storage = screen.findViewById(R.id.tv_storage);
        // Both texts being filled means the first battery and storage answers have been shown.
        host.runUntil(() -> battery.length() > 0 && storage.length() > 0, 15000);
    }

    private <T extends View> T popup(Class<T> type) {
        return popup(screen, type);
    }

    /**
     * Finds popups among the direct children of the content view, returning the first one of the
     * type, or null.
     */
    static <T extends View> T popup(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    private int iconOf(int id) {
        ImageView v = screen.findViewById(id);
        // The resource id the shown drawable was created from, for comparison with R.mipmap ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private int count(int msgId) {
        return Collections.frequency(standIn.camera.receivedIds(), msgId);
    }

    /**
     * Counts received messages that contain the text, each message at most once.
     */
    private int count(String jsonPart) {
        int n = 0;
        for (String json : standIn.camera.received()) if (json.contains(jsonPart)) n++;
        return n;
    }

    private List<String> zoomParams() {
        List<String> params = new java.util.ArrayList<>();
        for (String json : standIn.camera.received()) {
            if (json.contains("\"msg_id\":2054")) {
                // Keeps only the param value; a message whose param is not lower-case letters and
                // underscores stays whole, since replaceAll changes nothing when the pattern does
                // not match.
                params.add(json.replaceAll(".*\"param\":\"([a-z_]+)\".*", "$1"));
            }
        }
        return params;
    }

    /** Makes the card hold a (sparse) filler file so that the given seconds of recording are left. */
    private void setFreeSeconds(long seconds) {
        File filler = new File(standIn.media, "FILLER.BIN");
        long others = 0;
        // Files already on the card, such as recorded videos, are counted so the filler still
        // leaves exactly the wanted space.
        for (File f : standIn.media.listFiles()) if (!f.equals(filler)) others += f.length();
        long card = 32L << 30, perSecond = 64 * 1024;
        try (RandomAccessFile raf = new RandomAccessFile(filler, "rw")) {
            // Free space is seconds × 64 KiB plus half a second; e.g. 3600 leaves 235,962,368
            // bytes, which is 3600.5 s.
            raf.setLength(card - others - seconds * perSecond - perSecond / 2);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void press(View v) {
        // A finger down at (1, 1) inside the view, with no matching up.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static void release(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Drags the slider's thumb to the given tick (of 5) with a finger. */
    private static void drag(IndicatorSeekBar slider, int tick) {
        // The thumb's travel is the width less 7 dp at each end.
        float pad = 7 * slider.getResources().getDisplayMetrics().density;
        // Ticks 0 to 4 are spread evenly over that travel; e.g. at width 1000 and density 1, tick
        // 3 is at 7 + 3 × 986 / 4 = 746.5.
        float x = pad + tick * (slider.getWidth() - 2 * pad) / 4f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, so this acts as a tap at the tick.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
