// Stand-in for the kbeanie image chooser's ImageChooserManager: picks a picture from the gallery (type 291) or takes
// one with the camera (type 294) through the platform's intents, then copies it into the chooser's folder and makes
// two thumbnails (a half and a quarter of its size), off the main thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Opens the gallery or the camera; for the camera, returns the file the photo will be written to. */
    public String choose() throws Exception {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        if (type == REQUEST_PICK_PICTURE) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, type);
            return null;
        } else if (type == REQUEST_CAPTURE_PICTURE) {
            filePath = FileUtils.getDirectory(folderName) + File.separator + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            activity.startActivityForResult(intent, type);
            return filePath;
        }
        throw new IllegalArgumentException("Cannot choose with type " + type);
    }

    /** The camera's target file, when the activity was recreated while the camera was open. */
    public void reinitialize(String path) {
        filePath = path;
    }

    /** Takes the gallery's or camera's result and hands the listener the chosen image. */
    public void submit(int requestCode, final Intent data) {
        if (requestCode != type) {
            listener.onError("Request code does not match the chooser type");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String original;
                    if (type == REQUEST_PICK_PICTURE) {
                        if (data == null || data.getData() == null) {
                            listener.onError("No image was picked");
                            return;
                        }
                        original = FileUtils.getDirectory(folderName) + File.separator + System.currentTimeMillis() + ".jpg";
                        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(original)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                        }
                    } else {
                        original = filePath;
                    }
                    if (original == null || !new File(original).exists()) {
                        listener.onError("The image file is missing");
                        return;
                    }
                    String thumb = original;
                    String small = original;
                    if (shouldCreateThumbnails) {
                        thumb = thumbnail(original, 2, "_thumb");
                        small = thumbnail(original, 4, "_thumb_small");
                    }
                    listener.onImageChosen(new ChosenImage(original, thumb, small));
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private static String thumbnail(String original, int scale, String suffix) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(original, options);
        if (bitmap == null) {
            return original;
        }
        String path = original.replaceFirst("(\\.[^./]*)?$", suffix + ".jpg");
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            bitmap.recycle();
        }
        return path;
    }
}
