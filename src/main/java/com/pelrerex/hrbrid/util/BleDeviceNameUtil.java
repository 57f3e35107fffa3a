package com.pelrerex.hrbrid.util;

/**
 * Device names from BLE advertising records.
 */
public class BleDeviceNameUtil {

    private static final int TYPE_SHORT_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * Reads the record's AD structures (length, type, payload). Returns the printable ASCII text of
     * the first structure of the given type (255: manufacturer specific data, which holds the name),
     * else the local name, else null.
     */
    public static String getBleDeviceName(int type, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        String typed = null;
        String localName = null;
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            int adType = scanRecord[i + 1] & 0xFF;
            if (adType == type && typed == null) {
                typed = ascii(scanRecord, i + 2, i + 1 + len);
            } else if ((adType == TYPE_COMPLETE_LOCAL_NAME || adType == TYPE_SHORT_LOCAL_NAME) && localName == null) {
                localName = ascii(scanRecord, i + 2, i + 1 + len);
            }
            i += len + 1;
        }
        return typed != null ? typed : localName;
    }

    /**
     * Whether the name is a usable device name (not null or blank).
     */
    public static boolean checkDeviceName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    /** The printable ASCII characters of data[from, to); null if there are none. */
    private static String ascii(byte[] data, int from, int to) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (data[i] >= 0x20 && data[i] < 0x7F) {
                s.append((char) data[i]);
            }
        }
        return s.length() == 0 ? null : s.toString();
    }
}
