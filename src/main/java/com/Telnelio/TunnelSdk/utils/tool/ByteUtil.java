/*
 * Converts between integers, two- and four-byte arrays, and dotted netmask and IP strings, and
 * holds constant byte fragments for a binary protocol. All byte conversions are big-endian except
 * intToIp, which reads the lowest byte first. getBytes reads an exact byte count from a stream,
 * subBytes slices an array and sysCopy joins fragments into one array.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

public class ByteUtil {
    public static final byte[] VPN_AUTH_SUCCESS = new byte[]{2, 2, 0, 12, 0, 0, 0, 0, 2, 0, 0, 0};
    public static final byte[] VPN_AUTH_SUCCESS_ACK = new byte[]{2, 1, 0, 12, 0, 0, 0, 0, 3, 0, 0, 0};
    public static byte[] version = new byte[]{2};
    public static byte[] proto = new byte[]{1};
    public static byte[] defaultZero = new byte[]{0, 0, 0, 0};
    public static byte[] ELK_METHOD_STUN = new byte[]{2, 0, 0, 0};
    public static byte[] ELK_OPT_USERNAME = new byte[]{1, 0};
    public static byte[] ELK_OPT_PASSWORD = new byte[]{2, 0};
    public static byte[] ELK_OPT_REALM_GROUP_NAME = new byte[]{3, 0};
    public static byte[] ELK_OPT_SESSID = new byte[]{5, 0};
    public static byte[] ELK_OPT_TYPE = new byte[]{19, 0};
    public static byte[] ELK_OPT_TARGET = new byte[]{24, 0};
    public static byte[] ELK_OPT_APPID = new byte[]{34, 0};
    public static byte[] ELK_OPT_GROUPID = new byte[]{44, 0};
    public static short packetlen = 12;

    /**
     * Any array not exactly two bytes long yields 0, the same as {0, 0}; the masks keep a negative
     * byte's sign out, so {0x01, 0xFF} gives 256 + 255 = 511.
     */
    public static int byte2ToInt(byte[] bytes) {
        if (bytes.length != 2) {
            return 0;
        }
        return (bytes[0] << 8) & 65280 | bytes[1] & 255;
    }

    public static int byteToInt(byte b) {
        return b & 255;
    }

    public static int byteToInt(byte high, byte low) {
        return (high << 8) & 65280 | low & 255;
    }

    // Converts a prefix length into a dotted netmask string
    public static String byteToIntt(int i) {
        // Shifting -1 left by 32 - i leaves i leading one bits; for i = 24 the mask is 0xFFFFFF00,
        // giving parts {255, 255, 255, 0} and the string 255.255.255.0.
        int mask = -1 << (32 - i);
        int[] parts = new int[4];
        for (int n = 0; n < 4; n++) {
            parts[3 - n] = (mask >> (n * 8)) & 255;
        }
        String result = String.valueOf(parts[0]);
        for (int n = 1; n < 4; n++) {
            result = result + "." + parts[n];
        }
        return result;
    }

    /**
     * Loops because one read may return fewer bytes than asked; a read of 0 or less, or any
     * exception, returns null and drops what was already read, so callers must null-check, while a
     * length of 0 returns an empty array without reading.
     */
    public static byte[] getBytes(InputStream inputStream, int length) {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            try {
                int read = inputStream.read(buffer, offset, length - offset);
                Log.i("getBytes_VPN", "getBytes: " + read);
                if (read <= 0) {
                    return null;
                }
                offset += read;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("getBytes_VPN", "getBytes: " + e.toString());
                return null;
            }
        }
        return buffer;
    }

    /**
     * Counts one bits through the binary string; negative values use their 32-digit
     * two's-complement form, so 0xFFFFFF00 gives 24.
     */
    public static int getCntOfInt(int i) {
        String binaryString = Integer.toBinaryString(i);
        int index = 0;
        int count = 0;
        while (true) {
            index = binaryString.indexOf("1", index);
            if (index == -1) {
                return count;
            }
            count++;
            index++;
        }
    }

    // Counts the set bits of a dotted netmask string
    public static int getNetMask(String str) {
        String[] parts = str.split("\\.");
        int total = 0;
        for (int n = 0; n < parts.length; n++) {
            String bits = toBin(Integer.parseInt(parts[n])).reverse().toString();
            int from = 0;
            int found = 0;
            while (from < bits.length() && (found = bits.indexOf(49, from)) != -1) {
                from = found + 1;
                total++;
            }
        }
        return total;
    }

    public static short getShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset + 0] << 8) | (bytes[offset + 1] & 255));
    }

    /**
     * Keeps only the low 16 bits, so 70000 (0x11170) becomes {0x11, 0x70}.
     */
    public static byte[] intToByte2(int i) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((i >> 8) & 255);
        bytes[1] = (byte) (i & 255);
        return bytes;
    }

    public static byte[] intToByteArray(int i) {
        return new byte[]{(byte) ((i >> 24) & 255), (byte) ((i >> 16) & 255), (byte) ((i >> 8) & 255), (byte) (i & 255)};
    }

    public static String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    public static byte[] shortToByteArray(short s) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((s >> 8) & 255);
        bytes[1] = (byte) (s & 255);
        return bytes;
    }

    /**
     * Copies src[begin] through src[begin + length - 1]; a range past the end of src throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] subBytes(byte[] src, int begin, int length) {
        byte[] result = new byte[length];
        Log.i("subBytes", "subBytes: " + begin);
        Log.i("subBytes", "subBytes: " + length);
        for (int index = begin; index < begin + length; index++) {
            result[index - begin] = src[index];
            Log.i("subBytes", "begin: " + index);
        }
        return result;
    }

    /**
     * Sums the lengths first so the result is allocated once, then copies fragments in list order;
     * an empty list yields an empty array.
     */
    public static byte[] sysCopy(ArrayList<byte[]> arrayList) {
        int totalLength = 0;
        for (byte[] item : arrayList) {
            totalLength += item.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] item : arrayList) {
            System.arraycopy(item, 0, result, offset, item.length);
            offset += item.length;
        }
        return result;
    }

    /**
     * The do-while runs once even for 0, giving "0"; 6 gives "011".
     */
    private static StringBuilder toBin(int i) {
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(i % 2);
            i /= 2;
        } while (i > 0);
        return sb;
    }
}
