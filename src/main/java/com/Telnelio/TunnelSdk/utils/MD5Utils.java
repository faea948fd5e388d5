/*
 * Hashes a string to the 32-character hex MD5 that SendSpa puts into its packet.
 */
package com.Telnelio.TunnelSdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null str throws NullPointerException here; the digest is always 16 bytes, so the
            // result is always 32 characters.
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as
                // ff; %02x keeps leading zeros, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected; it wraps the checked
            // exception in an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
