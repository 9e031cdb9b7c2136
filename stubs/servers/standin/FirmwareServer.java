/*
 * Stand-in for the firmware server: a small working replacement, JDK only, for tests and manual runs.
 *
 *   java stubs/servers/standin/FirmwareServer.java <firmwareDir> [port]
 *
 * Listens on 127.0.0.1, port 8090 by default (the app's GetFirmwarePresenter asks the address in the
 * system property "firmware.server", by default http://127.0.0.1:8090).
 *
 * The folder holds firmware zips named <MODEL>_<VERSION>.zip, e.g. SJCAMSJ8PRO_V1.2.0.zip. The model is
 * the part before the last '_', so a version must not contain '_'. The folder is read on every request,
 * so files can be added or removed while the server runs.
 *
 *   GET /firmware?model=<MODEL>  -> 200 {"firmware_model":..,"firmware_version":..,"download_url":..,"hash":..}
 *                                   for the newest zip of that model (hash: lower-case hex MD5 of the file),
 *                                   or 404 {"error":..} when the folder has none.
 *                                   Newest is chosen the way the app compares versions: lower-cased, one
 *                                   leading "v" dropped, then plain string order.
 *   GET /files/<file name>       -> the zip itself (a "Range: bytes=N-" request gets 206 from byte N).
 *
 * download_url is built from the request's Host header, so it points back at this server as the
 * client reached it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class FirmwareServer {
    public static final int DEFAULT_PORT = 8090;

    private final File dir;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    public FirmwareServer(File dir, int port) {
        this.dir = dir;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/servers/standin/FirmwareServer.java <firmwareDir> [port]");
            System.exit(2);
        }
        File dir = new File(args[0]);
        if (!dir.isDirectory()) {
            System.err.println("not a folder: " + dir);
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        FirmwareServer s = new FirmwareServer(dir, port);
        s.start();
        System.out.println("firmware server on http://127.0.0.1:" + s.getPort() + " serving " + dir.getAbsolutePath());
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/firmware", this::handleInfo);
        server.createContext("/files/", this::handleFile);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The bound port (useful when constructed with port 0); -1 when not started. */
    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    private void handleInfo(HttpExchange ex) throws IOException {
        try {
            if (!"/firmware".equals(ex.getRequestURI().getPath())) {
                sendJson(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            String model = queryParam(ex.getRequestURI().getRawQuery(), "model");
            if (model == null || model.isEmpty()) {
                sendJson(ex, 400, "{\"error\":\"model missing\"}");
                return;
            }
            File best = null;
            String bestVersion = null;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (!f.isFile() || !name.toLowerCase().endsWith(".zip")) {
                        continue;
                    }
                    String base = name.substring(0, name.length() - 4);
                    int us = base.lastIndexOf('_');
                    if (us <= 0 || us == base.length() - 1) {
                        continue;
                    }
                    if (!base.substring(0, us).equals(model)) {
                        continue;
                    }
                    String version = base.substring(us + 1);
                    if (best == null || normalize(version).compareTo(normalize(bestVersion)) > 0) {
                        best = f;
                        bestVersion = version;
                    }
                }
            }
            if (best == null) {
                sendJson(ex, 404, "{\"error\":" + quote("no firmware for model " + model) + "}");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = "127.0.0.1:" + getPort();
            }
            String url = new URI("http", host, "/files/" + best.getName(), null, null).toASCIIString();
            String json = "{\"firmware_model\":" + quote(model)
                    + ",\"firmware_version\":" + quote(bestVersion)
                    + ",\"download_url\":" + quote(url)
                    + ",\"hash\":" + quote(md5(best)) + "}";
            sendJson(ex, 200, json);
        } catch (Exception e) {
            sendJson(ex, 500, "{\"error\":" + quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            File f = new File(dir, name);
            if (name.isEmpty() || name.contains("/") || name.contains("\\") || !f.isFile()) {
                sendJson(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            long length = f.length();
            long start = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.trim().toLowerCase().startsWith("bytes=")) {
                String spec = range.trim().substring(6);
                int dash = spec.indexOf('-');
                try {
                    start = Long.parseLong(dash >= 0 ? spec.substring(0, dash).trim() : spec.trim());
                } catch (NumberFormatException e) {
                    start = 0;
                }
                if (start < 0 || start >= length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            if (start > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
                ex.sendResponseHeaders(206, head ? -1 : length - start);
            } else {
                ex.sendResponseHeaders(200, head ? -1 : length);
            }
            if (head) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[64 * 1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            if (k.equals(key)) {
                return eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    /** The app's version order: lower case, one leading "v" dropped, then plain string comparison. */
    private static String normalize(String version) {
        String v = version.toLowerCase();
        return v.startsWith("v") ? v.substring(1) : v;
    }

    static String md5(File f) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(f.toPath())) {
            byte[] buf = new byte[64 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
