package com.minonix.iportal.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for the credentials kept in preferences. The 128-bit key is made once per
 * install and kept in the app's private files; every result is Base64(iv + cipher text).
 */
public class AESOperator {

    private static final String KEY_FILE = "aes.key";
    private static AESOperator instance;
    private byte[] key;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    /**
     * Returns null when the text is null or encryption fails.
     */
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }

    private synchronized byte[] getKey() throws Exception {
        if (key != null) {
            return key;
        }
        Context context = SeuMobileUtil.getContext();
        File file = new File(context.getFilesDir(), KEY_FILE);
        byte[] k = new byte[16];
        if (file.exists() && file.length() == k.length) {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < k.length) {
                    int n = in.read(k, read, k.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
        } else {
            new SecureRandom().nextBytes(k);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(k);
            } finally {
                out.close();
            }
        }
        key = k;
        return key;
    }
}
