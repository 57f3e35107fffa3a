// Stand-in for the sleep-device SDK: BLE scan events.
package com.pelrerex.sdk.interfs;

import android.bluetooth.BluetoothDevice;

public interface IBleScanCallback {
    void onStartScan();

    void onStopScan();

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
