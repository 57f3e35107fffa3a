package com.pelrerex.h5framework.util;

import android.util.Base64;

/**
 * Standard-alphabet Base64 without line breaks, so results fit inside a JS string literal.
 */
public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Returns an empty array for null or malformed input, never null. */
    public static byte[] decode(String base64) {
        if (base64 == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(base64, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
