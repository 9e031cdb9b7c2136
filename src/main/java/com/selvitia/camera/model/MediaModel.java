package com.selvitia.camera.model;

import android.text.TextUtils;

import com.selvitia.camera.utils.SJCamTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One media file on the camera card. Lists sort newest first, by the date and time that
 * setTimeFromName() reads from the file name.
 */
public class MediaModel implements Comparable<MediaModel> {

    private String path;
    private String thumbUrl;
    private String name;
    private String size;
    private String model;
    private int type;
    /**
     * "yyyy-MM-dd", the grid's header text and grouping key. Empty when the name holds no time.
     */
    private String date = "";
    /**
     * "HH:mm:ss", shown on the item.
     */
    private String time = "";
    /**
     * Milliseconds since the epoch, the sort key. 0 when the name holds no time.
     */
    private long timeStamp;
    /**
     * Video length in seconds.
     */
    private int duration;
    private long sj8FileSize;
    private boolean selected;

    public MediaModel() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Videos are told by the name's extension, .mp4 or .mov in any case.
     */
    public boolean isVideo() {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".mp4") || lower.endsWith(".mov");
    }

    /**
     * Reads the recording date and time from the file name. The camera names its files
     * yyyy_MMdd_HHmmss_NNN.MP4, e.g. "2024_0115_103000_001.MP4" gives date "2024-01-15" and time
     * "10:30:00". Separators are ignored: the first 14 digits of the name are read as
     * yyyyMMddHHmmss in the default time zone. A name with fewer digits, or digits that are no
     * valid date, leaves date and time empty and sorts as the oldest.
     */
    public void setTimeFromName() {
        date = "";
        time = "";
        timeStamp = 0;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < name.length() && digits.length() < 14; i++) {
            char c = name.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        if (digits.length() < 14) {
            return;
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        parser.setLenient(false);
        try {
            Date d = parser.parse(digits.toString());
            timeStamp = d.getTime();
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
            time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
        } catch (ParseException e) {
            timeStamp = 0;
        }
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The length as "hh:mm:ss" text, or empty when the camera gave none.
     */
    public String getDuration() {
        return duration > 0 ? SJCamTools.formatTime(duration) : "";
    }

    public void setSj8FileSize(long sj8FileSize) {
        this.sj8FileSize = sj8FileSize;
    }

    public long getSj8FileSize() {
        return sj8FileSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Newest first; files of the same second are ordered by name, higher first.
     */
    @Override
    public int compareTo(MediaModel o) {
        int c = Long.compare(o.timeStamp, timeStamp);
        if (c != 0) {
            return c;
        }
        String a = name == null ? "" : name;
        String b = o.name == null ? "" : o.name;
        return b.compareTo(a);
    }
}
