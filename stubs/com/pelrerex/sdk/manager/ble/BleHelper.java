// Stand-in for the sleep-device SDK's Bluetooth helper: hands on to the platform BluetoothAdapter
// (state, disable, LE scan with a timeout, stop).
package com.pelrerex.sdk.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelrerex.sdk.interfs.IBleScanCallback;
import com.pelrerex.sdk.util.SdkLog;

@SuppressWarnings({"deprecation", "MissingPermission"})
public class BleHelper {
    private static final String TAG = "BleHelper";
    /** Timeout of scanBleDevice(IBleScanCallback). */
    public static final int DEFAULT_SCAN_TIMEOUT_MS = 10_000;
    private static BleHelper instance;

    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Scan scan;

    /** One running scan: the caller's callback, the platform callback and the timeout. */
    private class Scan implements BluetoothAdapter.LeScanCallback, Runnable {
        final IBleScanCallback callback;

        Scan(IBleScanCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scan == this) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        }

        @Override
        public void run() {
            end(this);
        }
    }

    private BleHelper(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized BleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BleHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public void closeBluetooth() {
        if (adapter != null) {
            adapter.disable();
        }
    }

    public void scanBleDevice(IBleScanCallback callback) {
        scanBleDevice(DEFAULT_SCAN_TIMEOUT_MS, callback);
    }

    /**
     * Calls onStartScan, then onLeScan for each advertisement, then onStopScan once, when the timeout
     * ends or stopScan() is called. A scan still running is stopped first.
     */
    public void scanBleDevice(int timeoutMs, IBleScanCallback callback) {
        stopScan();
        Scan s = new Scan(callback);
        synchronized (this) {
            scan = s;
        }
        callback.onStartScan();
        boolean started = adapter != null && adapter.startLeScan(s);
        SdkLog.d(TAG, "scan started:" + started + ", timeout:" + timeoutMs);
        handler.postDelayed(s, started ? (timeoutMs > 0 ? timeoutMs : DEFAULT_SCAN_TIMEOUT_MS) : 0);
    }

    /** Ends the running scan, if any, and calls its onStopScan. */
    public void stopScan() {
        Scan s;
        synchronized (this) {
            s = scan;
        }
        if (s != null) {
            end(s);
        }
    }

    private void end(Scan s) {
        synchronized (this) {
            if (scan != s) {
                return;
            }
            scan = null;
        }
        handler.removeCallbacks(s);
        if (adapter != null) {
            adapter.stopLeScan(s);
        }
        SdkLog.d(TAG, "scan stopped");
        s.callback.onStopScan();
    }
}
