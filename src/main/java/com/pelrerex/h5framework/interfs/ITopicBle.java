package com.pelrerex.h5framework.interfs;

/**
 * Link between the raw BLE helper and the topic manager.
 */
public interface ITopicBle {
    /** Raw bytes notified by the connected device, delivered on the main thread. */
    void handleBleData(byte[] data);

    void connect();
}
