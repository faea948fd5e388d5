/*
 * Encodes bytes as Base64 text; NO_WRAP leaves out the line breaks and trailing newline that
 * DEFAULT would add.
 */
package com.Telnelio.TunnelSdk.utils.encryption;

import android.util.Base64;

public class Base64Encoder {

    /**
     * Base64 of data on one line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
