/*
 * Produces lowercase hex MD5 digests of strings; the private constructor leaves only the static
 * method usable.
 */
package com.Telnelio.TunnelSdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用安全类
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * MD5摘要，字母小写
     *
     * @param s 需要计算摘要的字符串
     * @return 小写十六进制的摘要字符串
     */
    public static String lowerCaseMd5Encode(String s) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the result is an empty string rather than an exception.
            return "";
        }
        //对字符串进行MD5计算
        md5.update(s.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) {
            //小于16时前面补0
            int value = b & 0xFF;
            if (value < 16) {
                // Pads values below 16 with a leading zero, so 0x0a becomes "0a" and the result is
                // always 32 characters.
                sb.append(0);
            }
            //将结果转成16进制字符串
            sb.append(Integer.toString(value, 16));
        }
        return sb.toString();
    }

}
