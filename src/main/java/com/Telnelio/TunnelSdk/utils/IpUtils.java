/*
 * Converts IPv4 and IPv6 text and CIDR notation into numbers and address ranges, and tests whether
 * an address falls inside a network. isInIpRange expands the CIDR with getIpRange, which asks
 * iputils for the first and last address, and then compares the numbers that ipTolong produces.
 * isInIpv6Range parses both values with the IPv6Network library and relies on its containment
 * check. byte2Hex and ipv6ToLongs stand alone. All members are static and keep no state.
 */
package com.Telnelio.TunnelSdk.utils;

import android.util.Log;

import com.Telnelio.TunnelSdk.utils.tool.iputils;
import com.googlecode.ipv6.IPv6Network;

public class IpUtils {

    /**
     * Each byte is masked to 0..255 and padded to two lowercase hex digits, so {0x0A, (byte)0xFF}
     * gives "0aff" and an empty array gives "".
     */
    public static String byte2Hex(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String result = Integer.toHexString(b[i] & 0xFF);
            if (result.length() == 1) {
                sb.append("0");
            }
            sb.append(result);
        }
        return sb.toString();
    }

    /**
     * 计算byte数组各字节（无符号）之和
     */
    public static int byteArrayToInt(byte[] byteArray) {

        int value = 0;

        for (int i = 0; i < byteArray.length; i++) {

            // The mask makes each byte unsigned, so (byte)-1 adds 255 rather than -1.
            value += byteArray[i] & 0x000000FF;

        }

        return value;

    }

    protected static String getIpRange(String cidr) {
        // An address without a prefix is treated as a single host, /32.
        if (!cidr.contains("/")) {
            cidr = cidr + "/32";
        }

        if (cidr == null) {
            return null;
        }

        String[] strs = cidr.split("/");
        String ipAddress = strs[0];
        String host = strs[1];
        // For /32 the bare address comes back with no dash, which sends isInIpRange to its
        // text-equality branch.
        if ("32".equalsIgnoreCase(host)) {
            return ipAddress;
        }
        String beginIpStr = iputils.getBeginIpStr(ipAddress, host);
        String endIpStr = iputils.getEndIpStr(ipAddress, host);
        // The lower address is placed first so that callers can split on the dash and read low,
        // then high.
        if (IpUtils.ipTolong(beginIpStr) > IpUtils.ipTolong(endIpStr)) {
            return endIpStr + "-" + beginIpStr;
        }
        return beginIpStr + "-" + endIpStr;
    }

    protected static String getIpv6Range(String cidr) {
        IPv6Network iPv6Network = IPv6Network.fromString(cidr);
        // toLongString writes every group in full, so both ends have a fixed-width text form.
        String start = iPv6Network.getFirst().toLongString();
        String end = iPv6Network.getLast().toLongString();
        Log.i("iPv6Network", "iPv6Network: " + start + "-" + end);
        // This compares the sums of the character codes of the two strings, not their numeric
        // address values.
        if (byteArrayToInt(start.getBytes()) > byteArrayToInt(end.getBytes())) {
            return end + "-" + start;
        }
        return start + "-" + end;
    }

    /**
     * 根据子网掩码位数（入参），获取对应位数的子网掩码。
     */
    protected static String getNetMask(String bitmask) {
        StringBuilder sbf;
        int inetmask;
        sbf = new StringBuilder();
        try {
            // Text that is not a number prints the parser message and yields null. Prefixes above
            // 32 also yield null.
            inetmask = Integer.parseInt(bitmask);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            return null;
        }
        if (inetmask > 32)
            return null;
        //整字节的个数和剩余的位数
        int fullBytes = inetmask / 8;
        int restBits = inetmask % 8;
        int[] maskBytes = new int[4];
        for (int i = 0; i < fullBytes; i++) {
            maskBytes[i] = 255;
        }
        for (int i = fullBytes; i < 4; i++) {
            maskBytes[i] = 0;
        }
        //剩余的位从高位开始置1
        for (; restBits > 0; restBits--) {
            maskBytes[fullBytes] += 1 << (8 - restBits);
        }
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                sbf.append(maskBytes[i]);
            } else {
                sbf.append(maskBytes[i] + ".");
            }
        }
        return sbf.toString();
    }

    public static long ipTolong(String ipAddr) {
        long[] ip = new long[4];
        //先找到IP地址字符串中.的位置
        int position1 = ipAddr.indexOf(".");
        int position2 = ipAddr.indexOf(".", position1 + 1);
        int position3 = ipAddr.indexOf(".", position2 + 1);
        //将每个.之间的字符串转换成整型
        ip[0] = Long.parseLong(ipAddr.substring(0, position1));
        ip[1] = Long.parseLong(ipAddr.substring(position1 + 1, position2));
        ip[2] = Long.parseLong(ipAddr.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(ipAddr.substring(position3 + 1));
        Log.i("ipTolong", "ipTolong: " + ip[0]);
        Log.i("ipTolong", "ipTolong: " + ip[1]);
        Log.i("ipTolong", "ipTolong: " + ip[2]);
        Log.i("ipTolong", "ipTolong: " + ip[3]);
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    public static long[] ipv6ToLongs(String ipv6_string) {
        if (ipv6_string == null || ipv6_string.isEmpty())
            throw new IllegalArgumentException("ipv6_string cannot be null.");
        // All eight groups must be written out. Compressed "::" forms split into fewer pieces and
        // are rejected.
        String[] steps = ipv6_string.split(":");
        if (steps.length != 8) {
            throw new IllegalArgumentException(ipv6_string + " is not an ipv6 address.");
        }
        long[] longs = new long[2];
        long temp = 0;
        for (int i = 0; i < 8; ++i) {
            // Groups 0-3 go into longs[0] and groups 4-7 into longs[1]. i&3 is the position within
            // a half, so group 0 shifts left 48 bits and group 3 is not shifted.
            temp = (Long.parseLong(steps[i], 16)) << ((3 - (i & 3)) * 16);
            longs[i >> 2] |= temp;
        }
        return longs;
    }

    public static boolean isInIpRange(String cidr, String ipaddr) {

        Log.i("isInIpRange", "isInIpRange: " + cidr);
        Log.i("isInIpRange", "isInIpRange: " + ipaddr);
        String ipRanges = getIpRange(cidr);
        //判断是否是网段地址
        //将输入的ip与需要判断的IP地址做判断
        if (ipRanges.contains("-")) {
            String[] strs = ipRanges.split("-");
            long lowIp = ipTolong(strs[0]);
            long highIp = ipTolong(strs[1]);

            long ip = ipTolong(ipaddr);
            // Both bounds are inclusive, so the first and last addresses of the network match.
            if (lowIp <= ip && ip <= highIp) {
                return true;
            }
        } else {
            if (ipaddr.equals(ipRanges)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInIpv6Range(String cdir, String ipstr) {

        Log.i("isInIpv6Range", "ipMask: " + cdir);
        Log.i("isInIpv6Range", "ip: " + ipstr);
        String ipRanges = getIpv6Range(cdir);
        // A bare address gets /128 so it parses as a one-address network and can be compared with
        // cdir in the same form.
        if (!ipstr.contains("/")) {
            ipstr = ipstr + "/128";
        }
        if (ipstr.equals(cdir)) {
            return true;
        }
        //判断是否是网段地址
        //将输入的ip与需要判断的IP地址做判断
        if (ipRanges.contains("-")) {

            String[] strs = ipRanges.split("-");
            int lowIp = byteArrayToInt(strs[0].getBytes());
            int highIp = byteArrayToInt(strs[1].getBytes());
            IPv6Network iPv6ipstr = IPv6Network.fromString(ipstr);
            String ipStrings = iPv6ipstr.getFirst().toLongString();
            int ip = byteArrayToInt(ipStrings.getBytes());
            if (IPv6Network.fromString(cdir).contains(iPv6ipstr.getFirst())) {
                return true;
            }
        }

        return false;
    }
}
