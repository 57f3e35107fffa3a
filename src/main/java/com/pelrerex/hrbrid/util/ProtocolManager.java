/*
 * Maps a device type code to the matching device manager singleton from the SDK.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;

import com.pelrerex.sdk.core.heartbreath.HeartBreathDeviceManager;
import com.pelrerex.sdk.core.sleepdot.SleepDotManager;
import com.pelrerex.sdk.interfs.IDeviceManager;

public class ProtocolManager {

    public static IDeviceManager getDeviceManager(Context context, byte type) {
        IDeviceManager deviceManager = null;
        // Type 0 selects HeartBreathDeviceManager, 1 selects SleepDotManager, and any other value
        // returns null.
        switch (type) {
            case 0:
                deviceManager = HeartBreathDeviceManager.getInstance(context);
                break;
            case 1:
                deviceManager = SleepDotManager.getInstance(context);
                break;
        }
        return deviceManager;
    }
}
