// Stand-in for the app's backend server: a small local HTTP server (JDK com.sun.net.httpserver) that
// answers the update check from the packages in its folder, serves that folder's files, stores
// uploads and echoes any other request as JSON.
package com.pelrerex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final String CHECK_UPDATE_PATH = "/pro/version/apph5version/get";
    private static final Pattern APP = Pattern.compile("app-(\\d+)\\.apk");
    private static final Pattern H5 = Pattern.compile("H5-(\\d+)\\.zip");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File folder;

    private BackendServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        return new BackendServer(port, folder);
    }

    /** Arguments: [port (default 8080)] [folder (default .)]. */
    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "."));
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.port() + " serving " + s.folder.getAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals(CHECK_UPDATE_PATH)) {
                send(ex, 200, checkUpdate(ex));
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                File file = new File(folder, path.substring("/files/".length()));
                if (file.getParentFile().equals(folder) && file.isFile()) {
                    send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                } else {
                    send(ex, 404, status(-1, "not found"));
                }
            } else if (path.equals("/upload") && ex.getRequestMethod().equals("POST")) {
                byte[] data = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                Files.write(Files.createTempFile(folder.toPath(), "upload-", ".bin"), data);
                Map<String, Object> rsp = status(0, "ok");
                rsp.put("size", data.length);
                send(ex, 200, rsp);
            } else {
                Map<String, Object> echo = new LinkedHashMap<>();
                echo.put("method", ex.getRequestMethod());
                echo.put("path", path);
                echo.put("query", ex.getRequestURI().getRawQuery());
                Map<String, String> headers = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                    headers.put(h.getKey(), String.join(",", h.getValue()));
                }
                echo.put("headers", headers);
                echo.put("body", new String(body, StandardCharsets.UTF_8));
                send(ex, 200, echo);
            }
        } finally {
            ex.close();
        }
    }

    /** The newest app-<code>.apk and H5-<version>.zip in the folder, with their URLs on this server. */
    private Map<String, Object> checkUpdate(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/files/";
        String[] names = folder.list();
        String app = null, h5 = null;
        long code = 0, module = 0;
        for (String name : names == null ? new String[0] : names) {
            Matcher m = APP.matcher(name);
            if (m.matches() && Long.parseLong(m.group(1)) > code) {
                code = Long.parseLong(m.group(1));
                app = name;
            }
            m = H5.matcher(name);
            if (m.matches() && Long.parseLong(m.group(1)) > module) {
                module = Long.parseLong(m.group(1));
                h5 = name;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("newVerCode", code);
        // versionCode 10007 is version 1.0.7
        data.put("newVerName", app == null ? null : code / 10000 + "." + code / 100 % 100 + "." + code % 100);
        // An optional app-<code>.json beside the package gives its updateInfo and updateType.
        File notesFile = new File(folder, "app-" + code + ".json");
        JsonObject notes = new JsonObject();
        if (app != null && notesFile.isFile()) {
            notes = JsonParser.parseString(Files.readString(notesFile.toPath())).getAsJsonObject();
        }
        data.put("updateInfo", notes.get("updateInfo"));
        data.put("updateType", app == null ? 0 : notes.has("updateType") ? notes.get("updateType") : 1);
        data.put("fileUrl", app == null ? null : base + app);
        data.put("newModuleVer", module);
        data.put("newModuleUrl", h5 == null ? null : base + h5);
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("status", 0);
        rsp.put("data", data);
        return rsp;
    }

    /** The uploaded bytes: the first file part of a multipart body (else its first part), or the raw body. */
    private static byte[] upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/")) {
            return body;
        }
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String first = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, end).contains("filename=")) {
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            first = first == null ? content : first;
        }
        return first == null ? body : first.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, Object> status(int status, String msg) {
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("status", status);
        rsp.put("msg", msg);
        return rsp;
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
