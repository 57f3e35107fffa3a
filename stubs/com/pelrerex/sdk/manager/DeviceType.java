// Stand-in for the sleep-device SDK: device kinds.
package com.pelrerex.sdk.manager;

public enum DeviceType {
    UNKNOWN(-1), HEART_BREATH(0), SLEEP_DOT(1);

    private final short type;

    DeviceType(int type) {
        this.type = (short) type;
    }

    /** The kind with this code, else UNKNOWN. */
    public static DeviceType getDeviceType(short type) {
        for (DeviceType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UNKNOWN;
    }

    /** The kind for an app-defined device code; codes the SDK does not know count as HEART_BREATH. */
    public static DeviceType customType(short type) {
        DeviceType t = getDeviceType(type);
        return t == UNKNOWN ? HEART_BREATH : t;
    }
}
