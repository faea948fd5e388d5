/*
 * Turns a string into a square QR code Bitmap sized from the screen. The constructor sets the side
 * length to a fraction of the shorter screen edge and keeps non-empty contents. encodeAsBitmap
 * then asks ZXing's MultiFormatWriter for a zero-margin bit matrix and paints each module black or
 * white. It returns null when there are no contents or the writer rejects its arguments; a
 * WriterException goes to the caller.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {

    private int dimension = 0;
    private String contents;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public QRCodeEncoder(Context context, String contents){
        // With the default scale on a 1080x1920 screen, the side is (int)(1080*0.875) = 945
        // pixels.
        this(context,contents,0.875f);
    }

    @SuppressWarnings("deprecation")
    private QRCodeEncoder(Context context, String contents, float scalePercentElseFull) {
        WindowManager manager = (WindowManager) context.getSystemService("window");
        // Without a window service, dimension stays 0 and contents stays null, so encodeAsBitmap
        // returns null.
        if(manager==null){
            return;
        }
        Display display = manager.getDefaultDisplay();
        Point screenResolution = new Point();
        display.getSize(screenResolution);
        int width = screenResolution.x;
        int height = screenResolution.y;
        int smallerDimension = width<height?width:height;
        dimension = (int) (smallerDimension*scalePercentElseFull);
        if (contents == null || contents.isEmpty()) {
            return;
        } else {
            this.contents = contents;
        }
    }

    /**
     * Returns UTF-8 as soon as any char is above 255. With null, no character-set hint is added
     * and the writer uses its default.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 255) {
                return "UTF-8";
            }
        }
        return null;
    }

    public Bitmap encodeAsBitmap() throws WriterException {

        if(contents==null){
            return null;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Zero margin, so the bitmap has no blank border around the code.
        hints.put(EncodeHintType.MARGIN,0);
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension,dimension,hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major fill: pixel (x, y) is at y*width + x, which matches the setPixels call
                // with stride width.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
