/*
 * Both public methods parse the prefix into a bit mask, turn the dotted address into a 32-bit
 * value held in a long, combine the two, and format the result back as dotted text.
 */
package com.Telnelio.TunnelSdk.utils.tool;

/**
 * First and last IPv4 address of a network given as address and prefix length.
 */
public class iputils {

    public static String getBeginIpStr(String ip, String prefixLength) {
        long mask = mask(prefixLength);
        return toIp(toLong(ip) & mask);
    }

    public static String getEndIpStr(String ip, String prefixLength) {
        long mask = mask(prefixLength);
        return toIp((toLong(ip) & mask) | (~mask & 0xFFFFFFFFL));
    }

    private static long mask(String prefixLength) {
        int bits = Integer.parseInt(prefixLength.trim());
        // A zero or negative prefix gives mask 0, which covers the whole address space. The final
        // AND cuts the shifted value back to 32 bits, so "32" gives a full mask.
        return bits <= 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
    }

    private static long toLong(String ip) {
        String[] parts = ip.trim().split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // A part above 255 is cut to its low 8 bits. Fewer than four dotted parts throws
            // ArrayIndexOutOfBoundsException.
            value = (value << 8) | (Integer.parseInt(parts[i]) & 0xFF);
        }
        return value;
    }

    private static String toIp(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
