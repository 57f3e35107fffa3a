/*
 * Checks the history download, report analysis and storage, and the firmware upgrade path, reusing
 * SleepDeviceTest's page setup and packet helpers. Device-bound tests first connect through
 * SleepDeviceTest.connect, then send a request and read the progress packets the app posts as
 * frames are processed. Two tests reach into TopicManager by reflection to force timing cases,
 * swapping either its static executor or its deviceManager; the executor swap is undone in a
 * finally block. The upgrade-packet test serves a file from a BackendServer rooted in a temporary
 * folder and stops it before the cached read.
 */
package com.pelrerex.hrbrid;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrerex.backend.BackendServer;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.pelrerex.hrbrid.SleepDeviceTest.data;
import static com.pelrerex.hrbrid.SleepDeviceTest.posts;
import static com.pelrerex.hrbrid.SleepDeviceTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SleepHistoryTest {
    /**
     * Two records: the first has frames [1,2] and [3], the second the single frame [-1], so total
     * is 2 and the byte -1 is expected back as 255.
     */
    private static final String DOWNLOAD = "{\"frameType\":3,\"messageType\":9,\"datas\":[{\"startTime\":100,\"finishMode\":1,\"datas\":[[1,2],[3]]},"
            + "{\"startTime\":200,\"finishMode\":2,\"datas\":[[-1]]}]}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PageDriver page;

    @Before
    public void setUp() {
        page = SleepDeviceTest.openPage();
    }

    /**
     * Builds one saveHistoryReport entry; reports of the same user with the same startTime replace
     * each other, and mark tells the versions apart when read back.
     */
    private static String report(int user, int start, int duration, int mark) {
        return "{\"userID\":" + user + ",\"deviceType\":0,\"startTime\":" + start + ",\"duration\":" + duration + ",\"data\":{\"mark\":" + mark + "}}";
    }

    @Test // J8: the history download asks the device frame by frame and posts progress with the results
    public void downloadHistory() {
        assertEquals(0, status(SleepDeviceTest.connect(page)));
        assertEquals(0, status(page.call("request/data/history/download", DOWNLOAD)));
        // Two records give two progress posts with index 0 then 1, and only the last carries every
        // result.
        List<JsonObject> progress = posts(page, "post/data/history/progress", 2);
        JsonObject last = data(progress.get(1));
        // The device echoes each sent frame, so the results match the request except that -1 reads
        // back as 255.
        assertEquals("Z400 2 1 0", last.get("deviceName").getAsString() + " " + last.get("total") + " " + last.get("index") + " " + last.get("status"));
        assertEquals("[{\"startTime\":100,\"finishMode\":1,\"data\":[[1,2],[3]]},{\"startTime\":200,\"finishMode\":2,\"data\":[[255]]}]",
                last.get("datas").toString());
        assertEquals(0, data(progress.get(0)).get("index").getAsInt());
    }

    @Test // rule: a device operation that fails stops the download with progress notices carrying its status
    public void downloadStopsWhenTheDeviceFails() throws Exception {
        assertEquals(0, status(SleepDeviceTest.connect(page)));
        // The app's executor is kept so the finally block can put it back for later tests.
        ExecutorService appExecutor = ReflectionHelpers.getStaticField(TopicManager.class, "mExecutor");
        ExecutorService held = Executors.newSingleThreadExecutor();
        CountDownLatch gate = new CountDownLatch(1);
        // The held executor's only thread blocks on the gate, so the download queued next cannot
        // start until after the disconnect.
        held.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        ReflectionHelpers.setStaticField(TopicManager.class, "mExecutor", held);
        try {
            assertEquals(0, status(page.call("request/data/history/download", DOWNLOAD)));
            // Disconnecting while the download is still queued makes every device operation it
            // attempts fail.
            assertEquals(0, status(page.call("request/ble/disconnect", "{}")));
            gate.countDown();
            held.shutdown();
            // Shutting down after opening the gate lets the queued download run to its end;
            // awaitTermination waits up to ten seconds for that.
            assertTrue(held.awaitTermination(10, TimeUnit.SECONDS));
        } finally {
            ReflectionHelpers.setStaticField(TopicManager.class, "mExecutor", appExecutor);
        }
        List<JsonObject> progress = posts(page, "post/data/history/progress", 2);
        assertEquals(2, progress.size());
        for (JsonObject p : progress) {
            // Both notices carry status -1, index 0 and a datas list holding null for each of the
            // two records.
            assertEquals("-1 0 [null,null]", data(p).get("status") + " " + data(p).get("index") + " " + data(p).get("datas"));
        }
    }

    @Test // rule: a device that answers before the worker waits for it does not stall the download or the upgrade
    public void deviceAnsweringAtOnceDoesNotStall() {
        assertEquals(0, status(SleepDeviceTest.connect(page)));
        // This BleManager answers on another thread and joins it, so the callback has run before
        // deviceOper returns; the download and upgrade must still finish.
        ReflectionHelpers.setField(TopicManager.getInstance(), "deviceManager", new BleManager() {
            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void deviceOper(byte frameType, byte messageType, byte[] payload, int timeoutMs, IResultCallback cb) {
                // The answer echoes only the payload's first byte, so frames [1,2] and [3] come
                // back as [1] and [3].
                Thread answer = new Thread(() -> cb.onResultCallback(new CallbackData(true, (short) 0, frameType, messageType, new short[]{payload[0]}, 0, null)));
                answer.start();
                try {
                    answer.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        page.request("request/data/history/download", DOWNLOAD);
        assertEquals("[[1],[3]]", data(posts(page, "post/data/history/progress", 2).get(1)).getAsJsonArray("datas").get(0).getAsJsonObject().get("data").toString());
        page.request("request/device/upgrade", "{\"frameType\":4,\"messageType\":7,\"datas\":[[1],[2]]}");
        // With two upgrade frames, the second progress notice reaches 100.
        assertEquals(100, data(posts(page, "post/device/upgrade/progress", 2).get(1)).get("progress").getAsInt());
    }

    @Test // J8: analysis computed from the night's records; reports saved, read by user and range; last data time
    public void analyseSaveAndReadReports() {
        JsonObject night = data(page.call("request/data/history/analysisHistoryReport", "{\"deviceName\":\"Z400\",\"deviceType\":0,\"deviceId\":\"d1\",\"sex\":1,"
                + "\"data\":[{\"startTime\":1700000000,\"finishMode\":1,\"data\":[{\"hr\":60,\"br\":12,\"status\":1},"
                + "{\"hr\":0,\"br\":14,\"status\":1},{\"hr\":70,\"br\":16,\"status\":0}]}]}")).getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals(1700000000, night.get("startTime").getAsInt());
        JsonObject analysis = night.getAsJsonObject("data").getAsJsonObject("analysis");
        // Records with hr 60, 0, 70 and br 12, 14, 16 give 65 and 14: the zero heart rate is left
        // out of its average, all three breaths are averaged, and two of the three records have
        // status 1.
        assertEquals("65 14 3 2 0", analysis.get("avgHeartRate") + " " + analysis.get("avgBreathRate") + " "
                + analysis.get("duration") + " " + analysis.get("asleepTime") + " " + analysis.get("reportFlag"));
        assertEquals(3, night.getAsJsonObject("data").getAsJsonObject("summary").get("recordCount").getAsInt());
        assertEquals(0, status(page.call("request/data/history/saveHistoryReport",
                "{\"data\":[" + report(7, 1000, 480, 1) + "," + report(7, 2000, 420, 2) + "," + report(8, 3000, 60, 3) + "]}")));
        // User 7's range 0 to 5000 returns its two reports, the startTime 1000 one with mark 1
        // first; user 8's report is left out.
        JsonArray got = data(page.call("request/data/history/getAnalysisReport", "{\"userID\":7,\"startTime\":0,\"endTime\":5000}")).getAsJsonArray("data");
        assertEquals(2, got.size());
        assertEquals(1, got.get(0).getAsJsonObject().getAsJsonObject("data").get("mark").getAsInt());
        // lastDataTime returns user 7's report with the latest startTime, 2000, with duration 420.
        JsonObject last = data(page.call("request/data/history/lastDataTime", "{\"userID\":7}"));
        assertEquals("7 2000 420", last.get("userID") + " " + last.get("startTime") + " " + last.get("duration"));
        // A user with no reports still answers status 0, but the packet has no data field.
        JsonObject none = page.call("request/data/history/lastDataTime", "{\"userID\":9}");
        assertEquals(0, status(none));
        assertFalse(none.has("data"));
    }

    @Test // rule: a saved batch replaces reports with the same key; the range includes both ends
    public void reportsReplacedByKeyAndRangeInclusive() {
        page.call("request/data/history/saveHistoryReport", "{\"data\":[" + report(7, 100, 1, 1) + "," + report(7, 200, 2, 2) + "," + report(7, 300, 3, 3) + "]}");
        // Resaving user 7 at startTime 200 replaces duration 2 and mark 2 with 9 and 9; the query
        // from 100 to 200 then returns both ends.
        page.call("request/data/history/saveHistoryReport", "{\"data\":[" + report(7, 200, 9, 9) + "]}");
        JsonArray got = data(page.call("request/data/history/getAnalysisReport", "{\"userID\":7,\"startTime\":100,\"endTime\":200}")).getAsJsonArray("data");
        assertEquals(2, got.size());
        JsonObject first = got.get(0).getAsJsonObject();
        JsonObject second = got.get(1).getAsJsonObject();
        assertEquals("100 1 200 9 9", first.get("startTime") + " " + first.get("duration") + " " + second.get("startTime")
                + " " + second.get("duration") + " " + second.getAsJsonObject("data").get("mark").getAsInt());
    }

    @Test // J9: the upgrade packet is downloaded from the backend once, then read from the cache, also when its cache name holds '/'; a missing file gives -3
    public void upgradePacketDownloadedOnceThenCached() throws Exception {
        BackendServer server = BackendServer.start(0, folder.getRoot());
        Files.write(new File(folder.getRoot(), "fw.bin").toPath(), new byte[]{1, 2, 3, (byte) 200});
        String url = "http://127.0.0.1:" + server.port() + "/files/fw.bin?v=???";
        // The url is picked so that its Base64 form holds '/', which tests a cache name containing
        // a path separator.
        assertTrue(Base64.encodeToString(url.getBytes(), Base64.NO_WRAP).contains("/"));
        try {
            // The file's byte 200 comes back as -56, so the packet data is signed bytes.
            assertEquals("[1,2,3,-56]", data(page.call("request/device/downloadUpgradePacket", "{\"url\":\"" + url + "\"}")).get("data").toString());
            // A file the server cannot find answers -3.
            assertEquals(-3, status(page.call("request/device/downloadUpgradePacket", "{\"url\":\"" + url.replace("fw", "none") + "\"}")));
        } finally {
            // The server stops before the last call, so that call can succeed only from the cache.
            server.stop();
        }
        assertEquals("[1,2,3,-56]", data(page.call("request/device/downloadUpgradePacket", "{\"url\":\"" + url + "\"}")).get("data").toString());
    }

    @Test // J9: the device upgrade sends each frame to the device and posts the progress
    public void upgradeDevice() {
        assertEquals(0, status(SleepDeviceTest.connect(page)));
        // Four frames give progress 25, 50, 75 and 100, each with top-level and inner status 0.
        page.request("request/device/upgrade", "{\"frameType\":4,\"messageType\":7,\"datas\":[[1],[2],[3],[4]]}");
        List<JsonObject> progress = posts(page, "post/device/upgrade/progress", 4);
        StringBuilder seen = new StringBuilder();
        for (JsonObject p : progress) {
            seen.append(status(p)).append('/').append(data(p).get("status")).append('/').append(data(p).get("progress")).append(' ');
        }
        assertEquals("0/0/25 0/0/50 0/0/75 0/0/100 ", seen.toString());
    }
}
