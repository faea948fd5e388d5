/*
 * Gets the page's callback from ParameterPipe, checks camera permission, and sends an image
 * capture intent that writes to a fixed file in the cache through a FileProvider Uri. When the
 * camera app returns OK and the file is not empty, the photo is compressed, encoded as base64 and
 * sent as a success result. The activity finishes after every outcome.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.File;

/**
 * Takes one photo with the camera app for the JS call PhotoService.takePhoto and answers the
 * page's callback (extra "jsKey") with {"pic": base64 data uri, "fileName"}. Nothing is answered
 * when the user cancels.
 */
public class TakePhotoEmptyActivity extends SudyActivity {

    private static final int REQUEST_TAKE_PHOTO = 1;

    private JsCall.Callback callback;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("jsKey");
        if (key != null) {
            callback = (JsCall.Callback) ParameterPipe.takeParam(key);
        }
        // Uses the external cache when available, else the internal cache. The fixed name means
        // each capture overwrites the previous one.
        photo = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "js_take_photo.jpg");
        if (savedInstanceState == null) {
            // Skipped after recreation, so the camera is not opened a second time.
            PermissionsUtil.checkCarmPermissions(this, this::takePhoto);
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a provider declared as the package name plus .fileprovider, or
        // getUriForFile throws.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app write the photo through the provider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            finish();
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, boolean isSuccess) {
        if (isSuccess) {
            takePhoto();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file checks cover a camera app that returns OK without writing the photo; in that
        // case nothing is sent.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && callback != null
                && photo.exists() && photo.length() > 0) {
            Bitmap bitmap = null;
            try {
                bitmap = ImageUtil.compress(photo.getAbsolutePath());
                JSONObject obj = new JSONObject();
                obj.put("pic", "data:image/jpeg;base64," + ImageUtil.imgToBase64(bitmap));
                obj.put("fileName", System.currentTimeMillis() + ".jpg");
                callback.sendResult(new JsCall.Result(JsCall.Result.SUCCESS, null, obj));
            } catch (Exception e) {
                SeuLogUtil.error(e);
            } finally {
                // Recycled whether encoding succeeded or failed, so the bitmap's memory is freed
                // at once.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        finish();
    }
}
