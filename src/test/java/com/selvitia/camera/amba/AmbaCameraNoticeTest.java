package com.selvitia.camera.amba;

import android.os.Bundle;
import android.os.Looper;

import com.selvitia.camera.core.callback.OnCameraListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the camera's notices and replies become the control screen's events. A camera that has not
 * connected reads as AMBA7 (the capture state machine is on).
 */
@RunWith(RobolectricTestRunner.class)
public class AmbaCameraNoticeTest {
    /**
     * events holds event codes and negated battery levels in arrival order. extras gets an entry
     * only from onCameraEvent, so its indexes match events only when no battery change came in
     * between.
     */
    private AmbaCamera camera;
    private final List<Integer> events = new ArrayList<>();
    private final List<Bundle> extras = new ArrayList<>();
    private final List<String> times = new ArrayList<>();

    @Before
    public void setUp() {
        camera = new AmbaCamera();
        camera.setCameraListener(new OnCameraListener() {
            // Negating keeps a level such as 42 apart from positive event codes such as 28 in the
            // same list.
            @Override public void onCameraBatteryChange(String batteryType, int level) { events.add(-level); }
            @Override public void onCameraResolutionChange() { }
            @Override public void onCameraModeChange() { }
            @Override public void onCameraLostConnection() { }
            @Override public void onCameraRecordTime(String time) { times.add(time); }
            @Override public void onCameraEvent(int event, Bundle b) {
                events.add(event);
                extras.add(b);
            }
        });
    }

    @After
    public void tearDown() {
        camera.release();
    }

    /**
     * Builds an AmbaCamResponse from raw JSON and hands it to the camera as if it had arrived.
     */
    private void receive(String json) {
        camera.onResponseCallback(new AmbaCamResponse(json));
    }

    @Test
    public void amba7CaptureRunsFromStartThroughViewfinderStopToThePhotoReply() {
        // start_photo_capture alone emits nothing; the vf_stop after it does, and marks the camera
        // as recording.
        receive("{\"msg_id\":7,\"type\":\"start_photo_capture\"}");
        assertTrue(events.isEmpty());
        receive("{\"msg_id\":7,\"type\":\"vf_stop\"}");
        assertEquals(List.of(7, 9), events);                 // capture started, preview refreshed
        assertTrue(camera.isRecording());

        events.clear();
        receive("{\"rval\":0,\"msg_id\":769}");             // a reply without the photo: not the end yet
        assertFalse(events.contains(8));
        assertTrue(camera.isRecording());
        // Only the reply that carries the photo path ends the capture: 8 then 9, and recording is
        // cleared.
        receive("{\"rval\":0,\"msg_id\":769,\"param\":\"/tmp/fuse_d/DCIM/100MEDIA/A.JPG\"}");
        assertEquals(List.of(8, 9), events);
        assertFalse(camera.isRecording());

        events.clear();
        receive("{\"msg_id\":7,\"type\":\"vf_stop\"}");    // back at rest: a lone viewfinder stop means nothing
        // At rest, a photo reply with a path is ignored as well.
        receive("{\"rval\":0,\"msg_id\":769,\"param\":\"/tmp/fuse_d/DCIM/100MEDIA/B.JPG\"}");
        assertTrue(events.isEmpty());
    }

    @Test
    public void amba7PhotoTakenNoticeEndsACaptureBeforeTheViewfinderStops() {
        // The photo_taken notice with a path ends the capture before vf_stop arrives. That vf_stop
        // then finds the camera at rest, so neither start nor end is ever reported.
        receive("{\"msg_id\":7,\"type\":\"start_photo_capture\"}");
        receive("{\"msg_id\":7,\"type\":\"photo_taken\"}");   // without a path: still capturing
        receive("{\"msg_id\":7,\"type\":\"photo_taken\",\"param\":\"/tmp/fuse_d/DCIM/100MEDIA/A.JPG\"}");
        receive("{\"msg_id\":7,\"type\":\"vf_stop\"}");
        assertTrue(events.isEmpty());
        assertFalse(camera.isRecording());
    }

    @Test
    public void recordNoticesStartAndStopTheCountingTimer() {
        // The record start emits 1 then 9. During 2500 ms the timer ticks three times, and its
        // first tick already reads 00:00:01.
        receive("{\"msg_id\":7,\"type\":\"start_normal_record\"}");
        assertEquals(List.of(1, 9), events);
        assertTrue(camera.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(List.of("00:00:01", "00:00:02", "00:00:03"), times);

        // The stop emits 2 then 9. Another 3000 ms adds no tick, so the timer has ended.
        receive("{\"msg_id\":7,\"type\":\"video_record_complete\"}");   // the AMBA7 name of the stop
        assertEquals(List.of(1, 9, 2, 9), events);
        assertFalse(camera.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, times.size());
    }

    @Test
    public void recordRestartNoticeBeforeAnyRecordingCountsFromZero() {
        // Unlike a normal record start, this notice with no earlier recording starts counting at
        // 00:00:00, so 1500 ms gives 00:00:00 and 00:00:01.
        receive("{\"msg_id\":7,\"type\":\"video_over_start_time\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(List.of("00:00:00", "00:00:01"), times);
    }

    @Test
    public void sdInfoReportsFreeRecordingTimeOnlyWhenTheCardIsKnown() {
        // Worked case: 3599 free out of 7198 total is half, so event 30 carries freeTime 3599 and
        // percentage "50%".
        receive("{\"msg_id\":7,\"type\":\"sd_info\",\"sd_free\":3599,\"sd_total\":7198}");
        assertEquals(List.of(30), events);
        assertEquals(3599, extras.get(0).getInt("freeTime"));
        assertEquals("50%", extras.get(0).getString("percentage"));

        events.clear();
        // A free time of zero, or a missing total, yields no event.
        receive("{\"msg_id\":7,\"type\":\"sd_info\",\"sd_free\":0,\"sd_total\":7198}");
        receive("{\"msg_id\":7,\"type\":\"sd_info\",\"sd_free\":3599}");
        assertTrue(events.isEmpty());
    }

    @Test
    public void onlyBatteryRepliesChangeTheBatteryAndSetRepliesOfSwitchesBecomeNotices() {
        // A battery reply reaches onCameraBatteryChange: level 42 is recorded as -42.
        receive("{\"rval\":0,\"msg_id\":13,\"type\":\"battery\",\"param\":42}");
        assertEquals(List.of(-42), events);

        events.clear();
        // Set replies for EV and Volume are dropped, while low_light becomes event 28 with the
        // reply's param in its bundle.
        receive("{\"rval\":0,\"msg_id\":2,\"type\":\"EV\",\"param\":\"3\"}");
        receive("{\"rval\":0,\"msg_id\":2,\"type\":\"Volume\",\"param\":\"8\"}");
        assertTrue(events.isEmpty());
        receive("{\"rval\":0,\"msg_id\":2,\"type\":\"low_light\",\"param\":\"enable\"}");
        assertEquals(List.of(28), events);
        assertEquals("enable", extras.get(0).getString("param"));
    }
}
