/*
 * Robolectric tests that act as the H5 page through PageDriver against a local BackendServer. They
 * check page logging and log upload, network status and HTTP requests, file upload, download,
 * existence and move, refusal of paths outside a folder, zip extraction and the time-zone value.
 * Before each test a fresh backend is started in a temporary folder, its address is written into
 * WebUrlConfig.SERVER_HOST, and a page is opened and subscribed to all response and post topics;
 * after each test the server is stopped. Answers are read with PageDriver.call, asynchronous posts
 * such as progress or network changes are polled by awaitPost, and the bytes the backend stored
 * are read back by uploaded().
 */
package com.pelrerex.hrbrid;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrerex.backend.BackendServer;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.HotUpdateZipUtils;
import com.pelrerex.hrbrid.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkFilesTest {
    /**
     * TemporaryFolder gives each test a new root that is deleted afterwards, so backend uploads,
     * served files and zip files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private String host;
    private PageDriver page;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() then reports. The backend
        // keeps its files in the "backend" subfolder; uploaded() reads from it and the download
        // test writes the file it serves there.
        server = BackendServer.start(0, folder.newFolder("backend"));
        // One chained assignment sets both the static SERVER_HOST read by app code and the test's
        // own base URL, so both point at this run's port. The static field outlives the test, so
        // every test reassigns it here.
        host = WebUrlConfig.SERVER_HOST = "http://127.0.0.1:" + server.port();
        // External storage is reported as mounted before the page opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = PageDriver.open();
        // The wildcard subscriptions route every answer and every post to the page recording.
        // Without them, call() and awaitPost would find nothing, because PageBridgeTest shows that
        // answers on unsubscribed topics never reach the page.
        page.subscribe("response/*");
        page.subscribe("post/*");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads the top-level status of a received payload. 0 means success, and the tests below
     * expect negative codes such as -2, -3, -4 and -5 for failures.
     */
    private static int status(JsonObject p) {
        return p.get("status").getAsInt();
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so queued app work can post,
     * then scans every received payload oldest first and returns the first whose topic matches and
     * whose integer data[key] equals value. It sleeps 20 ms between rounds. Because the scan
     * covers all earlier payloads, a matching post from before the call also counts. fail throws,
     * so the null return is never reached.
     */
    private JsonObject awaitPost(String topic, String key, int value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            page.idle();
            for (JsonObject p : PageDriver.received()) {
                if (p.get("topic").getAsString().equals(topic) && p.getAsJsonObject("data").get(key).getAsInt() == value) {
                    return p;
                }
            }
        }
        fail("no " + topic + " with " + key + "=" + value + " in " + PageDriver.received());
        return null;
    }

    private byte[] uploaded() throws Exception {
        // Exactly one file whose name starts with "upload-" is expected, so a test can use this
        // helper after only one upload to the backend.
        File[] files = new File(folder.getRoot(), "backend").listFiles((d, n) -> n.startsWith("upload-"));
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    private void setNetwork(NetworkInfo info) {
        // Replaces the active network on the shadow ConnectivityManager. Passing null leaves the
        // app with no active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** J12: page logs are kept only while enabled, then zipped, uploaded and removed. */
    @Test
    public void pageLogsAreKeptWhileEnabledThenUploaded() throws Exception {
        // The shadow public external storage directory is set to the fourth ancestor of BASE_DIR
        // (for a BASE_DIR of /a/b/c/d/e, that is /a).
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(BinatoneConfig.BASE_DIR).getParent().getParent().getParent().getParent());
        File log = new File(BinatoneConfig.BASE_DIR + "/log/h5Log.txt");
        // Removes any leftover log so the checks below start from a missing file.
        log.delete();
        String entry = "{\"level\":\"info\",\"module\":\"sleep\",\"data\":\"%s\"}";
        // Before logging is enabled, a log request is still answered with status 0, but nothing is
        // written to the file.
        assertEquals(0, status(page.call("request/data/log", String.format(entry, "dropped"))));
        assertFalse(log.exists());
        // Only the request is sent here, without waiting for its answer. request() already idles
        // the main looper, so the setting is in effect before the next log call.
        page.request("request/data/logConfig", "{\"levels\":\"true\"}");
        page.call("request/data/log", String.format(entry, "kept"));
        // An entry is written in the form "[level] module: data", built from the JSON fields of
        // the log request.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("[info] sleep: kept"));

        // uploadLog must answer with status 0 at both the top level and inside data. The file sent
        // to the backend is a zip whose first entry is h5Log.txt, and both the text log and the
        // temporary zip are removed afterwards.
        JsonObject rsp = page.call("request/network/uploadLog", "{\"url\":\"" + host + "/upload\",\"header\":{\"S-userId\":\"u1\"},\"timeout\":5}");
        assertEquals(0, status(rsp));
        assertEquals(0, rsp.getAsJsonObject("data").get("status").getAsInt());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploaded()));
        assertEquals("h5Log.txt", zip.getNextEntry().getName());
        String sent = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(sent.contains("kept") && !sent.contains("dropped"));
        assertFalse(log.exists());
        assertFalse(new File(BinatoneConfig.BASE_DIR + "/log/h5Log.zip").exists());
    }

    /** J13: network status and its change, an HTTP request for the page, a file upload with progress. */
    @Test
    public void networkStatusRequestAndUpload() throws Exception {
        // Status 1 is what the app reports under Robolectric's default network. After switching to
        // a connected Wi-Fi network, the page is expected to receive a post with status 2.
        assertEquals(1, page.call("request/network/status", "{}").getAsJsonObject("data").get("status").getAsInt());
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is sent after the network change, and awaitPost then waits
        // for the app's statusChanged post.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitPost("post/network/statusChanged", "status", 2);

        // The echo endpoint answers with the method, headers and body it received as a JSON string
        // in data.body, and data.code holds the HTTP status. The header is read back under the key
        // "X-token", and param arrives as the JSON body {"a":1}.
        JsonObject rsp = page.call("request/network/data", "{\"method\":\"POST\",\"url\":\"" + host
                + "/echo\",\"header\":{\"X-Token\":\"t1\"},\"param\":{\"a\":1},\"timeout\":5}");
        assertEquals(0, status(rsp));
        assertEquals(200, rsp.getAsJsonObject("data").get("code").getAsInt());
        JsonObject echo = JsonParser.parseString(rsp.getAsJsonObject("data").get("body").getAsString()).getAsJsonObject();
        assertEquals("POST", echo.get("method").getAsString());
        assertEquals("t1", echo.getAsJsonObject("headers").get("X-token").getAsString());
        assertEquals("{\"a\":1}", echo.get("body").getAsString());

        // updateFile names a folder ("avatar") under custom directory type 2, not a single file.
        // The 20000-byte photo has one non-zero byte at index 7, so a shifted or truncated upload
        // fails the byte comparison.
        File dir = new File(FileUtil.getCustomDir(2), "avatar");
        dir.mkdirs();
        byte[] photo = new byte[20000];
        photo[7] = 42;
        Files.write(new File(dir, "me.jpg").toPath(), photo);
        rsp = page.call("request/network/updateFile", "{\"url\":\"" + host + "/upload\",\"filePathType\":2,\"filePath\":\"avatar\",\"timeout\":5}");
        assertEquals(0, status(rsp));
        assertEquals(0, rsp.getAsJsonObject("data").get("status").getAsInt());
        // The request is answered at once, and progress arrives later as posts, so this waits for
        // the one reporting 100 before reading the uploaded bytes.
        awaitPost("post/network/progress/uploadFile", "progress", 100);
        assertArrayEquals(photo, uploaded());
    }

    /** Rule: request/network/data answers -2 on a timeout, -5 for a non-HTTP URL, -4 without network. */
    @Test
    public void networkDataErrors() throws Exception {
        // The ServerSocket binds to loopback with a backlog of 1 and never accepts or answers, so
        // the request reaches it but gets no reply. The 1-second timeout then yields -2.
        // Try-with-resources closes the socket after the check.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals(-2, status(page.call("request/network/data", "{\"url\":\"http://127.0.0.1:" + silent.getLocalPort() + "/\",\"timeout\":1}")));
        }
        // Any scheme other than HTTP, such as ftp, is refused with -5.
        assertEquals(-5, status(page.call("request/network/data", "{\"url\":\"ftp://127.0.0.1/x\"}")));
        // With no active network, -4 is returned even though the backend is reachable.
        setNetwork(null);
        assertEquals(-4, status(page.call("request/network/data", "{\"url\":\"" + host + "/echo\"}")));
    }

    /** J14: a file is downloaded with progress, found, then moved. */
    @Test
    public void fileDownloadExistAndMove() throws Exception {
        // The 30000-byte song, with byte 3 set to 9, is written into the backend folder so that
        // /files/song.mp3 serves it.
        byte[] song = new byte[30000];
        song[3] = 9;
        Files.write(new File(folder.getRoot(), "backend/song.mp3").toPath(), song);
        // The request and its answer are handled separately. The answer has status 0 once the
        // download is accepted, and completion shows as a progress post with progress 100 and
        // status 0.
        String msgID = page.request("request/file/download", "{\"sourceURL\":\"" + host
                + "/files/song.mp3\",\"id\":7,\"destinationPath\":\"music/song.mp3\",\"rootPathType\":1}");
        assertEquals(0, status(page.answer("request/file/download", msgID)));
        assertEquals(0, awaitPost("post/file/download/progress", "progress", 100).getAsJsonObject("data").get("status").getAsInt());
        // The file is stored in the destination's folder under the request id (music/7 under
        // custom directory type 1), not under the name song.mp3.
        File saved = new File(FileUtil.getCustomDirStr(1) + "music/7");
        assertArrayEquals(song, Files.readAllBytes(saved.toPath()));

        // The music/song.mp3 entry with id 7 reports exist 1 even though the file on disk is named
        // 7, which matches the id-based naming above. Entry 8 has no file and reports 0.
        JsonArray exist = page.call("request/file/exist", "{\"data\":[{\"filePath\":\"music/song.mp3\",\"id\":7,\"rootPathType\":1},"
                + "{\"filePath\":\"music/x.mp3\",\"id\":8,\"rootPathType\":1}]}").getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(1, exist.get(0).getAsJsonObject().get("exist").getAsInt());
        assertEquals(0, exist.get(1).getAsJsonObject().get("exist").getAsInt());

        // Moving music/7 from root type 1 to saved/7 under root type 3 removes the source and
        // keeps the bytes unchanged.
        assertEquals(0, status(page.call("request/file/move", "{\"sourceRootPathType\":1,\"sourceFilePath\":\"music/7\","
                + "\"destinationRootPathType\":3,\"destinationFilePath\":\"saved/7\"}")));
        assertFalse(saved.exists());
        assertArrayEquals(song, Files.readAllBytes(new File(FileUtil.getCustomDirStr(3) + "saved/7").toPath()));
    }

    /** Rule: file requests answer -5 without data or with a destination outside its folder, -3 for a source outside it. */
    @Test
    public void fileRequestsRefuseBadPaths() throws Exception {
        // A file in custom directory type 2 serves as the would-be move source for the refusal
        // check.
        Files.write(new File(FileUtil.getCustomDir(2), "x").toPath(), new byte[]{1});
        // exist with no data array gets -5.
        assertEquals(-5, status(page.call("request/file/exist", "{}")));
        // A destinationPath that climbs out of its root with "../" gets -5 before anything is
        // downloaded.
        assertEquals(-5, status(page.call("request/file/download", "{\"sourceURL\":\"" + host
                + "/files/x\",\"id\":1,\"destinationPath\":\"../../../up/x\",\"rootPathType\":1}")));
        // A source path that uses ".." to leave root type 1 gets -3. The check after it confirms
        // the file in directory type 2 was not moved.
        assertEquals(-3, status(page.call("request/file/move", "{\"sourceRootPathType\":1,\"sourceFilePath\":\"../2/x\","
                + "\"destinationRootPathType\":1,\"destinationFilePath\":\"x\"}")));
        assertTrue(new File(FileUtil.getCustomDir(2), "x").exists());
    }

    /** Rule: HotUpdateZipUtils.upZipFile skips entries that would land outside the folder. */
    @Test
    public void upZipFileRefusesEntriesOutsideTheFolder() throws Exception {
        File zip = folder.newFile("h5.zip");
        // Each entry holds its own name as content, so the extracted file's text shows which entry
        // produced it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"code/index.html", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Extraction targets "out" under the temporary root. The "../evil.txt" entry would resolve
        // to the temporary root itself, and the check below confirms nothing was written there.
        HotUpdateZipUtils.upZipFile(zip, new File(folder.getRoot(), "out").getPath());
        assertEquals("code/index.html", new String(Files.readAllBytes(new File(folder.getRoot(), "out/code/index.html").toPath())));
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    /** Rule: TimeUtils.getTimeZone gives hours east of UTC to two decimals. */
    @Test
    public void timeZoneInHours() {
        // The default time zone is JVM-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Kathmandu is UTC+5:45, so 5 + 45/60 = 5.75, and Marquesas is UTC−9:30, so −9.5.
            // Neither zone uses daylight saving time, and both values are exact in binary, which
            // allows a delta of 0.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
            assertEquals(5.75f, TimeUtils.getTimeZone(), 0f);
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
            assertEquals(-9.5f, TimeUtils.getTimeZone(), 0f);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
