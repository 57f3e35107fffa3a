package com.pelrerex.hrbrid.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringUtil {

    /** Day of a report, e.g. "2024-05-01". A SimpleDateFormat is not thread-safe. */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; null input gives null.
     */
    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("StringUtil", "md5: " + e);
            return null;
        }
    }

    /**
     * Base64 (NO_WRAP) of the UTF-8 bytes; null input gives "".
     */
    public static String base64(String s) {
        return s == null ? "" : Base64Utils.encode(s.getBytes(StandardCharsets.UTF_8));
    }
}
