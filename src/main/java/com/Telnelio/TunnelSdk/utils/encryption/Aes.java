/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the bytes of the
 * key and IV strings directly. The key must therefore come to 16, 24 or 32 bytes and the IV to 16
 * bytes. encrypt returns Base64 text and decrypt expects Base64 input, so text encrypted with a
 * given key and IV decrypts back to the original with the same pair. Any failure is rethrown as an
 * unchecked RuntimeException.
 */
package com.Telnelio.TunnelSdk.utils.encryption;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
    public static String KEY_ALGORITHM = "AES";
    public static String algorithmStr = "AES/CBC/PKCS5Padding";//AES加密模式,CBC是最常用的模式,AES加密分块加密

    public static boolean initialized;

    public static String decrypt(String cryptText, String privateKey, String iv) {
        try {

            byte[] cryptByte = Base64Decoder.decodeToBytes(cryptText);
            //设置的aes秘钥加载
            Cipher cipher = Cipher.getInstance(algorithmStr);

            // generateIV wraps the IV bytes in AlgorithmParameters, which Cipher.init also
            // accepts; encrypt passes an IvParameterSpec directly, with the same effect.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(privateKey.getBytes(), "AES"), generateIV(iv.getBytes()));

            byte[] decryptedData = cipher.doFinal(cryptByte);
            return new String(decryptedData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String text, String key, String iv) {

        try {
            Cipher cipher = Cipher.getInstance(algorithmStr);
            //用key和iv初始化加密模式
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));

            byte[] encryptedData = cipher.doFinal(text.getBytes());

            return Base64Encoder.encode(encryptedData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    public static AlgorithmParameters generateIV(byte[] iv) throws NoSuchAlgorithmException, InvalidParameterSpecException {
        //获取AES的算法参数
        AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
        //用iv初始化CBC模式的参数
        params.init(new IvParameterSpec(iv));
        return params;
    }
}
