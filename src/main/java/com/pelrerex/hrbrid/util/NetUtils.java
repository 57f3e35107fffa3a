/*
 * Reports connectivity and performs every HTTP call of the app on HttpURLConnection. Each request
 * method opens its connection through open, which applies the method, timeouts and header map. It
 * then writes a body through writeBody or a multipart stream, reads the answer with readBody or
 * readAll, and calls disconnect in a finally block. The request methods catch failures and turn
 * them into null, false, a -1 progress or a status code. Downloads go through saveToFile, which
 * writes a .tmp file and renames it, and FileUtil.copyStream does the byte copying and progress
 * reporting.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrerex.hrbrid.common.interfs.IProgressListener;
import com.pelrerex.hrbrid.constant.NetworkState;
import com.pelrerex.hrbrid.topic.bean.rsp.NetworkDataRspData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Network state and HTTP on HttpURLConnection. Timeouts are in seconds; 0 or less means 15 s.
 */
public class NetUtils {

    private static final String TAG = "NetUtils";
    /**
     * Seconds; open multiplies by 1000, giving 15000 ms for both connect and read.
     */
    private static final int DEFAULT_TIMEOUT = 15;

    /**
     * Writes request parameters.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static boolean isNetworkConnected(Context context) {
        // Mobile data and any other connected type count as connected; only DISCONNECT gives
        // false.
        return getNetworkState(context) != NetworkState.DISCONNECT;
    }

    /**
     * NetworkState.DISCONNECT, MOBILE_DATA, or WIFI (any connected network that is not mobile).
     */
    public static byte getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.DISCONNECT;
        }
        // Every connected type other than mobile, e.g. Ethernet, is reported as WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkState.MOBILE_DATA : NetworkState.WIFI;
    }

    /**
     * An unconnected connection to url; the caller sets it up and connects.
     */
    public static HttpURLConnection getConnection(String url, boolean followRedirects) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Applies to this connection only, not the HttpURLConnection-wide default.
        con.setInstanceFollowRedirects(followRedirects);
        return con;
    }

    /**
     * POSTs params form-encoded. Returns the body of a 2xx answer, else null.
     */
    public static String post(String url, Map<String, ?> params, boolean followRedirects) {
        HttpURLConnection con = null;
        try {
            // post lets the caller choose whether redirects are followed; request, uploads and
            // downloads always follow them.
            con = open("POST", url, null, DEFAULT_TIMEOUT, followRedirects);
            writeBody(con, "application/x-www-form-urlencoded", toQuery(params));
            // The body is read only for a 2xx answer, so an error body from the server is never
            // returned here.
            return isOk(con.getResponseCode()) ? readBody(con) : null;
        } catch (Exception e) {
            LogUtil.e(TAG, "post " + url + ": " + e);
            return null;
        } finally {
            disconnect(con);
        }
    }

    /**
     * One HTTP request for the H5 page. GET sends a Map param as the query; other methods send param
     * as the body (a String as it is, anything else as JSON) with contentType (default JSON).
     * Never null: status 0 for a 2xx answer, -2 on a timeout, -3 otherwise; code, body and headers
     * are set whenever the server answered.
     */
    public static NetworkDataRspData request(String method, String url, String contentType, Object param,
                                             Map<String, ?> header, int timeoutSeconds) {
        NetworkDataRspData rsp = new NetworkDataRspData();
        // A null or empty method means GET, and case is normalised, e.g. "post" becomes "POST".
        String m = TextUtils.isEmpty(method) ? "GET" : method.toUpperCase(Locale.ROOT);
        HttpURLConnection con = null;
        try {
            String target = url;
            // For GET only a non-empty Map is used, and any other param is ignored; e.g. url
            // "a?x=1" with {y: 2} becomes "a?x=1&y=2".
            if ("GET".equals(m) && param instanceof Map && !((Map<?, ?>) param).isEmpty()) {
                target = url + (url.contains("?") ? "&" : "?") + toQuery((Map<?, ?>) param);
            }
            con = open(m, target, header, timeoutSeconds, true);
            // A null param sends no body and sets no Content-Type.
            if (!"GET".equals(m) && param != null) {
                writeBody(con, TextUtils.isEmpty(contentType) ? "application/json; charset=utf-8" : contentType,
                        param instanceof String ? (String) param : GSON.toJson(param));
            }
            // getResponseCode sends the request and waits; a timeout here or while reading lands
            // in the SocketTimeoutException branch.
            int code = con.getResponseCode();
            rsp.setCode(code);
            // readBody switches to the error stream for 4xx and 5xx, so failure bodies still reach
            // the page.
            rsp.setBody(readBody(con));
            rsp.setHeaders(headersOf(con));
            rsp.setSuccessful(isOk(code));
            // A non-2xx code, e.g. 404, gives status -3 while keeping code 404 and its body; a
            // transport failure leaves code 0 and no body.
            rsp.setStatus(isOk(code) ? 0 : -3);
        } catch (SocketTimeoutException e) {
            LogUtil.e(TAG, "request " + url + " timed out");
            rsp.setStatus(-2);
        } catch (Exception e) {
            LogUtil.e(TAG, "request " + url + ": " + e);
            rsp.setStatus(-3);
        } finally {
            disconnect(con);
        }
        return rsp;
    }

    /**
     * Uploads file as the multipart/form-data part "file" (of type contentType) after one text part
     * per param entry. Reports 0..100 to l; returns the body of a 2xx answer, else null.
     */
    public static Object uploadFile(String url, File file, Map<String, ?> header, Map<String, ?> param,
                                    String contentType, int timeoutSeconds, IProgressListener l) {
        String boundary = "----FormBoundary" + System.currentTimeMillis();
        HttpURLConnection con = null;
        // The file is opened before any connection, so a missing file fails at once and returns
        // null.
        try (InputStream in = new FileInputStream(file)) {
            StringBuilder head = new StringBuilder();
            if (param != null) {
                for (Map.Entry<String, ?> e : param.entrySet()) {
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                            .append(e.getValue() == null ? "" : text(e.getValue())).append("\r\n");
                }
            }
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: ").append(TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType)
                    .append("\r\n\r\n");
            // Head and tail are turned into bytes up front so the exact body length is known
            // before sending.
            byte[] start = head.toString().getBytes(StandardCharsets.UTF_8);
            byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            // Read once; the declared length and the progress total both rely on the file not
            // changing during the upload.
            long size = file.length();

            con = open("POST", url, header, timeoutSeconds, true);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Declares start + file + end, e.g. 200 + 10000 + 40 = 10240 bytes, and streams
            // without buffering the whole body; the bytes written must add up to this.
            con.setFixedLengthStreamingMode(start.length + size + end.length);
            // 0 is reported here, copyStream reports 1 to 99 while the file part is sent, and 100
            // only after a 2xx answer is read.
            progress(l, 0);
            try (OutputStream out = con.getOutputStream()) {
                out.write(start);
                FileUtil.copyStream(in, out, size, l);
                out.write(end);
            }
            // A non-2xx answer returns null without reporting 100.
            if (!isOk(con.getResponseCode())) {
                return null;
            }
            String body = readBody(con);
            progress(l, 100);
            return body;
        } catch (Exception e) {
            LogUtil.e(TAG, "uploadFile " + url + ": " + e);
            return null;
        } finally {
            disconnect(con);
        }
    }

    /**
     * Uploads a log archive; same contract as uploadFile.
     */
    public static Object uploadLog(String url, File file, Map<String, ?> header, Map<String, ?> param,
                                   String contentType, int timeoutSeconds, IProgressListener l) {
        return uploadFile(url, file, header, param, contentType, timeoutSeconds, l);
    }

    /**
     * GETs url and returns the body of a 2xx answer, else null.
     */
    public static byte[] downloadFile(String url) {
        HttpURLConnection con = null;
        try {
            con = open("GET", url, null, DEFAULT_TIMEOUT, true);
            if (!isOk(con.getResponseCode())) {
                return null;
            }
            try (InputStream in = con.getInputStream()) {
                // The whole body is held in memory, as the update check in CheckUpdateUtil
                // expects.
                return readAll(in);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "downloadFile " + url + ": " + e);
            return null;
        } finally {
            disconnect(con);
        }
    }

    /**
     * Downloads url to dirPath/fileName (creating dirPath). Reports 0..100 to l, where 100 means the
     * file is complete, or -1 on failure.
     */
    public static void downloadMusicFile(String url, String fileName, String dirPath, IProgressListener l) {
        // saveToFile reports 0 to 99; the final 100 or -1 is added here once the outcome is known.
        boolean ok = saveToFile(url, new File(dirPath, fileName), l);
        progress(l, ok ? 100 : -1);
    }

    /**
     * Downloads url into a temporary file next to dest and renames it to dest when complete, so dest
     * never holds a partial file. Reports 0..99 to l (if not null). Never throws.
     */
    static boolean saveToFile(String url, File dest, IProgressListener l) {
        // e.g. dest song.mp3 is downloaded as song.mp3.tmp.
        File tmp = new File(dest.getPath() + ".tmp");
        HttpURLConnection con = null;
        try {
            File dir = dest.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            con = open("GET", url, null, DEFAULT_TIMEOUT, true);
            if (!isOk(con.getResponseCode())) {
                // The connection keeps the response code, so asking again does not resend the
                // request.
                LogUtil.e(TAG, "download " + url + ": HTTP " + con.getResponseCode());
                return false;
            }
            progress(l, 0);
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                // getContentLength is -1 when the server sends no length, and copyStream then
                // reports nothing between 0 and the caller's final value.
                FileUtil.copyStream(in, out, con.getContentLength(), l);
            }
            // Deleting dest first lets renameTo replace an existing file.
            dest.delete();
            return tmp.renameTo(dest);
        } catch (Exception e) {
            LogUtil.e(TAG, "download " + url + ": " + e);
            return false;
        } finally {
            // After a successful rename tmp no longer exists, so this only removes what a failed
            // or partial download left.
            tmp.delete();
            disconnect(con);
        }
    }

    private static HttpURLConnection open(String method, String url, Map<String, ?> header, int timeoutSeconds,
                                          boolean followRedirects) throws IOException {
        HttpURLConnection con = getConnection(url, followRedirects);
        con.setRequestMethod(method);
        // A non-positive timeout, e.g. 0 or -5, becomes 15 s; 30 becomes 30000 ms for both connect
        // and read.
        int ms = (timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT) * 1000;
        con.setConnectTimeout(ms);
        con.setReadTimeout(ms);
        if (header != null) {
            for (Map.Entry<String, ?> e : header.entrySet()) {
                // Entries with a null key or value are skipped; non-string values are sent as JSON
                // text.
                if (e.getKey() != null && e.getValue() != null) {
                    con.setRequestProperty(e.getKey(), text(e.getValue()));
                }
            }
        }
        return con;
    }

    private static void writeBody(HttpURLConnection con, String contentType, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        // Fixed-length mode needs the byte count, not the character count, e.g. "é" is 2 UTF-8
        // bytes.
        con.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = con.getOutputStream()) {
            out.write(data);
        }
    }

    /** The body of the answer, from the error stream for codes of 400 and more. */
    private static String readBody(HttpURLConnection con) throws IOException {
        // getInputStream throws for codes of 400 and more, so the error stream is read there; it
        // can be null when there is no body, giving "".
        InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            return new String(readAll(s), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copyStream(in, out, -1, null);
        return out.toByteArray();
    }

    private static Map<String, String> headersOf(HttpURLConnection con) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
            // The status line comes back under a null key and is skipped; repeated headers are
            // joined, e.g. two Set-Cookie values become "a, b".
            if (e.getKey() != null) {
                headers.put(e.getKey(), TextUtils.join(", ", e.getValue()));
            }
        }
        return headers;
    }

    /**
     * Keys and values are URL-encoded as UTF-8, e.g. {name: "a b", tags: [1,2]} gives
     * name=a+b&tags=%5B1%2C2%5D; a null value gives "key=".
     */
    private static String toQuery(Map<?, ?> params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(text(e.getValue()), "UTF-8"));
            }
        }
        return query.toString();
    }

    /** A parameter value as text: a String as it is, anything else as JSON. */
    private static String text(Object value) {
        // The shared GSON has HTML escaping off, so characters such as < and = stay as they are
        // instead of becoming unicode escapes.
        return value instanceof String ? (String) value : GSON.toJson(value);
    }

    private static boolean isOk(int code) {
        // Only 2xx counts; a 3xx answer that is not followed counts as a failure.
        return code >= 200 && code < 300;
    }

    private static void progress(IProgressListener l, int progress) {
        if (l != null) {
            l.onProgressChanged(progress);
        }
    }

    private static void disconnect(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();
        }
    }
}
