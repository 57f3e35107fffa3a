/*
 * Robolectric tests that drive the Java side of the page's BLE bridge, the CommonBleSocket4Js
 * object the WebView exposes as "BleBridge", plus ObexUtil directly. Arguments go in as Base64
 * JSON. Replies are either returned as Base64 strings or posted back as scripts of the form
 * name('base64'), which cb reads back from RecordingWebView.SCRIPTS. The shadowed adapter, device
 * and GATT play the peer: scan callbacks, connection notices, discoverable services and written
 * bytes are injected or read through their shadows. Each test starts from open(), which enables
 * the adapter and names the one device; most tests need scan() before connecting.
 */
package com.pelrerex.hrbrid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.pelrerex.h5framework.util.CommonBleSocket4Js;
import com.pelrerex.h5framework.util.ObexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RawBleApiTest.KeptSocketDevice.class)
public class RawBleApiTest {
    /**
     * The only device most tests use, named "Sleep" in open(), so it shows up in scan results and
     * connection callbacks.
     */
    private static final String ADDR = "AA:BB:CC:DD:EE:01";
    /**
     * A 16-bit id expanded with the Bluetooth base UUID; the tests pass the short form 'fff0' and
     * expect this full form back.
     */
    private static final UUID SVC = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CH = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private PageDriver page;
    private CommonBleSocket4Js ble;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;

    @Implements(BluetoothDevice.class)
    public static class KeptSocketDevice extends ShadowBluetoothDevice {
        /**
         * Volatile because the bridge creates the socket on its own thread while the test polls
         * for it.
         */
        static volatile BluetoothSocket socket;

        /**
         * Keeps the socket the bridge opens, so the test can reach its piped streams; the socket
         * itself comes from the shadow's secure variant.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socket = createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDR);
        shadowOf(device).setName("Sleep");
        // Cleared because the static field would otherwise keep a socket from an earlier test.
        KeptSocketDevice.socket = null;
        page = PageDriver.open();
        // The bridge is taken from the WebView's registered JavaScript interfaces, so its methods
        // are called directly as the page would call them.
        ble = (CommonBleSocket4Js) shadowOf(page.activity.getWebView()).getJavascriptInterface("BleBridge");
    }

    /**
     * Lets the tests write JSON with single quotes inside Java strings; NO_WRAP keeps the Base64
     * on one line as the bridge expects.
     */
    private static String arg(String json) {
        return Base64.encodeToString(json.replace('\'', '"').getBytes(), Base64.NO_WRAP);
    }

    private static String dec(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP));
    }

    /**
     * Runs pending main-looper work, then returns the decoded argument of the last script called
     * name; e.g. "onOpen('MA==')" drops "onOpen('" (name plus two characters) and the closing "')"
     * to give "MA==", which decodes to "0". Returns null if there is none.
     */
    private String cb(String name) {
        page.idle();
        String last = null;
        for (String s : RecordingWebView.SCRIPTS) {
            if (s.startsWith(name + "('")) last = dec(s.substring(name.length() + 2, s.length() - 2));
        }
        return last;
    }

    /**
     * Null maps to JsonNull, so "no callback yet" compares cleanly; comparing parsed trees ignores
     * spacing and key order.
     */
    private static JsonElement json(String s) {
        return s == null ? JsonNull.INSTANCE : JsonParser.parseString(s.replace('\'', '"'));
    }

    /**
     * Polls for up to 500 × 20 ms = 10 s for callbacks posted from background threads, then
     * asserts once more to report the last value seen.
     */
    private void awaitCb(String name, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !json(expected).equals(json(cb(name))); i++) Thread.sleep(20);
        assertEquals(json(expected), json(cb(name)));
    }

    private void scan() {
        ble.onBluetoothDeviceFound(arg("{'callback':'onFound'}"));
        // interval 0 is passed; the first start answers status 0.
        assertEquals("{\"status\":0,\"bleState\":0}", dec(ble.startBluetoothDevicesDiscovery(arg("{'interval':0}"))));
        // Advertising structures of length, type, data: flags, then two manufacturer fields (type
        // 0xFF) carrying -1,-1,1,2 and 10,11,12, then a zero length; the expected advertisData
        // [1,2,10,11,12] is both fields joined with the leading 0xFF 0xFF dropped, and the bytes
        // after the zero add nothing.
        byte[] record = {2, 1, 6, 5, -1, -1, -1, 1, 2, 4, -1, 10, 11, 12, 0, 9, 8, 'x'};
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, record);
    }

    @Test // J21: adapter state, open (asking the user when off), close, state change, system info
    public void adapterStateOpenCloseAndSystemInfo() {
        // getBluetoothAdapterState returns "0" while enabled, "1" once closed and "3" when the BLE
        // feature is missing.
        assertEquals("0", dec(ble.getBluetoothAdapterState()));
        ble.openBluetoothAdapter(arg("{'callback':'onOpen'}"));
        assertEquals("0", cb("onOpen"));
        ble.onBluetoothAdapterStateChange(arg("{'callback':'onState'}"));
        ble.closeBluetoothAdapter(arg("{'callback':'onClose'}"));
        assertEquals("0", cb("onClose"));
        assertFalse(adapter.isEnabled());
        assertEquals("1", dec(ble.getBluetoothAdapterState()));
        // The state-change callback reports "0" for STATE_OFF.
        page.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("0", cb("onState"));
        // Cleared so cb("onOpen") below cannot return the earlier "0".
        RecordingWebView.SCRIPTS.clear();
        ble.openBluetoothAdapter(arg("{'callback':'onOpen'}"));
        // With the adapter off, open asks the user through ACTION_REQUEST_ENABLE, and the callback
        // waits for that result.
        ShadowActivity.IntentForResult ask = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        // A cancelled request reports "1"; the OK delivered next reports "0".
        shadowOf(page.activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", cb("onOpen"));
        shadowOf(page.activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("0", cb("onOpen"));
        String info = dec(ble.getSystemInfoSync());
        int width = page.activity.getResources().getDisplayMetrics().widthPixels;
        // screenWidth in the system info is the activity's display width in pixels.
        assertEquals(width, json(info).getAsJsonObject().get("screenWidth").getAsInt());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals("3", dec(ble.getBluetoothAdapterState()));
    }

    @Test // J21 scan, rule parseScanRecord: manufacturer data (0xFF 0xFF prefix dropped) of each record reported once
    public void scanReportsFoundDevicesWithManufacturerData() {
        scan();
        assertEquals(json("[{'name':'Sleep','deviceId':'" + ADDR + "','RSSI':-60,'advertisData':[1,2,10,11,12]}]"), json(cb("onFound")));
        // A second start while scanning answers status 1.
        assertEquals("{\"status\":1,\"bleState\":0}", dec(ble.startBluetoothDevicesDiscovery(arg("{}"))));
        // The same device seen again with another RSSI and an empty record is not added twice.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        assertEquals(1, json(dec(ble.getBluetoothDevices())).getAsJsonArray().size());
        assertEquals("{\"status\":0,\"bleState\":0}", dec(ble.stopBluetoothDevicesDiscovery()));
        // Stopping unregisters the LE callback; stopping again answers status 1.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("{\"status\":1,\"bleState\":0}", dec(ble.stopBluetoothDevicesDiscovery()));
    }

    @Test // J21: connect, discover, notify, value change, write, MTU, close connection, with their error codes
    public void connectDiscoverNotifyWriteMtuAndClose() {
        // 10002 before any scan: the address is not among the found devices.
        assertEquals("10002", dec(ble.createBLEConnection(arg("{'deviceId':'" + ADDR + "'}"))));
        scan();
        ble.onBLEConnectionStateChange(arg("{'callback':'onConn'}"));
        assertEquals("0", dec(ble.createBLEConnection(arg("{'deviceId':'" + ADDR + "'}"))));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(ADDR);
        // Once the GATT reports connected, the connection callback gets connected 1.
        assertEquals(json("{'deviceId':'" + ADDR + "','connected':1}"), json(cb("onConn")));
        String write = arg("{'serviceId':'fff0','characteristicId':'fff1','value':[1,2,3]}");
        // The write answers 10006 until BluetoothManager lists the device as connected to GATT,
        // which the next statement arranges.
        assertEquals("10006", dec(ble.writeBLECharacteristicValue(write)));
        shadowOf((BluetoothManager) page.activity.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        BluetoothGattService service = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CH, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The 0x2902 descriptor is where notify writes its enable value, as the assert after the
        // notify call checks.
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        assertEquals("0", dec(ble.discoverBLEServerAndCharacteristic(arg("{'callback':'onDisc'}"))));
        // Discovery reports each service UUID mapped to the UUIDs of its characteristics.
        assertEquals(json("{'success':1,'data':{'" + SVC + "':['" + CH + "']}}"), json(cb("onDisc")));
        // An unknown service id answers 10004.
        assertEquals("10004", dec(ble.notifyBLECharacteristicValueChange(arg("{'serviceId':'fff9','characteristicId':'fff1'}"))));
        assertEquals("0", dec(ble.notifyBLECharacteristicValueChange(arg("{'serviceId':'fff0','characteristicId':'fff1','state':1,'callback':'onNotify'}"))));
        assertEquals("1", cb("onNotify"));
        // Enabling notification writes ENABLE_NOTIFICATION_VALUE to the descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        ble.onBLECharacteristicValueChange(arg("{'callback':'onValue'}"));
        ch.setValue(new byte[]{7, 8});
        // Pushes a notification through the GATT callback the bridge registered.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        String ids = "{'deviceId':'" + ADDR + "','serviceId':'" + SVC + "','characteristicId':'" + CH + "',";
        assertEquals(json(ids + "'value':[7,8]}"), json(cb("onValue")));
        ble.onBLECharacteristicValueDidWrite(arg("{'callback':'onWrite'}"));
        assertEquals("0", dec(ble.writeBLECharacteristicValue(write)));
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(json(ids + "'success':1}"), json(cb("onWrite")));
        ble.setMTUSize(arg("{'size':185,'callback':'onMtu'}"));
        // The MTU reported is three less than the 185 asked for, and getBluetoothMTU then returns
        // it.
        assertEquals(json("{'status':1,'mtu':182}"), json(cb("onMtu")));
        assertEquals(182, ble.getBluetoothMTU());
        assertEquals(1, json(dec(ble.getConnectedBluetoothDevices())).getAsJsonArray().size());
        // Closing reports connected 0, closes the GATT and empties the connected list.
        assertEquals("0", dec(ble.closeBLEConnection(arg("{'deviceId':'" + ADDR + "'}"))));
        assertEquals(json("{'deviceId':'" + ADDR + "','connected':0}"), json(cb("onConn")));
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("[]", dec(ble.getConnectedBluetoothDevices()));
    }

    /**
     * Registers onConn, connects, and marks the newest GATT connected in both the GATT shadow and
     * BluetoothManager; it takes the last GATT because earlier connects leave theirs in the list.
     */
    private BluetoothGatt connected() {
        ble.onBLEConnectionStateChange(arg("{'callback':'onConn'}"));
        assertEquals("0", dec(ble.createBLEConnection(arg("{'deviceId':'" + ADDR + "'}"))));
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(ADDR);
        shadowOf((BluetoothManager) page.activity.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        return gatt;
    }

    @Test // J21: notify and write asked of a characteristic lacking the property go to one having it; write without a value
    public void notifyAndWriteFindTheCharacteristicWithTheProperty() {
        scan();
        BluetoothGatt gatt = connected();
        BluetoothGattService service = new BluetoothGattService(SVC, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The asked-for characteristic fff1 can only be read; fff2 is the only one with write and
        // notify.
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(CH, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(read);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        // Discovery without a callback still answers "0".
        assertEquals("0", dec(ble.discoverBLEServerAndCharacteristic(arg("{}"))));
        assertEquals("0", dec(ble.notifyBLECharacteristicValueChange(arg("{'serviceId':'fff0','characteristicId':'fff1','state':1,'callback':'onNotify'}"))));
        assertEquals("1", cb("onNotify"));
        assertEquals("0", dec(ble.writeBLECharacteristicValue(arg("{'serviceId':'fff0','characteristicId':'fff1','value':[4,5]}"))));
        // The write lands on fff2 and leaves fff1's value null.
        assertArrayEquals(new byte[]{4, 5}, ch.getValue());
        assertNull(read.getValue());
        // A write without a value answers 10012.
        assertEquals("10012", dec(ble.writeBLECharacteristicValue(arg("{'serviceId':'fff0','characteristicId':'fff2'}"))));
    }

    @Test // J21: MTU and discovery asked before a connection, a second connect closes the first GATT, Bluetooth off while connected
    public void mtuBeforeConnectingReconnectAndBluetoothOff() {
        // Discovery before any connection answers 10006.
        assertEquals("10006", dec(ble.discoverBLEServerAndCharacteristic(arg("{}"))));
        ble.setMTUSize(arg("{'size':185,'callback':'onMtu'}"));
        // Before a connection the MTU callback reports status 0 and mtu 20.
        assertEquals(json("{'status':0,'mtu':20}"), json(cb("onMtu")));
        scan();
        assertEquals("0", dec(ble.createBLEConnection(arg("{'deviceId':'" + ADDR + "'}"))));
        BluetoothGatt first = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGatt gatt = connected();
        assertNotSame(first, gatt);
        // The second connect closed the GATT from the first.
        assertTrue(shadowOf(first).isClosed());
        ble.onBluetoothAdapterStateChange(arg("{'callback':'onState'}"));
        page.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("0", cb("onState"));
        // After Bluetooth goes off, the disconnection is still reported with connected 0 and the
        // GATT is closed.
        shadowOf(gatt).notifyDisconnection(ADDR);
        assertEquals(json("{'deviceId':'" + ADDR + "','connected':0}"), json(cb("onConn")));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test // J21: the page reads the device list while scan results arrive
    public void deviceListReadWhileScanResultsArrive() throws Exception {
        scan();
        Thread results = new Thread(() -> {
            for (int i = 0; i < 3000; i++) {
                // Builds 3000 distinct addresses from i: the high byte i / 256 runs 0 to 11 and
                // the low byte i % 256, so none equals ADDR and, with ADDR, 3001 devices are
                // expected.
                shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(String.format("AA:BB:CC:DD:%02X:%02X", i / 256, i % 256)), -60, new byte[0]);
            }
        });
        results.start();
        while (results.isAlive()) dec(ble.getBluetoothDevices());
        results.join();
        assertEquals(3001, json(dec(ble.getBluetoothDevices())).getAsJsonArray().size());
    }

    @Test // J21 bond: bad address, Bluetooth off, bonding started and bonded reported
    public void bondReportsBonded() throws Exception {
        // An unparsable address reports 10012.
        ble.createBond(arg("{'btAddress':'nope','callback':'onBond'}"));
        assertEquals("10012", cb("onBond"));
        // Makes the shadow's createBond succeed.
        shadowOf(device).setCreatedBond(true);
        // A lower-case address is accepted; the bonded result arrives from another thread, hence
        // awaitCb.
        ble.createBond(arg("{'btAddress':'" + ADDR.toLowerCase() + "','callback':'onBond'}"));
        awaitCb("onBond", "0");
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        adapter.disable();
        // With the adapter off, bonding reports 10001.
        ble.createBond(arg("{'btAddress':'" + ADDR + "','callback':'onBond'}"));
        assertEquals("10001", cb("onBond"));
    }

    @Test // J21: a file sent over OBEX on an RFCOMM socket to a bonded device, progress reported
    public void fileGoesOverObexToABondedDevice() throws Exception {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        ble.sendDataByTraditionalBT(arg("{'fileName':'a.bin','btAddress':'" + ADDR + "','fileUUID':'" + UUID.randomUUID() + "','data':[1,2,3],'callback':'onFile'}"));
        // Waits up to 5 s for the bridge's thread to open the socket through KeptSocketDevice.
        for (int i = 0; i < 500 && KeptSocketDevice.socket == null; i++) Thread.sleep(10);
        PipedInputStream sent = shadowOf(KeptSocketDevice.socket).getOutputStreamSink();
        PipedOutputStream reply = shadowOf(KeptSocketDevice.socket).getInputStreamFeeder();
        // Expected sizes of connect, the non-final Put with the name, the final Put with the three
        // data bytes, and disconnect; each is read in full before its reply is written.
        byte[][] packets = {new byte[7], new byte[18], new byte[9], new byte[3]};
        for (byte[] p : packets) {
            for (int i = 0; i < 500 && sent.available() < p.length; i++) Thread.sleep(10);
            assertTrue(sent.available() >= p.length);
            assertEquals(p.length, sent.read(p));
            // The connect gets a 7-byte reply, the name Put gets Continue (-112) and the rest get
            // -96, the same success byte the ObexUtil test expects to end its transfer.
            reply.write(p.length == 7 ? new byte[]{-96, 0, 7, 16, 0, 4, 0} : new byte[]{p.length == 18 ? (byte) -112 : -96, 0, 3});
            reply.flush();
        }
        // Three bytes of data fit one final Put: a 9-byte packet whose end-of-body header carries
        // 1,2,3.
        assertArrayEquals(new byte[]{-126, 0, 9, 0x49, 0, 6, 1, 2, 3}, packets[2]);
        awaitCb("onFile", "{'status':0,'progress':100}");
    }

    @Test // rule ObexUtil: connect (max packet 10240), name (a Put that is not final, answered Continue), body chunks, end of body, disconnect; a refused chunk stops sending
    public void obexFramesPacketsAndStopsOnARefusedChunk() {
        // 10245 bytes is one more full chunk than fits a single packet: 10240 body bytes go in the
        // first Put and 5 in the final one.
        byte[] data = new byte[10245];
        Arrays.fill(data, (byte) 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> progress = new ArrayList<>();
        // Replies in order: connect (7 bytes), then Continue for the name and the first chunk,
        // then -96 for the final Put and for disconnect.
        byte[] replies = {-96, 0, 7, 16, 0, 4, 0, -112, 0, 3, -112, 0, 3, -96, 0, 3, -96, 0, 3};
        assertTrue(new ObexUtil(new ByteArrayInputStream(replies), out).sendData("a", data, progress::add));
        byte[] w = out.toByteArray();
        assertArrayEquals(new byte[]{-128, 0, 7, 16, 0, 0x28, 0}, Arrays.copyOfRange(w, 0, 7));
        // The name Put is 10 bytes long: its Name header is 7 bytes and holds "a" as UTF-16 with a
        // terminating zero.
        assertArrayEquals(new byte[]{2, 0, 10, 1, 0, 7, 0, 'a', 0, 0}, Arrays.copyOfRange(w, 7, 17));
        // The first chunk's Put is 0x2806 = 10246 bytes, whose 0x48 body header of 0x2803 = 10243
        // bytes carries 10240 data bytes.
        assertArrayEquals(new byte[]{2, 0x28, 6, 0x48, 0x28, 3, 5}, Arrays.copyOfRange(w, 17, 24));
        // The final Put starts right after: 11 bytes, with a 0x49 end-of-body header of 8 bytes
        // carrying the last 5.
        assertArrayEquals(new byte[]{-126, 0, 11, 0x49, 0, 8, 5}, Arrays.copyOfRange(w, 17 + 10246, 17 + 10253));
        assertArrayEquals(new byte[]{-127, 0, 3}, Arrays.copyOfRange(w, w.length - 3, w.length));
        assertEquals(17 + 10246 + 11 + 3, w.length);
        // Progress is reported after each chunk: 99 after 10240 of 10245 bytes, then 100.
        assertEquals(Arrays.asList(99, 100), progress);
        out.reset();
        // Index 10 is the reply to the first body chunk; making it 0xC3 refuses that chunk.
        replies[10] = (byte) 0xC3;
        assertFalse(new ObexUtil(new ByteArrayInputStream(replies), out).sendData("a", data, null));
        // Sending stops after the refused chunk: only connect, name and that chunk were written,
        // with no final Put and no disconnect.
        assertEquals(17 + 10246, out.size());
    }
}
