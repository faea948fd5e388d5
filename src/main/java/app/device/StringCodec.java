package app.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text and byte helpers for the water page and the device frames.
 */
public class StringCodec {

    /**
     * Form of the page parameters sent as zy_data: the UTF-8 text in Base64 on one line.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Sum of the first length bytes, low 8 bits.
     */
    public static int checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }
}
