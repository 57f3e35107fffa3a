// Stand-in for the sleep-device SDK: a connection to one sleep device.
package com.pelrerex.sdk.interfs;

import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceType;

public interface IDeviceManager {
    /** Keeps one callback for connection changes and device frames (a new one replaces it). */
    void registCallBack(IBaseCallback callback);

    void connectDevice(String address, DeviceType type, int timeoutMs);

    void connectDevice(String address, int timeoutMs);

    boolean isConnected();

    /** Sends a frame; the callback is called exactly once, never inside this call. */
    void deviceOper(byte frameType, byte messageType, byte[] payload, int timeoutMs, IResultCallback callback);

    void disconnect();

    CONNECTION_STATE getConnectionState();
}
