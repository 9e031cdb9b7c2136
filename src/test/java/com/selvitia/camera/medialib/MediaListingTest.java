/*
 * Tests two rules of the media library's list. The first is how `AmbaCamera.getFileSJ8Pro` turns
 * one JSON page of the camera's file list into `MediaModel` entries. The second is how
 * `MediaModel`s, once `setTimeFromName` has read the time from their names, sort with
 * `Collections.sort`. Both tests build their input by hand, so no camera connection is involved.
 */
package com.selvitia.camera.medialib;

import com.selvitia.camera.amba.AmbaCamera;
import com.selvitia.camera.model.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the library's list rests on: how a 2049 page is read, and how the videos are ordered. */
@RunWith(RobolectricTestRunner.class)
public class MediaListingTest {

    @Test
    public void pageKeepsNonEmptyMp4EntriesWithTheirThumbSizeAndDuration() {
        // The page starts with a byte-order mark, which the parser must get past before the JSON.
        // Each entry holds, in order: name, thumbnail flag, time as yyyyMMddHHmmss, size in bytes,
        // and duration in seconds.
        String page = "\uFEFF{\"rval\":0,\"msg_id\":2049,\"total\":6,\"index\":0,\"param\":["
                + "\"2024_0115_103000_001.MP4,1,20240115103000,131072,75\","
                + "\"2024_0116_090000_002.MP4,,20240116090000,2048\","
                + "\"2024_0116_090500_003.JPG,1,20240116090500,4096,0\","
                + "\"2024_0116_091000_004.MP4,1,20240116091000,0,0\","
                + "\"2024_0116_091500_005.MP4,1\"]}";
        // Of the five entries, the JPG, the zero-size MP4 and the MP4 with only two fields are
        // dropped, which leaves two.
        List<MediaModel> got = new AmbaCamera().getFileSJ8Pro(page);
        assertEquals(2, got.size());
        MediaModel a = got.get(0), b = got.get(1);
        assertEquals("2024_0115_103000_001.MP4", a.getName());
        // The thumbnail URL is the camera's base URL plus the name with ".MP4" swapped for ".THM".
        assertEquals(AmbaCamera.SJ8_PRO_URL + "2024_0115_103000_001.THM", a.getThumbUrl());
        assertEquals(131072, a.getSj8FileSize());
        // The size is shown in decimal kilobytes: 131072 / 1000 = 131.07, shown as "131 kB".
        assertEquals("131 kB", a.getSize());
        // 75 seconds splits into 0 hours, 1 minute and 15 seconds.
        assertEquals("00:01:15", a.getDuration());
        // 20240115103000 is split into the date 2024-01-15 and the time 10:30:00.
        assertEquals("2024-01-15 10:30:00", a.getDate() + " " + a.getTime());
        assertNull(b.getThumbUrl());                    // no thumbnail flag
        assertEquals("", b.getDuration());              // no duration field
    }

    @Test
    public void pageWithoutIndexTotalOrJsonGivesNothing() {
        AmbaCamera camera = new AmbaCamera();
        String entry = "[\"2024_0115_103000_001.MP4,1,20240115103000,131072,75\"]";
        // Without "index" the page yields an empty list.
        assertTrue(camera.getFileSJ8Pro("{\"rval\":0,\"total\":1,\"param\":" + entry + "}").isEmpty());
        // Without "total" the page yields an empty list as well.
        assertTrue(camera.getFileSJ8Pro("{\"rval\":0,\"index\":0,\"param\":" + entry + "}").isEmpty());
        // A reply with an error rval and no param also yields an empty list.
        assertTrue(camera.getFileSJ8Pro("{\"rval\":-26}").isEmpty());
        assertTrue(camera.getFileSJ8Pro("not json").isEmpty());
        // Null and non-JSON input give an empty list, not null or an exception, so callers can
        // iterate the result straight away.
        assertTrue(camera.getFileSJ8Pro(null).isEmpty());
    }

    @Test
    public void videosSortNewestFirstByTheTimeInTheirName() {
        List<MediaModel> list = new ArrayList<>();
        // The names are given out of order, and they include a clip without a date and one with
        // month 13, so the sort must both order the dated names and place the ones that have no
        // date.
        for (String n : new String[]{"2023_1231_235959_009.MP4", "CLIP0001.MP4", "2024_0116_091500_003.MP4",
                "2024_1301_000000_007.MP4", "2024_0116_091500_004.MP4", "2024_0115_103000_001.MP4"}) {
            MediaModel m = new MediaModel();
            m.setName(n);
            // The time is read from the "YYYY_MMDD_HHMMSS" part of the name; when there is none,
            // or it is not a valid date, the date stays empty.
            m.setTimeFromName();
            list.add(m);
        }
        Collections.sort(list);
        List<String> order = new ArrayList<>();
        // An entry with no date shows as its name plus a trailing space, which is why two expected
        // strings end in " ".
        for (MediaModel m : list) order.add(m.getName() + " " + m.getDate());
        assertEquals(List.of(
                "2024_0116_091500_004.MP4 2024-01-16",      // same second: the higher number first
                "2024_0116_091500_003.MP4 2024-01-16",
                "2024_0115_103000_001.MP4 2024-01-15",
                "2023_1231_235959_009.MP4 2023-12-31",
                "CLIP0001.MP4 ",                            // no time in the name, or none that is a date: last
                "2024_1301_000000_007.MP4 "), order);
    }
}
