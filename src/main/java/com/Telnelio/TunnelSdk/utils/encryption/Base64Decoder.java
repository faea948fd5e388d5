/*
 * Decodes Base64 text with Android's DEFAULT flags, which accept line breaks in the input.
 */
package com.Telnelio.TunnelSdk.utils.encryption;

import android.util.Base64;

public class Base64Decoder {

    public static byte[] decodeToBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
