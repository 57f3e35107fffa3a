package com.pelrerex.h5framework.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Classic Bluetooth pairing helpers.
 */
public class BluetoothUtil {
    /** Starts bonding; returns whether the start succeeded. */
    public static boolean createBond(BluetoothDevice device) throws Exception {
        return device.createBond();
    }

    /** Sets the pairing PIN through the device class's setPin(byte[]) and returns its result. */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPin = btClass.getMethod("setPin", byte[].class);
        Boolean result = (Boolean) setPin.invoke(device, new Object[]{pin.getBytes()});
        return result != null && result;
    }
}
