/*
 * Encrypts strings to Base64 text and decrypts that text back using AES in ECB mode with PKCS5
 * padding and the single key in decryptKey, shared by both directions through the eager singleton.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static EncryptUtils instance = new EncryptUtils();
    private String ALGORITHMSTR = "AES/ECB/PKCS5Padding";
    private String KEY;
    /**
     * Its getBytes() form is the AES key for both encrypt and decrypt, so its byte length must be
     * 16, 24 or 32, and changing it stops earlier output from decrypting.
     */
    String decryptKey = "YOUR_AES_KEY_16B";

    public static EncryptUtils getInstance() {
        return instance;
    }

    public String decrypt(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        Cipher cipher = Cipher.getInstance(this.ALGORITHMSTR);
        // Mode 2 is Cipher.DECRYPT_MODE; flag 0 is Base64.DEFAULT.
        cipher.init(2, new SecretKeySpec(this.decryptKey.getBytes(), "AES"));
        return new String(cipher.doFinal(Base64.decode(str.getBytes("UTF-8"), 0)));
    }

    public String encrypt(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        Cipher cipher = Cipher.getInstance(this.ALGORITHMSTR);
        // Mode 1 is Cipher.ENCRYPT_MODE, and flag 0 (Base64.DEFAULT) is the same one decrypt
        // decodes with.
        cipher.init(1, new SecretKeySpec(this.decryptKey.getBytes(), "AES"));
        return new String(Base64.encode(cipher.doFinal(str.getBytes("utf-8")), 0), "UTF-8");
    }
}
