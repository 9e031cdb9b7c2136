/*
 * Exercises AmbProtocol on its own and AmbaCamera's media listing against the camera served by the
 * StandInCamera rule. The tests cover splitting a text stream into JSON responses, delivering
 * commands queued before a session, ending a listing, and the timeout when no reply comes. One
 * listener routes successes into replies and failures into the errors counter. A fresh protocol is
 * made before each test and released after it.
 */
package com.selvitia.camera.amba;

import android.os.Looper;

import com.selvitia.camera.AppHost;
import com.selvitia.camera.StandInCamera;
import com.selvitia.camera.core.SJCamResponse;
import com.selvitia.camera.core.SJCamera;
import com.selvitia.camera.core.callback.SJCamResponseListener;
import com.selvitia.camera.model.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmbProtocolTest {
    @Rule
    public StandInCamera standIn = new StandInCamera();
    private AmbProtocol protocol;
    /**
     * JUnit makes a new instance for each test, so replies and errors start empty and at zero
     * every time.
     */
    private final List<SJCamResponse> replies = new ArrayList<>();
    private int errors;

    private final SJCamResponseListener<SJCamResponse> listener = new SJCamResponseListener<SJCamResponse>() {
        @Override
        public void onResponseSuccess(SJCamResponse response) {
            replies.add(response);
        }

        @Override
        public void onResponseError() {
            errors++;
        }
    };

    @Before
    public void create() {
        protocol = new AmbProtocol();
    }

    @After
    public void release() {
        protocol.release();
    }

    @Test
    public void fragmentedAndGluedMessagesAreEachParsedOnce() {
        List<SJCamResponse> all = new ArrayList<>();
        protocol.setResponseCallback(all::add);
        // The first object is split over three reads and must give one response, only once its
        // closing brace arrives. The fourth read holds two objects back to back and must give two,
        // three in all.
        protocol.onReadData("{\"rval\":0,\"msg_id\":13,");
        protocol.onReadData("\"type\":\"battery\",");
        protocol.onReadData("\"param\":80}");
        protocol.onReadData("{\"msg_id\":7,\"type\":\"adapter\"}{\"msg_id\":7,\"type\":\"sd_info\",\"param\":\"9\"}");
        assertEquals(3, all.size());
        assertEquals(13, all.get(0).getCmd());
        // param keeps the JSON value's kind: 80 compares as a number here, while "9" below
        // compares as a string.
        assertEquals(80, all.get(0).getParam());
        assertEquals("adapter", all.get(1).getValue());
        assertEquals("9", all.get(2).getParam());
    }

    @Test
    public void commandsSentBeforeTheSessionGoOutOnceItStarts() {
        // Both commands go out right after construction, before any session exists, and must still
        // be delivered once it starts.
        protocol.sendCommand(13, listener);
        protocol.sendCommand(515, listener);
        // After both replies, 500 ms more gives any repeated send time to show up in the received
        // ids.
        new AppHost().runUntil(() -> replies.size() == 2, 15000);
        new AppHost().run(500);
        List<Integer> ids = standIn.camera.receivedIds();
        // A frequency of exactly 1 proves neither queued command was sent twice.
        assertEquals(1, Collections.frequency(ids, 13));
        assertEquals(1, Collections.frequency(ids, 515));
        assertTrue(replies.get(0).isSuccess() && replies.get(1).isSuccess());
        assertEquals(2, replies.size());
    }

    @Test
    public void listingEndsOnceTheCameraSentEveryEntryPhotosAndEmptyFilesIncluded() throws Exception {
        // Three entries: a 4096-byte video, an empty video, and a photo written straight into the
        // media folder. Only one entry is expected in the list, yet the listing must still end
        // after the camera has sent all three.
        standIn.addVideo("2024_0115_103000_001.MP4", 4096);
        standIn.addVideo("2024_0115_103100_002.MP4", 0);
        Files.write(new File(standIn.media, "2024_0115_103200_003.JPG").toPath(), new byte[4096]);
        AmbaCamera camera = new AmbaCamera();
        List<List<MediaModel>> lists = new ArrayList<>();
        camera.getMediaList(SJCamera.MediaType.VIDEO, new SJCamResponseListener<List<MediaModel>>() {
            @Override public void onResponseSuccess(List<MediaModel> list) { lists.add(new ArrayList<>(list)); }
            @Override public void onResponseError() { errors++; }
        });
        new AppHost().runUntil(() -> !lists.isEmpty(), 15000);
        new AppHost().run(500);
        camera.release();
        assertEquals(1, lists.get(0).size());
        // Id 2049 must reach the camera exactly once, so the listing is not asked for again.
        assertEquals(1, Collections.frequency(standIn.camera.receivedIds(), 2049));
    }

    @Test
    public void replyThatNeverComesEndsInError() {
        // With the camera stopped no reply ever comes. No error has fired by 14 s of main looper
        // time, and exactly one has by 16 s, so the timeout falls in between and fires once.
        standIn.camera.stop();
        protocol.sendCommand(13, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(0, errors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, errors);
        assertTrue(replies.isEmpty());
    }
}
