/*
 * Runs the QR scanner. The camera opens on resume, after a permission request if needed, and
 * closes on pause. The preview starts once both the camera and the surface exist, whichever comes
 * second. A preview frame goes to a background decode only when no decode is running, so at most
 * one frame is decoded at a time. The first decoded text sets done, which stops further decoding
 * and keeps the camera from reopening, and handleResult then runs on the main thread.
 */
package com.minonix.zxing.client;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner on the back camera. Preview frames are decoded one at a time until a code is
 * found. A scan started by a web page (extra "jsKey") answers the page with {"result": text};
 * otherwise a web address opens in the web container and any other text is shown.
 */
public class MipcaActivityCapture extends SudyActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    /**
     * The open camera, or null; set by openCamera and cleared by closeCamera.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Whether the preview surface exists; the preview starts only when both this and the camera
     * are ready.
     */
    private boolean hasSurface;
    /**
     * True while a frame is being decoded; volatile because the worker thread clears it and the
     * preview callback reads it.
     */
    private volatile boolean decoding;
    /**
     * Set once a code is found and never cleared, so this screen scans one code only.
     */
    private volatile boolean done;
    private JsCall.Callback callback;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_mipca_capture);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("扫一扫");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("jsKey");
        if (key != null) {
            // The intent carries only a key, and the callback object itself is taken from
            // ParameterPipe with it.
            callback = (JsCall.Callback) ParameterPipe.takeParam(key);
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the permission is already granted the camera opens now; otherwise the answer arrives
        // in onRequestPermissionResult.
        if (checkPermissions(new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, boolean isSuccess) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (isSuccess) {
            openCamera();
        } else {
            toast("没有相机权限，无法扫描");
            finish();
        }
    }

    private void openCamera() {
        // Skips if the camera is already open, since onResume and a permission result can both
        // arrive, or once a code has been found.
        if (camera != null || done) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                toast("无法打开相机");
                return;
            }
            // Rotates only the on-screen preview by 90 degrees; the bytes given to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (hasSurface) {
                startPreview();
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            toast("无法打开相机");
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Drops frames while a decode is running or after a success; frames keep arriving, so a
        // dropped frame is soon replaced.
        if (decoding || done || data == null) {
            return;
        }
        decoding = true;
        // The size is read while the camera is known to be open, and the worker receives only
        // plain numbers.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        AsyncUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                if (text != null) {
                    // done is set on the worker before the result is posted, so frames arriving in
                    // the meantime are ignored.
                    done = true;
                    AsyncUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(text);
                        }
                    });
                }
                // Cleared whether or not a code was found, which lets the next frame through.
                decoding = false;
            }
        });
    }

    /**
     * The QR code in a preview frame (NV21: its first width*height bytes are the luminance), or
     * null.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Uses the whole frame as the crop, and false means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            // Any decode failure, including no code found, just means this frame had no readable
            // code.
            return null;
        }
    }

    private void handleResult(String text) {
        // openCamera will not reopen the camera afterwards, because done is already set.
        closeCamera();
        if (callback != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("result", text);
                callback.sendResult(new JsCall.Result(JsCall.Result.SUCCESS, null, data));
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            // Closes the screen after the send attempt, even if sending threw.
            finish();
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebAppActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("urls", text);
            startActivity(intent);
            finish();
        } else {
            // The camera stays released while the dialog shows, and confirming it closes the
            // screen.
            AlertDialogUtil.alert(this, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            }, text);
        }
    }
}
