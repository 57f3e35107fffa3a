package com.pelrerex.hrbrid.util;

import android.util.Base64;

/**
 * Standard Base64 without line breaks, as the H5 side expects.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Never returns null: bad or null input gives an empty array.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
