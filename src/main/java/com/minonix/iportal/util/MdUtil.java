/*
 * Hash failures are logged and turned into an empty result rather than thrown, and MD5_key treats
 * null as empty text before upper-casing.
 */
package com.minonix.iportal.util;

import java.security.MessageDigest;

public class MdUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 text, e.g. for cache file names.
     */
    public static String MD5(String text) {
        try {
            // Encoding as UTF-8 fixes the bytes that are hashed, so the same text gives the same
            // hash on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return "";
        }
    }

    /**
     * Device key of a serial number: its MD5 in upper-case hex.
     */
    public static String MD5_key(String text) {
        return MD5(text == null ? "" : text).toUpperCase();
    }
}
