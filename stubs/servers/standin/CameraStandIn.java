/*
 * Stand-in for the Wi-Fi action camera (a device, not a library): a plain program that plays the
 * camera's side of the app's protocols, so the app's tests can run against it in-process, or a person
 * can run it alone:
 *
 *     java stubs/servers/standin/CameraStandIn.java <mediaDir> [bindHost]     (bindHost 127.0.0.1)
 *
 * It serves three ports, as the app names them:
 *  - 7878: JSON control. Messages are bare JSON objects, not newline-delimited; each reply carries
 *    rval (0 ok, negative on error) and the msg_id of the request; notices are msg_id 7 with a type.
 *  - 80: HTTP/1.1 GET/HEAD of the media folder under /DCIM/DCIM/100MEDIA/, /DCIM/100MEDIA/ and
 *    /SD/AMBA/ (a bare folder URL gives an HTML listing), 404 for anything else.
 *  - 8787: data. The app connects here; file reads (1285, 1025) push the file's bytes down the newest
 *    data connection, and a firmware upload (1286) reads the bytes the app writes into it.
 *  - 554: the live preview's RTSP port; it only accepts the connection (no video is made).
 * Every answer is worked out from its state: the media folder (files, sizes, free space of a fixed
 * 32 GiB card), the settings map, recording/photo/zoom/battery state and the session token.
 * The protocol was read off the app's own code (amba/AmbaCamera.java, AmbProtocol.java, medialib/...).
 * Only the JDK is used; the small JSON reader/writer at the bottom is enough for these messages.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

public class CameraStandIn {
    public static final int CONTROL_PORT = 7878, HTTP_PORT = 80, DATA_PORT = 8787, RTSP_PORT = 554;
    /** The camera path of the media folder, as the app builds it for deletes and file reads. */
    static final String CAMERA_DIR = "/tmp/SD0/DCIM/100MEDIA/";
    static final long CARD_BYTES = 32L << 30;
    /** Bytes a recorded second of video takes; also how a listed video's duration is worked out. */
    static final int BYTES_PER_SECOND = 64 * 1024;
    static final int PAGE = 10, MAX_ZOOM = 10;
    static final String[] MEDIA_PREFIXES = {"/DCIM/DCIM/100MEDIA/", "/DCIM/100MEDIA/", "/SD/AMBA/"};

    private final File mediaDir;
    private final String bindHost;
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
    private final List<Thread> acceptors = new CopyOnWriteArrayList<>();
    private final List<Socket> controls = new CopyOnWriteArrayList<>();
    private final LinkedBlockingDeque<Socket> dataConns = new LinkedBlockingDeque<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<String>> options = new HashMap<>();
    private final Map<Integer, Integer> refusals = new ConcurrentHashMap<>();
    private volatile Socket current;
    private volatile Socket lastData;   // the app closes it when done; closed here at the next transfer
    private volatile boolean running;
    private int nextToken;

    private volatile int battery = 80;
    private volatile boolean adapter;
    private volatile String firmwareVersion = "1.0.0";
    private long recordStart;          // 0 when not recording
    private boolean timelapsePhoto;    // a timelapse photo run is going
    private boolean playback;          // between 2051 and 2052
    private int zoom;
    private int listCursor;
    private int fileNumber;
    private String wifiSsid = "", wifiPassword = "";
    private boolean fwVerified;

    public CameraStandIn(File mediaDir) { this(mediaDir, "127.0.0.1"); }

    public CameraStandIn(File mediaDir, String bindHost) {
        this.mediaDir = mediaDir;
        this.bindHost = bindHost;
        resetSettings();
    }

    // ---------------------------------------------------------------- API for tests

    public synchronized void start() throws IOException {
        if (running) return;
        mediaDir.mkdirs();
        running = true;
        try {
            listen(CONTROL_PORT, this::serveControl);
            listen(HTTP_PORT, this::serveHttp);
            listen(DATA_PORT, s -> dataConns.offerLast(s));
            listen(RTSP_PORT, CameraStandIn::closeQuietly); // the live preview: accepts the stream's connection only
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Closes every socket and frees the ports at once. */
    public synchronized void stop() {
        running = false;
        for (ServerSocket s : servers) closeQuietly(s);
        servers.clear();
        // a listening port is freed only when the thread blocked in accept() has returned
        for (Thread t : acceptors) {
            try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        acceptors.clear();
        dropClients();
        Socket d;
        while ((d = dataConns.poll()) != null) closeQuietly(d);
        closeQuietly(lastData);
    }

    /** Closes the control connections, as when the camera goes out of range. */
    public void dropClients() {
        for (Socket s : controls) closeQuietly(s);
        controls.clear();
        current = null;
    }

    public boolean hasClient() { Socket s = current; return s != null && !s.isClosed(); }

    /** Sends a msg_id 7 notice to the connected client; param may be null, a String, a number, a List or a Map. */
    public void notice(String type, Object param) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg_id", 7);
        m.put("type", type);
        if (param != null) m.put("param", param);
        send(current, m);
    }

    public void setBattery(int level) { battery = level; }

    /** True: on the charger, so msg 13 answers type "adapter" (the app then takes the level as full). */
    public void setAdapter(boolean onAdapter) { adapter = onAdapter; }

    public void setFirmwareVersion(String version) { firmwareVersion = version; }

    /** From now on requests with this msg_id are answered with this (negative) rval, as a busy camera does. */
    public void refuse(int msgId, int rval) { refusals.put(msgId, rval); }

    public String setting(String name) { return settings.get(name); }

    /** The live settings map; a key put here becomes a setting the app can read and set. */
    public Map<String, String> settings() { return settings; }

    /** Every JSON object received on 7878, raw, in order. */
    public List<String> received() { synchronized (received) { return new ArrayList<>(received); } }

    /** The msg_ids of received(), in order. */
    public List<Integer> receivedIds() {
        List<Integer> ids = new ArrayList<>();
        for (String s : received()) {
            try {
                ids.add(intOf(((Map<?, ?>) Json.parse(s)).get("msg_id"), -1));
            } catch (RuntimeException e) {
                ids.add(-1);
            }
        }
        return ids;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java CameraStandIn.java <mediaDir> [bindHost]");
            System.exit(2);
        }
        CameraStandIn cam = new CameraStandIn(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.1");
        cam.start();
        Runtime.getRuntime().addShutdownHook(new Thread(cam::stop));
        System.out.println("camera stand-in on " + cam.bindHost + ": control " + CONTROL_PORT + ", http " + HTTP_PORT
                + ", data " + DATA_PORT + ", media " + cam.mediaDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- sockets

    private interface Handler {
        void handle(Socket s) throws IOException;
    }

    private void listen(int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bindHost, port), 16);
        servers.add(server);
        acceptors.add(background("accept-" + port, () -> {
            while (running && !server.isClosed()) {
                try {
                    Socket s = server.accept();
                    background(String.valueOf(port), () -> {
                        try {
                            handler.handle(s);
                        } catch (IOException e) {
                            closeQuietly(s);
                        }
                    });
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }));
    }

    private static void closeQuietly(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException ignored) { }
    }

    private void send(Socket s, Map<String, Object> message) {
        if (s == null || s.isClosed()) return;
        byte[] bytes = Json.write(message).getBytes(StandardCharsets.UTF_8);
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                closeQuietly(s);
            }
        }
    }

    /** Reads bare JSON objects by counting braces outside strings; a new connection is a new session. */
    private void serveControl(Socket s) throws IOException {
        synchronized (this) {           // under stop()'s lock: a connection accepted as it stops is not served
            if (!running) {
                closeQuietly(s);
                return;
            }
            for (Socket old : controls) closeQuietly(old);   // one client at a time: the newest wins
            controls.clear();
            controls.add(s);
            current = s;
            // the app's media mode and listing end with its connection
            listCursor = 0;
            playback = false;
        }
        int[] token = {0};
        Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        boolean inString = false, escape = false;
        char[] buf = new char[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) {
                    char c = buf[i];
                    if (depth == 0 && c != '{') continue;
                    sb.append(c);
                    if (inString) {
                        if (escape) escape = false;
                        else if (c == '\\') escape = true;
                        else if (c == '"') inString = false;
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        String json = sb.toString();
                        sb.setLength(0);
                        handle(s, json, token);
                    }
                }
            }
        } finally {
            controls.remove(s);
            if (current == s) current = null;
            closeQuietly(s);
        }
    }

    // ---------------------------------------------------------------- control protocol

    private void reply(Socket s, int msgId, int rval, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rval", rval);
        m.put("msg_id", msgId);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        send(s, m);
    }

    private void handle(Socket s, String json, int[] token) {
        received.add(json);
        Map<?, ?> req;
        try {
            req = (Map<?, ?>) Json.parse(json);
        } catch (RuntimeException e) {
            reply(s, 0, -9);
            return;
        }
        int id = intOf(req.get("msg_id"), 0);
        String type = req.get("type") == null ? null : String.valueOf(req.get("type"));
        Object rawParam = req.get("param");
        String param = rawParam == null ? null : String.valueOf(rawParam);
        if (id == 257) {
            synchronized (this) {
                if (token[0] == 0) token[0] = ++nextToken;
            }
            reply(s, 257, 0, "param", token[0]);
            return;
        }
        if (token[0] == 0 || intOf(req.get("token"), -1) != token[0]) { reply(s, id, -4); return; }
        if (refusals.containsKey(id)) { reply(s, id, refusals.get(id)); return; }
        try {
            synchronized (this) {
                command(s, id, type, param, req, token);
            }
        } catch (RuntimeException e) {
            reply(s, id, -1);
        }
    }

    private void command(Socket s, int id, String type, String param, Map<?, ?> req, int[] token) {
        int freeKb = (int) (freeBytes() / 1024), cardKb = (int) (CARD_BYTES / 1024);
        File f = mediaFile(param);
        switch (id) {
            case 258: token[0] = 0; reply(s, id, 0); break;
            case 11:
                reply(s, id, 0, "brand", "SJCAM", "model", "SJ8 PRO", "chip", "a12", "api_ver", "3.0",
                        "firmwareVersion", firmwareVersion, "media_folder", CAMERA_DIR);
                break;
            case 1:
                if (type == null || !settings.containsKey(type)) reply(s, id, -13, "type", type);
                else reply(s, id, 0, "type", type, "param", settings.get(type));
                break;
            case 3: {   // every setting, one single-key object each
                List<Object> all = new ArrayList<>();
                synchronized (settings) {
                    for (Map.Entry<String, String> e : settings.entrySet()) all.add(Collections.singletonMap(e.getKey(), e.getValue()));
                }
                reply(s, id, 0, "param", all);
                break;
            }
            case 9:     // param echoes the name: the app matches its last request by it
                if (param == null || !settings.containsKey(param)) reply(s, id, -13, "param", param);
                else reply(s, id, 0, "param", param, "permission", "settable", "options",
                        options.getOrDefault(param, Collections.emptyList()));
                break;
            case 2: set(s, type, param); break;
            case 515: reply(s, id, 0, "param", recordSeconds()); break;
            case 13: reply(s, id, 0, "type", adapter ? "adapter" : "battery", "param", battery); break;
            case 5:
                if ("free".equals(type) || "total".equals(type)) reply(s, id, 0, "type", type, "param", "free".equals(type) ? freeKb : cardKb);
                else reply(s, id, -13, "type", type);
                break;
            case 2056: {   // the answer, then the sd_info notice the app reads: recording seconds free / in all
                reply(s, id, 0, "param", freeKb, "sd_free", freeKb, "sd_total", cardKb);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("msg_id", 7);
                info.put("type", "sd_info");
                info.put("sd_free", (int) (freeBytes() / BYTES_PER_SECOND));
                info.put("sd_total", (int) (CARD_BYTES / BYTES_PER_SECOND));
                send(s, info);
                break;
            }
            case 513: startRecord(s); break;
            case 514: stopRecord(s); break;
            case 769: takePhoto(s); break;
            case 2054: zoom(s, param); break;
            case 4:     // format: empties the card
                if (recordStart != 0) { reply(s, id, -21); break; }
                File[] all = mediaDir.listFiles();
                if (all != null) for (File k : all) deleteTree(k);
                listCursor = 0;
                reply(s, id, 0);
                break;
            case 2055:  // Wi-Fi name in type, password in param
                if (type == null || type.isEmpty() || param == null || param.length() < 8 || param.length() > 63) {
                    reply(s, id, -13);
                    break;
                }
                wifiSsid = type;
                wifiPassword = param;
                reply(s, id, 0, "type", wifiSsid);
                break;
            case 12:
                reply(s, id, 0, "param", param);
                if ("cam_off".equals(param)) dropClients();
                break;
            case 1281:  // delete a video or photo and its thumbnail
                if (f == null || !f.isFile()) { reply(s, id, -26, "param", param); break; }
                f.delete();
                if (sibling(f, ".THM") != null) sibling(f, ".THM").delete();
                listCursor = 0;
                reply(s, id, 0, "param", param);
                break;
            case 2049: listPage(s); break;
            case 2051: case 2052:   // leaving media mode ends a listing; entering keeps one the app already began
                playback = id == 2051;
                if (id == 2052) listCursor = 0;
                reply(s, id, 0);
                break;
            case 261: case 1283: reply(s, id, 0, "type", type, "param", param); break;
            case 1025: case 1285:   // get thumbnail / get file: pushed on 8787
                if (f == null || !f.isFile()) { reply(s, id, -26, "param", param); break; }
                reply(s, id, 0, "param", param, "size", f.length());
                background("push", () -> pushFile(f));
                break;
            case 1286: receiveFirmware(s, param, req); break;
            case 8: reply(s, id, fwVerified ? 0 : -14); fwVerified = false; break;
            default: reply(s, id, -23); break;
        }
    }

    // ---------------------------------------------------------------- settings

    private void resetSettings() {
        String[] modes = {"normal_record", "normal_capture", "timelapse_photo", "timelapse_video", "burst_capture",
                "slow_video", "video_capture", "car_mode", "live"};
        String[] res = {"4K UItra (3840X2160) 30FPS", "4K UItra (3840X2160) 25FPS", "2.7K (2720X1520) 60FPS",
                "1080P (1920X1080) 60FPS", "1080P (1920X1080) 30FPS", "720P (1280X720) 120FPS"};
        synchronized (settings) {
            settings.clear();
            def("camera_mode", modes);
            def("low_light", "disable", "enable");
            def("system_type", "NTSC", "PAL");
            def("Resolution", res);
            def("video_resolution", res);
            def("photo_size", "12M (4000X3000)", "8M (3264X2448)", "5M (2592X1944)", "2M (1920X1080)");
            def("tl_video_res", "4K (3840X2160)", "2.7K (2720X1520)", "1080P (1920X1080)");
            def("ISO", "MAX 400", "Auto", "MAX 800", "1600");
            def("EV", "2", "0", "1", "3", "4");
            def("White Balance", "Auto", "Daylight", "Cloudy", "Incandescent", "Fluorescent");
            def("Color Profile", "SJCAM - Vivid", "Natural", "Flat");
            def("Metering Mode", "Center", "Average", "Spot");
            def("Gyro Stabilizer", "Off", "On");
            def("Encoding", "H.264", "H.265");
            def("Volume", "8", "0", "1", "2", "3", "4", "5", "6", "7");
            def("Sharpness", "Standard", "Soft", "Sharp");
            def("Distortion Correction", "Off", "On");
            def("Loop Recording", "Off", "1 Minute", "3 Minutes", "5 Minutes");
            def("File Size", "10 Minutes", "1 Minute", "3 Minutes", "5 Minutes");
            def("Video Quality", "Standard", "Low", "High");
            def("Audio", "On", "Off");
            def("Time Stamp", "Off", "Date", "Date & Time");
            def("Power-On Record", "Off", "On");
            settings.put("camera_clock", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
    }

    /** The first value is the default; the options keep the given order (EV's are sorted by value). */
    private void def(String name, String... values) {
        settings.put(name, values[0]);
        List<String> opts = new ArrayList<>(Arrays.asList(values));
        if (name.equals("EV")) Collections.sort(opts, Comparator.comparingDouble(Double::parseDouble));
        options.put(name, opts);
    }

    private void set(Socket s, String name, String value) {
        if ("Default Setting".equals(name) || "default_setting".equals(name)) {
            String mode = settings.get("camera_mode");
            resetSettings();
            reply(s, 2, 0, "type", name, "param", value);
            if (!Objects.equals(mode, settings.get("camera_mode"))) notice(settings.get("camera_mode"), null);
            return;
        }
        List<String> opts = options.get(name);
        boolean modeChange = "camera_mode".equals(name) && !Objects.equals(value, settings.get(name));
        int rval = name == null || value == null || value.isEmpty() || !settings.containsKey(name)
                || opts != null && !opts.contains(value) ? -13 : modeChange && (recordStart != 0 || timelapsePhoto) ? -21 : 0;
        if (rval == 0) settings.put(name, value);
        if (rval == 0 && modeChange) zoom = 0;
        reply(s, 2, rval, "type", name, "param", value);   // type and value echoed: the app reads both
        if (rval == 0 && modeChange) notice(value, null);  // the mode notice the app follows mode changes by
    }

    // ---------------------------------------------------------------- record, photo, zoom

    private int recordSeconds() { return recordStart == 0 ? 0 : (int) ((System.currentTimeMillis() - recordStart) / 1000); }

    /** The notice suffix of a video mode (start_X / stop_X), or null when the mode does not record. */
    private String recordEvent() {
        String mode = settings.get("camera_mode");
        switch (String.valueOf(mode)) {
            case "normal_record": case "timelapse_video": case "slow_video": case "video_capture": case "car_mode":
                return mode;
            default:
                return null;
        }
    }

    private void startRecord(Socket s) {
        String event = recordEvent();
        if (playback || event == null || recordStart != 0) { reply(s, 513, -14); return; }
        if (freeBytes() < BYTES_PER_SECOND) { reply(s, 513, -17); return; }
        recordStart = System.currentTimeMillis();
        reply(s, 513, 0);
        notice("start_" + event, null);
    }

    private void stopRecord(Socket s) {
        if (recordStart == 0) { reply(s, 514, -14); return; }
        int seconds = Math.max(1, recordSeconds());
        recordStart = 0;
        String name = newName(".MP4");
        File video = new File(mediaDir, name);
        writeBytes(video, seconds * BYTES_PER_SECOND, name);
        writeBytes(sibling(video, ".THM"), 2048, name + ".THM");
        reply(s, 514, 0, "param", CAMERA_DIR + name);
        notice("stop_" + recordEvent(), null);
    }

    private void takePhoto(Socket s) {
        String mode = settings.get("camera_mode");
        if (playback) {
            reply(s, 769, -14);
        } else if ("normal_capture".equals(mode)) {
            reply(s, 769, 0);
            notice("photo_taken", CAMERA_DIR + photo());
        } else if ("burst_capture".equals(mode)) {
            reply(s, 769, 0);
            notice("start_burst_capture", null);
            String last = null;
            for (int i = 0; i < 3; i++) last = photo();
            notice("stop_burst_capture", null);
            notice("photo_taken", CAMERA_DIR + last);
        } else if ("timelapse_photo".equals(mode)) {
            reply(s, 769, 0);
            timelapsePhoto = !timelapsePhoto;
            if (timelapsePhoto) {
                notice("start_timelapse_photo", null);
            } else {
                photo();
                notice("stop_timelapse_photo", null);
            }
        } else if (recordStart != 0) {      // a still while recording
            reply(s, 769, 0);
            notice("photo_taken", CAMERA_DIR + photo());
        } else {
            reply(s, 769, -20);
        }
    }

    private String photo() {
        String name = newName(".JPG");
        writeBytes(new File(mediaDir, name), 4096, name);
        return name;
    }

    private void zoom(Socket s, String how) {
        int step = "zoom_in".equals(how) ? 1 : "zoom_out".equals(how) ? -1 : 0;
        if (step == 0 && !"zoom_cancel".equals(how)) {
            reply(s, 2054, -13);
        } else if (zoom + step < 0 || zoom + step > MAX_ZOOM) {
            reply(s, 2054, -14, "param", zoom);
        } else {
            zoom += step;
            reply(s, 2054, 0, "param", zoom);
            if (step > 0 && zoom == MAX_ZOOM) notice("zoomin_disable", null);
            if (step < 0 && zoom == 0) notice("zoomout_disable", null);
        }
    }

    // ---------------------------------------------------------------- media folder

    private String newName(String ext) {
        String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        String name;
        do {
            name = String.format("%s_%03d%s", stamp, ++fileNumber % 1000, ext);
        } while (new File(mediaDir, name).exists());
        return name;
    }

    /** Writes size bytes made from the seed, so different files have different content and md5. */
    private static void writeBytes(File f, int size, String seed) {
        byte[] pattern = (seed + "\n").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < size; i++) out.write(pattern[i % pattern.length]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    private long usedBytes(File dir) {
        long used = 0;
        File[] all = dir.listFiles();
        if (all != null) for (File f : all) used += f.isDirectory() ? usedBytes(f) : f.length();
        return used;
    }

    private long freeBytes() { return Math.max(0, CARD_BYTES - usedBytes(mediaDir)); }

    /** The media file a camera path names: only its last segment counts. Null for empty or odd names. */
    private File mediaFile(String path) {
        if (path == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.equals("..") || name.equals(".") || name.contains("\\")) return null;
        return new File(mediaDir, name);
    }

    private static File sibling(File f, String ext) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? null : new File(f.getParentFile(), n.substring(0, dot) + ext);
    }

    private List<File> videos() {
        File[] all = mediaDir.listFiles((d, n) -> n.endsWith(".MP4") || n.endsWith(".JPG"));
        List<File> list = new ArrayList<>();
        if (all != null) for (File f : all) if (f.isFile()) list.add(f);
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /**
     * One page per request, PAGE entries from a cursor the camera keeps (the app sends no offset and
     * asks again while it holds fewer than total). The list holds the videos and photos, empty ones too; each entry is
     * "name,thumb flag,time,size,duration". After the last page the cursor starts over.
     */
    private void listPage(Socket s) {
        List<File> all = videos();
        if (listCursor >= all.size()) listCursor = 0;
        int from = listCursor;
        int to = Math.min(all.size(), from + PAGE);
        List<String> page = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        for (File f : all.subList(from, to)) {
            File thm = sibling(f, ".THM");
            page.add(f.getName() + "," + (thm != null && thm.isFile() ? "1" : "") + ","
                    + fmt.format(new Date(f.lastModified())) + "," + f.length() + "," + f.length() / BYTES_PER_SECOND);
        }
        listCursor = to >= all.size() ? 0 : to;
        reply(s, 2049, 0, "total", all.size(), "index", from, "param", page);
    }

    // ---------------------------------------------------------------- data port 8787

    /** The newest data connection (older idle ones are closed), waiting a little for the app to connect. */
    private Socket takeData() {
        try {
            closeQuietly(lastData);
            Socket s = dataConns.pollLast(5, TimeUnit.SECONDS);
            Socket old;
            while ((old = dataConns.poll()) != null) closeQuietly(old);
            return lastData = s;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Pushes the file down the newest data connection, then get_file_complete with count and md5; the app closes it. */
    private void pushFile(File f) {
        Socket data = takeData();
        if (data == null) { notice("get_file_fail", CAMERA_DIR + f.getName()); return; }
        MessageDigest md5 = md5();
        long sent = 0;
        try (InputStream in = new FileInputStream(f)) {
            sent = copy(in, data.getOutputStream(), f.length(), md5);
        } catch (IOException e) {
            closeQuietly(data);
        }
        notice("get_file_complete", done("bytes sent", sent, md5));
    }

    /**
     * 1286 names the file (param), its md5sum and size; the bytes come on the data connection the app
     * opened just before. put_file_complete reports what arrived; msg 8 then succeeds only if it matched.
     */
    private void receiveFirmware(Socket s, String name, Map<?, ?> req) {
        File target = mediaFile(name);
        long size = intOf(req.get("size"), -1);
        String md5sum = String.valueOf(req.get("md5sum"));
        if (target == null || size <= 0) { reply(s, 1286, -13); return; }
        if (size > freeBytes()) { reply(s, 1286, -17); return; }
        fwVerified = false;
        reply(s, 1286, 0, "param", name);
        background("upload", () -> {
            Socket data = takeData();
            if (data == null) { notice("put_file_fail", name); return; }
            MessageDigest md5 = md5();
            long got = 0;
            try (OutputStream out = new FileOutputStream(target)) {
                data.setSoTimeout(30000);
                got = copy(data.getInputStream(), out, size, md5);
            } catch (IOException e) {
                // reported below as what arrived
            }
            closeQuietly(data);
            List<Object> param = done("bytes received", got, md5);
            synchronized (this) {
                fwVerified = got == size && md5sum.equalsIgnoreCase((String) ((Map<?, ?>) param.get(1)).get("md5sum"));
            }
            notice("put_file_complete", param);
        });
    }

    /** Copies up to limit bytes into the digest too; stops quietly at end of stream or on an I/O error. */
    private static long copy(InputStream in, OutputStream out, long limit, MessageDigest md5) {
        long n = 0;
        byte[] buf = new byte[64 * 1024];
        try {
            for (int r; n < limit && (r = in.read(buf, 0, (int) Math.min(buf.length, limit - n))) > 0; n += r) {
                out.write(buf, 0, r);
                md5.update(buf, 0, r);
            }
            out.flush();
        } catch (IOException e) {
            // the count says how far it got
        }
        return n;
    }

    /** The param of get_file_complete / put_file_complete: [{countKey: n}, {"md5sum": lower-case hex}]. */
    private static List<Object> done(String countKey, long n, MessageDigest md5) {
        StringBuilder hex = new StringBuilder();
        for (byte x : md5.digest()) hex.append(String.format("%02x", x & 0xff));
        return Arrays.asList(Collections.singletonMap(countKey, n), Collections.singletonMap("md5sum", hex.toString()));
    }

    private static MessageDigest md5() {
        try { return MessageDigest.getInstance("MD5"); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static Thread background(String name, Runnable r) {
        Thread t = new Thread(r, "standin-" + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---------------------------------------------------------------- HTTP port 80

    /** GET/HEAD of one request per connection: a media file, a folder listing, or 404. */
    private void serveHttp(Socket s) throws IOException {
        try (Socket sock = s) {
            sock.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String[] req = String.valueOf(readLine(in)).split(" ");
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                // no request header changes the answer
            }
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            boolean get = req[0].equals("GET");
            String path = req.length < 2 || !(get || req[0].equals("HEAD")) ? ""
                    : URLDecoder.decode(req[1].split("\\?")[0], "UTF-8");
            String rest = null;
            for (String p : MEDIA_PREFIXES) {
                if (path.startsWith(p)) rest = path.substring(p.length());
                else if ((path + "/").equals(p)) rest = "";
            }
            File f = rest == null || rest.isEmpty() || rest.contains("/") ? null : mediaFile(rest);
            byte[] body = null;
            if ("".equals(rest)) {
                body = listing(path).getBytes(StandardCharsets.UTF_8);
                head(out, "200 OK", "text/html; charset=utf-8", body.length, 0);
            } else if (f != null && f.isFile()) {
                String n = f.getName().toUpperCase(Locale.ROOT);
                head(out, "200 OK", n.endsWith(".MP4") ? "video/mp4" : n.endsWith(".JPG") || n.endsWith(".THM")
                        ? "image/jpeg" : "application/octet-stream", f.length(), f.lastModified());
                if (get) try (InputStream fin = new FileInputStream(f)) {
                    fin.transferTo(out);
                }
            } else {
                body = "Not Found\n".getBytes(StandardCharsets.UTF_8);
                head(out, "404 Not Found", "text/plain", body.length, 0);
            }
            if (get && body != null) out.write(body);
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void head(OutputStream out, String status, String type, long length, long modified) throws IOException {
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
        String h = "HTTP/1.1 " + status + "\r\nDate: " + rfc.format(new Date()) + "\r\n"
                + (modified > 0 ? "Last-Modified: " + rfc.format(new Date(modified)) + "\r\n" : "")
                + "Content-Type: " + type + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A folder page: one link per file, its size split into number and unit (the form the app's AMBA_MEDIA_PARSER reads). */
    private String listing(String base) {
        StringBuilder sb = new StringBuilder("<html><body><h1>" + base + "</h1>\n");
        File[] all = mediaDir.listFiles(File::isFile);
        if (all != null) {
            Arrays.sort(all, Comparator.comparing(File::getName));
            for (File f : all) {
                double kb = f.length() / 1024.0;
                sb.append(String.format(Locale.US, "<a class=\"link\" href=\"%1$s\">%1$s</a> <span class=\"size\">%2$.1f"
                        + "</span><span class=\"unit\">%3$s</span><br>%n", f.getName(), kb >= 1024 ? kb / 1024 : kb, kb >= 1024 ? "MB" : "KB"));
            }
        }
        return sb.append("</body></html>\n").toString();
    }

    // ---------------------------------------------------------------- JSON

    static int intOf(Object o, int fallback) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return Integer.parseInt(String.valueOf(o).trim()); } catch (NumberFormatException e) { return fallback; }
    }

    /** Just enough JSON: objects (kept in order), arrays, strings, numbers, booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }
        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            if (j.peek() != 0) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v instanceof Map || v instanceof Collection) {
                boolean map = v instanceof Map, first = true;
                sb.append(map ? '{' : '[');
                for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    if (map) {
                        write(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                        sb.append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(sb, o);
                }
                sb.append(map ? '}' : ']');
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }

        /** The next non-blank character, not consumed; 0 at the end. */
        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        /** After an element: true if another follows, false at the closing bracket. */
        private boolean more(char close) {
            char c = peek();
            i++;
            if (c == ',' || c == close) return c == ',';
            throw new IllegalArgumentException("expected , or " + close + " at " + (i - 1));
        }

        private Object value() {
            char c = peek();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                if (peek() == close) i++;
                else do {
                    if (c == '[') {
                        l.add(value());
                        continue;
                    }
                    if (peek() != '"') throw new IllegalArgumentException("key expected at " + i);
                    String k = string();
                    if (peek() != ':') throw new IllegalArgumentException(": expected at " + i);
                    i++;
                    m.put(k, value());
                } while (more(close));
                return c == '{' ? m : l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("value expected at " + start);
            if (!num.matches("-?\\d+")) return Double.parseDouble(num);
            long l = Long.parseLong(num);
            return l == (int) l ? (Object) (int) l : (Object) l;
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            for (i++; ; ) {
                char c = s.charAt(i++);     // runs off the end (and throws) on an unterminated string
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                if (e == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "nrtbf".indexOf(e);
                    sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);   // else \" \\ \/
                }
            }
        }
    }
}
