/*
 * Builds binary frames for the tunnel protocol. Each frame is collected as a list of byte arrays,
 * with a two-byte length placeholder at list index 2. That placeholder is replaced with the real
 * total once every part has been added, and sysCopy then flattens the list into one array.
 * FNAuthData builds an authentication frame carrying username and session-ID options. FNDataEncode
 * wraps raw payload bytes with the same leading header, a method field and a 0xFF trailer. The
 * static byte arrays are shared by every call and are added to frames directly, not copied.
 */
package com.Telnelio.TunnelSdk.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FNByteUtil {
    //协议版本(byte)
    public static byte[] version = {1};
    //协议(byte)
    public static byte[] proto = {1};
    //全零字段(4字节)
    public static byte[] defaultZero = {0,0,0,0};
    //方法(byte)
    public static byte[] ELK_METHOD_STUN = {1, 0, 0, 0};
    //参数--用户名
    public static byte[] ELK_OPT_USERNAME = {1, 0};
    //参数--会话ID(byte)
    public static byte[] ELK_OPT_SESSID = {2, 0};
    //授权成功的回报
    public static final byte[] FN_AUTH_SUCCESS = new byte[]{1, 2, 0, 31, -128, 1, 0, 4, 1, 0, 0, 0};

    /**
     *
     * @param session 会话ID
     * @param usernames 用户名
     * @return 组装好的报文
     */
    public static byte[] FNAuthData(String session, String usernames) {
     /*
       版本号        协议号         长度位
        |             |              |
        01            01           00 00

                        保留字段
                        |
                        00 00 00 00

                    方法
                     |
                     01 00 00 00

                        参数
                        |
                        01 00

                    参数的长度
                    |
                    01

                参数的内容
                |
                ...

                (会话ID参数同上，最后以0xFF结束)
      */

        ArrayList<byte[]> byteList = new ArrayList<byte[]>();
        //添加版本号
        byteList.add(FNByteUtil.version);
        // A running byte count that becomes the frame's total-length field at the end.
        int length = 0;
        length += FNByteUtil.version.length;
        // 添加协议号
        byteList.add(FNByteUtil.proto);
        length += FNByteUtil.proto.length;

        // 添加报文总长
        // 12：第一块大小，起始块，稍后修正
        short size = (short) 12;
        // This entry must stay at index 2, because the final length is written back with set(2,
        // …). Only version and proto may come before it.
        byteList.add(FNByteUtil.shortToByteArray(size));
        length += 2;
        // 保留字段
        byteList.add(FNByteUtil.defaultZero);
        length += FNByteUtil.defaultZero.length;

        // 方法
        byteList.add(FNByteUtil.ELK_METHOD_STUN);
        length += FNByteUtil.ELK_METHOD_STUN.length;
        // 用户名
        byteList.add(FNByteUtil.ELK_OPT_USERNAME);
        length += FNByteUtil.ELK_OPT_USERNAME.length;
        // 用户名长度
        int nameSize = 0;
        // The length byte is the UTF-8 byte count, so "abc" gives 3 and a two-byte character
        // counts as 2. The char count is kept only if the encoding lookup fails.
        nameSize = usernames.length();
        try {
            nameSize = usernames.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The (byte) cast keeps only the low 8 bits, so a name of 256 bytes would be written as 0.
        byteList.add(new byte[]{(byte) nameSize});
        length += 1;
        //用户名的内容
        try {
            byteList.add(usernames.getBytes("utf-8"));
            length += nameSize;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //会话id
        byteList.add(FNByteUtil.ELK_OPT_SESSID);
        length += FNByteUtil.ELK_OPT_SESSID.length;
        // 会话ID长度
        byteList.add(new byte[]{(byte) session.length()});
        length += 1;
        // 会话具体内容（xxxx）
        try {
            byteList.add(session.getBytes("utf-8"));
            length += session.length();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        //添加结束位0FF
        byteList.add(new byte[]{(byte) 0xFF});
        length++;
        // 修正报文总长
        size = (short) length;
        byteList.set(2, FNByteUtil.shortToByteArray(size));
        return FNByteUtil.sysCopy(byteList);

    }
    //会话ID数据发送(byte)
    public static byte[] FNDataEncode(byte[] session, int lensession) {
        // 版本号（1位）+协议号(1位)+报文总长(2位)+方法(4位)+数据内容+结束位0xFF
        ArrayList<byte[]> byteList = new ArrayList<byte[]>();
        //添加版本号
        byteList.add(FNByteUtil.version);
        int length = 0;
        length += FNByteUtil.version.length;
        // 添加协议号
        byteList.add(FNByteUtil.proto);
        length += FNByteUtil.proto.length;
        // 添加报文总长
        // 12：第一块大小，起始块，稍后修正
        short size = (short) 12;
        byteList.add(FNByteUtil.shortToByteArray(size));
        length += 2;
        // 方法
        byteList.add(FNByteUtil.ELK_METHOD_STUN);
        length += FNByteUtil.ELK_METHOD_STUN.length;

        //数据内容
        byte[] sessionbyte = new byte[lensession];
        // Copies only the first lensession bytes; arraycopy throws IndexOutOfBoundsException if
        // lensession exceeds session.length.
        System.arraycopy(session, 0, sessionbyte, 0, lensession);
        byteList.add(sessionbyte);

        length += lensession;

        //添加结束位0FF
        byteList.add(new byte[]{(byte) 0xFF});
        length++;
        // 修正报文总长
        size = (short) length;
        byteList.set(2, FNByteUtil.shortToByteArray(size));
        return FNByteUtil.sysCopy(byteList);

    }

    /**
     * Big-endian: i=0 takes bits 8–15 and i=1 takes bits 0–7, so 300 becomes {0x01, 0x2C}.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] shortBuf = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >> offset) & 0xff);
        }
        return shortBuf;
    }

    /**
     * Two passes: the first sums the array sizes to allocate once, and the second copies the parts
     * in list order.
     */
    public static byte[] sysCopy(ArrayList<byte[]> srcArrays) {
        int len = 0;
        for (byte[] srcArray : srcArrays) {
            len += srcArray.length;
        }
        byte[] destArray = new byte[len];
        int destLen = 0;
        for (byte[] srcArray : srcArrays) {
            System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
            destLen += srcArray.length;
        }
        return destArray;
    }
}
