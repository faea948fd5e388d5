/*
 * Makes blurred copies of bitmaps: blur shrinks the source, runs three horizontal-then-vertical
 * box-blur passes over an int pixel array, and writes the result into a new ARGB_8888 bitmap of
 * the reduced size. Both public entry points share that path and differ only in the scale.
 */
package com.minonix.iportal.util.bulr;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Frosted-glass backgrounds: the bitmap is scaled down and box-blurred three times. radius is
 * the blur radius in pixels of the reduced bitmap (at least 1).
 */
public class UtilBitmap {

    /** Reduction of the header backgrounds. */
    private static final float BITMAP_SCALE = 0.125f;
    /** A freshly picked photo is larger, so it is reduced more. */
    private static final float VIEW_SCALE = 0.0625f;

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        return blur(bitmap, BITMAP_SCALE, radius);
    }

    public static Bitmap blurBitmapView(Context context, Bitmap bitmap, float radius) {
        return blur(bitmap, VIEW_SCALE, radius);
    }

    private static Bitmap blur(Bitmap source, float scale, float radius) {
        // A null source yields null, not an exception.
        if (source == null) {
            return null;
        }
        // Example: 800x600 at BITMAP_SCALE gives 100x75; max(1, ...) keeps tiny sources at least
        // one pixel in each direction.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 2.4 rounds to 2, a five-pixel window; anything below 1.5 becomes 1.
        int r = Math.max(1, Math.round(radius));
        // Three rounds of separable box blur approximate a Gaussian, and each pass costs
        // width*height*(2r+1) reads.
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, width, height, r, true);
            pixels = boxBlur(pixels, width, height, r, false);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * One box blur pass along rows (horizontal) or columns.
     */
    private static int[] boxBlur(int[] in, int width, int height, int r, boolean horizontal) {
        // Writes go to a fresh array because the sums read neighbours that must still hold
        // unblurred values.
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the edges, so count shrinks there: with r = 2, pixel 0
                // averages only pixels 0 to 2.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha from 0 to 255 even when the top bit is set.
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    count++;
                }
                // Integer division truncates, so each channel average rounds down.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
        return out;
    }
}
