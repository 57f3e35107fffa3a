// Stand-in for the sleep-device SDK's heart/breath monitor: the simulated device of BleManager.
package com.pelrerex.sdk.core.heartbreath;

import android.content.Context;

import com.pelrerex.sdk.manager.ble.BleManager;

public class HeartBreathDeviceManager extends BleManager {
    private static HeartBreathDeviceManager instance;

    private HeartBreathDeviceManager() {
    }

    public static synchronized HeartBreathDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBreathDeviceManager();
        }
        return instance;
    }
}
