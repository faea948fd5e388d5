/*
 * Computes three MD5 digests of one file: the whole content, streamed in 8192-byte reads, then the
 * first and last block, read with RandomAccessFile. hex renders each digest as two lower-case
 * digits per byte. Any exception is logged and the FileMeta is still returned, with the fields set
 * before the failure kept and the rest left empty.
 */
package com.minonix.iportal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * Fingerprint of a file for the "second upload" check: MD5 of the whole file, of its first and of
 * its last BLOCK bytes (lower-case hex; "" when the file cannot be read).
 */
public class FileMetaUtil {

    private static final int BLOCK = 1024;

    public static FileMeta getFileMeta(File file) {
        FileMeta meta = new FileMeta();
        try {
            MessageDigest full = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    full.update(buf, 0, len);
                }
            } finally {
                in.close();
            }
            meta.md5 = hex(full.digest());
            long length = file.length();
            // Files shorter than BLOCK are hashed whole for both ends: a 300-byte file gives size
            // 300, so both reads start at offset 0. A 5000-byte file reads bytes 0–1023 and
            // 3976–4999.
            int size = (int) Math.min(BLOCK, length);
            meta.header = hex(md5(readAt(file, 0, size)));
            meta.tail = hex(md5(readAt(file, length - size, size)));
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return meta;
    }

    /**
     * readFully throws EOFException if fewer than size bytes follow offset, which sends
     * getFileMeta into its catch.
     */
    private static byte[] readAt(File file, long offset, int size) throws IOException {
        byte[] data = new byte[size];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            raf.readFully(data);
        } finally {
            raf.close();
        }
        return data;
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static class FileMeta {
        private String md5 = "";
        private String header = "";
        private String tail = "";

        public String getMd5() {
            return md5;
        }

        public String getHeader() {
            return header;
        }

        public String getTail() {
            return tail;
        }
    }
}
