/*
 * Exercises the page-facing topic API for the Bluetooth sleep device, the sleep-aid timer and the
 * realtime filter, all through a PageDriver. openPage resets several singletons and a static flag
 * by reflection, turns the shadow Bluetooth adapter on and subscribes to response and post topics;
 * SleepHistoryTest reuses it and the other static helpers. Requests go out with call, or with
 * request and answer when something must happen in between, such as advertise() feeding the scan
 * callbacks. posts collects posted packets from PageDriver.received(), and idleFor advances
 * time-based behaviour on the main looper.
 */
package com.pelrerex.hrbrid;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.db.ReportDao;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.util.MusicPlayerService;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.manager.ble.BleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepDeviceTest {
    /**
     * Connect request body shared by every connect; its deviceName matches the name the scan
     * reports for the advertised device, and timeout 5 is what noDevice waits out.
     */
    static final String CONNECT = "{\"deviceName\":\"Z400\",\"deviceType\":0,\"protocolType\":0,\"timeout\":5}";
    private PageDriver page;

    static PageDriver openPage() {
        // Clearing these singletons makes each test build fresh managers, so state such as a
        // connected device does not carry over from an earlier test.
        ReflectionHelpers.setStaticField(BleHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(HeartBreathDeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportDao.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicPlayerService.class, "sInstance", null);
        // FILTER_INIT starts false so the realtime filter is uninitialised, which realtimeFilter
        // relies on for its first -3.
        ReflectionHelpers.setStaticField(TopicManager.class, "FILTER_INIT", false);
        // The adapter is enabled because scan and connect answer -4 with Bluetooth off, as
        // noDevice shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        page.subscribe("post/*");
        return page;
    }

    /**
     * Packets have a top-level status for the request's outcome and a data object that may hold
     * its own status, so status(p) and data(p).get("status") differ.
     */
    static int status(JsonObject packet) {
        return packet.get("status").getAsInt();
    }

    static JsonObject data(JsonObject packet) {
        return packet.getAsJsonObject("data");
    }

    static void idleFor(long seconds) {
        // Moves the main looper's clock forward, running delayed tasks that fall due in the given
        // seconds, which drives scan, connect and timer timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits up to ten seconds for n packets on the topic and returns all of them. */
    static List<JsonObject> posts(PageDriver page, String topic, int n) {
        // A wall-clock deadline is used because device work may run on other threads, and
        // page.idle() only drains the main looper.
        long end = System.currentTimeMillis() + 10000;
        List<JsonObject> found = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            page.idle();
            // found is rebuilt from every received packet on each pass, so the result holds all
            // packets seen on the topic, not only new ones.
            found.clear();
            for (JsonObject p : PageDriver.received()) {
                if (topic.equals(p.get("topic").getAsString())) {
                    found.add(p);
                }
            }
            // At least n, so packets beyond n are returned too; callers that need an exact count
            // check the size themselves.
            if (found.size() >= n) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail(n + " packets on " + topic + " expected, got " + found);
        return found;
    }

    /** The stand-in device "Z400" advertises to every running LE scan. */
    static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Iterating a copy lets a callback stop the scan inside onLeScan without disturbing the
        // loop.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Every scan callback gets the same remote device at -50 dBm with a record that the
            // app reports as deviceName Z400.
            cb.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -50, new byte[]{5, (byte) 0xFF, 'Z', '4', '0', '0'});
        }
    }

    static JsonObject connect(PageDriver page) {
        // The request goes out first so the connect's scan is running when advertise() fires;
        // answer then waits for the reply.
        String id = page.request("request/ble/connect", CONNECT);
        advertise();
        return page.answer("request/ble/connect", id);
    }

    static List<Integer> statuses(List<JsonObject> packets) {
        List<Integer> list = new ArrayList<>();
        for (JsonObject p : packets) {
            list.add(data(p).get("status").getAsInt());
        }
        return list;
    }

    @Before
    public void setUp() {
        page = openPage();
    }

    @Test // J7: status, enable, scan, connect, connection status, sendMsg, device frames, disconnect, disable, on/off posted
    public void sleepDeviceOverBluetooth() {
        // ble/status reports the adapter state inside data: 1 here because openPage enabled it,
        // and 0 once it is off, as noDevice shows.
        assertEquals(1, data(page.call("request/ble/status", "{}")).get("status").getAsInt());
        assertEquals(0, status(page.call("request/ble/enable", "{}")));
        // enable answers 0 and starts an ACTION_REQUEST_ENABLE activity for result from the page's
        // activity.
        ShadowActivity.IntentForResult enable = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        String scan = page.request("request/ble/scan", "{\"timeout\":3}");
        assertEquals(0, status(page.answer("request/ble/scan", scan)));
        advertise();
        // After the device advertises and the 3-second scan timeout passes, post/ble/scan holds a
        // type 0 packet naming the device, then a type 1 packet.
        idleFor(3);
        List<JsonObject> found = posts(page, "post/ble/scan", 2);
        assertEquals("[0, 1]", "[" + data(found.get(0)).get("type") + ", " + data(found.get(1)).get("type") + "]");
        assertEquals("Z400", data(found.get(0)).get("deviceName").getAsString());
        assertEquals(0, status(page.call("request/ble/connect", CONNECT)));
        // Connecting posts 1 then 0 on deviceConnectStatusChanged; after disconnect the same topic
        // reads 1, 0, 2 because posts returns every packet so far.
        assertEquals(List.of(1, 0), statuses(posts(page, "post/ble/deviceConnectStatusChanged", 2)));
        assertEquals(0, data(page.call("request/ble/deviceConnectStatus", "{}")).get("status").getAsInt());
        JsonObject reply = data(page.call("request/ble/sendMsg", "{\"frameType\":2,\"messageType\":5,\"payload\":[1,2,-1],\"timeout\":3}"));
        assertEquals(5, reply.get("messageType").getAsInt());
        // The sent payload -1 comes back as 255, so the reply shows bytes unsigned.
        assertEquals("[1,2,255]", reply.get("payload").toString());
        // A raw frame is fed straight into handleBleData; its first byte 0x20 comes out as
        // messageType 32 and the rest, read unsigned, as data [7,200].
        TopicManager.getInstance().handleBleData(new byte[]{0x20, 7, (byte) 200});
        JsonObject frame = data(page.await("post/ble/postByDevice", null));
        assertEquals("Z400 32 [7,200]", frame.get("deviceName").getAsString() + " " + frame.get("messageType") + " " + frame.get("data"));
        assertEquals(0, status(page.call("request/ble/disconnect", "{}")));
        assertEquals(List.of(1, 0, 2), statuses(posts(page, "post/ble/deviceConnectStatusChanged", 3)));
        assertEquals(0, status(page.call("request/ble/disable", "{}")));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Broadcasting STATE_OFF then STATE_ON yields statusChanged posts with 0 then 1.
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        assertEquals(List.of(0, 1), statuses(posts(page, "post/ble/statusChanged", 2)));
    }

    @Test // rules: -1/-3 without a connected device, -3 when the device is never found, -4 with Bluetooth off
    public void noDevice() {
        // With no connection, connection status and disconnect answer -3, while sendMsg, history
        // download and upgrade answer -1.
        assertEquals(-3, status(page.call("request/ble/deviceConnectStatus", "{}")));
        assertEquals(-3, status(page.call("request/ble/disconnect", "{}")));
        assertEquals(-1, status(page.call("request/ble/sendMsg", "{\"frameType\":1,\"messageType\":1,\"payload\":[1],\"timeout\":1}")));
        assertEquals(-1, status(page.call("request/data/history/download", "{\"frameType\":1,\"messageType\":1,\"datas\":[]}")));
        assertEquals(-1, status(page.call("request/device/upgrade", "{\"frameType\":1,\"messageType\":1,\"datas\":[[1]]}")));
        String id = page.request("request/ble/connect", CONNECT);
        // Nothing advertises, so ten seconds outlast the 5-second timeout in CONNECT and the
        // connect answers -3.
        idleFor(10);
        assertEquals(-3, status(page.answer("request/ble/connect", id)));
        assertEquals(-1, status(page.call("request/ble/sendMsg", "{\"frameType\":1,\"messageType\":1,\"payload\":[1],\"timeout\":1}")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(0, data(page.call("request/ble/status", "{}")).get("status").getAsInt());
        assertEquals(-4, status(page.call("request/ble/scan", "{\"timeout\":1}")));
        assertEquals(-4, status(page.call("request/ble/connect", CONNECT)));
    }

    private MusicPlayerService playing() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/aid.mp3";
        // Registering 3600000 ms of media info for the path lets the shadow MediaPlayer take it as
        // an hour-long track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // openPage cleared sInstance, so this builds a fresh service for the test.
        MusicPlayerService music = MusicPlayerService.getsInstance(RuntimeEnvironment.getApplication());
        music.play(path);
        page.idle();
        assertEquals(MusicPlayerService.PlayState.PLAYING, music.getPlayState());
        return music;
    }

    @Test // J16: the sleep-aid timer stops the music after its time; stopTiming cancels it, a new start replaces it; -5 without data
    public void sleepAidTimer() {
        MusicPlayerService music = playing();
        // time is in seconds: with 60 the music still plays after 59 seconds and stops at the
        // 60th.
        assertEquals(0, status(page.call("request/assist/startTiming", "{\"time\":60,\"smart\":0}")));
        idleFor(59);
        assertEquals(MusicPlayerService.PlayState.PLAYING, music.getPlayState());
        idleFor(1);
        assertEquals(MusicPlayerService.PlayState.STOP, music.getPlayState());
        playing();
        page.call("request/assist/startTiming", "{\"time\":60,\"smart\":0}");
        // stopTiming cancels the pending stop, so two minutes later the music is still playing.
        assertEquals(0, status(page.call("request/assist/stopTiming", "{}")));
        idleFor(120);
        assertEquals(MusicPlayerService.PlayState.PLAYING, music.getPlayState());
        page.call("request/assist/startTiming", "{\"time\":60,\"smart\":0}");
        // The second start replaces the first: nothing stops at 60 seconds, and the music stops
        // only at 120.
        page.call("request/assist/startTiming", "{\"time\":120,\"smart\":0}");
        idleFor(119);
        assertEquals(MusicPlayerService.PlayState.PLAYING, music.getPlayState());
        idleFor(1);
        assertEquals(MusicPlayerService.PlayState.STOP, music.getPlayState());
        // A request with no body answers -5.
        assertEquals(-5, status(page.call("request/assist/startTiming", null)));
    }

    @Test // J16: with smart 1 a tick is set a second ahead and the music stops when the device reports sleep
    public void smartSleepAid() {
        MusicPlayerService music = playing();
        page.call("request/assist/startTiming", "{\"time\":3600,\"smart\":1}");
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // With smart 1 the next alarm is due about 1000 ms ahead; the 100 ms tolerance covers time
        // spent since scheduling.
        assertEquals(1000, tick.getTriggerAtMs() - System.currentTimeMillis(), 100);
        TopicManager.getInstance().handleBleData(new byte[]{IMonitorManager.METHOD_REALTIME_DATA, 0});
        page.idle();
        assertEquals(MusicPlayerService.PlayState.PLAYING, music.getPlayState());
        // Only the realtime frame whose second byte is 1 stops the music; the frame with 0 left it
        // playing.
        TopicManager.getInstance().handleBleData(new byte[]{IMonitorManager.METHOD_REALTIME_DATA, 1});
        page.idle();
        assertEquals(MusicPlayerService.PlayState.STOP, music.getPlayState());
    }

    @Test // J22: filter values from AlgorithmUtils between filterInit and filterEnd, -3 outside; analyzeOriginData
    public void realtimeFilter() {
        String samples = "{\"original\":[10,20,30,40],\"state\":0}";
        // filterParse answers -3 before filterInit and again after filterEnd; in between the four
        // samples yield dataList [25.0,7.5].
        assertEquals(-3, status(page.call("request/data/realtime/filterParse", samples)));
        assertEquals(0, status(page.call("request/data/realtime/filterInit", "{}")));
        assertEquals("[25.0,7.5]", data(page.call("request/data/realtime/filterParse", samples)).get("dataList").toString());
        assertEquals(0, status(page.call("request/data/realtime/filterEnd", "{}")));
        assertEquals(-3, status(page.call("request/data/realtime/filterParse", samples)));
        // Each originData entry becomes a breath and heartbeat pair: 8 gives 8.0 and 0.0, then 16
        // gives 12.0 and 4.0.
        JsonArray wave = data(page.call("request/other/analyzeOriginData", "{\"dataList\":[{\"originData\":8},{\"originData\":16}]}")).getAsJsonArray("dataList");
        assertEquals("[{\"breath\":8.0,\"heartbeat\":0.0},{\"breath\":12.0,\"heartbeat\":4.0}]", wave.toString());
    }
}
