/*
 * Builds or reuses a user's QR code bitmap. On a cache hit the stored PNG is decoded. On a miss
 * the content is encoded with ZXing, painted pixel by pixel, written to the cache file and
 * returned. Because the file name comes from the user id and a hash of the content, changed
 * content gets a new file and old files remain.
 */
package com.minonix.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code pictures of the "my code" screens. A user's code is kept in the cache folder
 * (qrcode_&lt;userId&gt;_&lt;md5 of content&gt;.png), so the same content is drawn once.
 */
public class QRCodeEvents {

    private static final int SIZE = 600;

    /**
     * The QR code of content (SIZE x SIZE, black on white); null when it cannot be made.
     */
    public static Bitmap loadQRcode(String content, String userId) {
        if (content == null || content.length() == 0) {
            return null;
        }
        File cache = new File(SeuMobileUtil.getContext().getCacheDir(),
                "qrcode_" + userId + "_" + MdUtil.MD5(content) + ".png");
        // An unreadable cache file is ignored, and the code is drawn again and written over it.
        if (cache.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(cache.getAbsolutePath());
            if (cached != null) {
                return cached;
            }
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Leaves a quiet zone of one module around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            // The picture takes its size from the matrix rather than from SIZE.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width+x, so in a 600-wide picture
                    // the point (2, 1) is at index 602.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // If writing the cache file fails, the catch below makes the whole call return null.
            FileOutputStream out = new FileOutputStream(cache);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }
            return bitmap;
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }
}
