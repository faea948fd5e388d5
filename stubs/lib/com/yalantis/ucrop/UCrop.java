// Stand-in for the members of the uCrop fork (PictureSelector's uCrop, not served) that the app calls. The crop
// screen is not rebuilt: start() loads the source through the image engine and writes it whole to the destination
// (the default options crop nothing), then hands the fragment the result as the crop screen would.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final int RESULT_ERROR = 96;

    private final Uri source;
    private final Uri destination;
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
    }

    public void start(final Context context, final Fragment fragment, final int requestCode) {
        imageEngine.loadImage(context, source, 4096, 4096, bitmap -> {
            Intent result = new Intent();
            int code;
            try (OutputStream out = context.getContentResolver().openOutputStream(destination)) {
                if (bitmap == null || out == null) {
                    throw new java.io.IOException("cannot read " + source);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                result.putExtra(EXTRA_OUTPUT_URI, destination);
                code = Activity.RESULT_OK;
            } catch (java.io.IOException e) {
                result.putExtra(EXTRA_ERROR, e);
                code = RESULT_ERROR;
            }
            fragment.onActivityResult(requestCode, code, result);
        });
    }

    public static class Options {
    }
}
