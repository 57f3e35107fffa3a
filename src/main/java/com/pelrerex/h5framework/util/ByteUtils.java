package com.pelrerex.h5framework.util;

/**
 * Byte conversions.
 */
public class ByteUtils {
    /** Big-endian: 10240 becomes {0x28, 0x00}. */
    public static byte[] short2byte(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
