// Stand-in for the sleep-device SDK's sleep-dot device: the simulated device of BleManager.
package com.pelrerex.sdk.core.sleepdot;

import android.content.Context;

import com.pelrerex.sdk.manager.ble.BleManager;

public class SleepDotManager extends BleManager {
    private static SleepDotManager instance;

    private SleepDotManager() {
    }

    public static synchronized SleepDotManager getInstance(Context context) {
        if (instance == null) {
            instance = new SleepDotManager();
        }
        return instance;
    }
}
