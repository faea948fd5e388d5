/*
 * Builder collects the preview view, rotation, camera id and listener. The constructor registers a
 * texture listener so the preview surface can be attached whenever it appears. start opens the
 * chosen or last camera, derives display orientation and mirroring, picks the preview size closest
 * in shape to the view and starts the preview, reporting each step to CameraListener. stop, or the
 * destruction of the surface, closes the camera again. take only works between start and stop, and
 * it turns the photo upright using the orientation and mirroring set by the latest start.
 */
package com.minonix.iportal.mine.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;

import com.minonix.iportal.event.FaceSuccessEvent;
import com.minonix.iportal.service.js.JsCall;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 相机(Camera1)的打开, 预览与拍照: 预览显示在 TextureView 上, 拍照后把照片转成 base64 JPEG 通过
 * EventBus 发出 FaceSuccessEvent. 由 Builder 创建.
 */
public class CameraHelper implements Camera.PreviewCallback {

    private static final String TAG = "CameraHelper";
    /** type "small" 的照片长边像素, 其他为 NORMAL_SIDE */
    private static final int SMALL_SIDE = 320;
    private static final int NORMAL_SIDE = 960;

    private Camera mCamera;
    private int mCameraId;
    private Point previewViewSize;
    private TextureView previewDisplayView;
    private Camera.Size previewSize;
    /**
     * Display rotation as a Surface.ROTATION_ value from 0 to 3; getCameraOri turns it into
     * degrees.
     */
    private int rotation;
    /**
     * Degrees passed to setDisplayOrientation, also used to rotate taken photos.
     */
    private int displayOrientation = 0;
    /**
     * Set true for front cameras; the photo is then flipped horizontally.
     */
    private boolean isMirror = false;
    /**
     * Null means the last camera index is used.
     */
    private Integer specificCameraId;
    private CameraListener cameraListener;

    private CameraHelper(Builder builder) {
        previewDisplayView = builder.previewDisplayView;
        specificCameraId = builder.specificCameraId;
        cameraListener = builder.cameraListener;
        rotation = builder.rotation;
        previewViewSize = builder.previewViewSize;
        if (previewDisplayView != null) {
            previewDisplayView.setSurfaceTextureListener(textureListener);
        }
    }

    public synchronized void start() {
        // A second start while the camera is open does nothing, so stop must run first to reopen
        // it.
        if (mCamera != null) {
            return;
        }
        // The default is the highest camera index; with two cameras, for example, it is 1. A
        // specificCameraId above that index is ignored. With no cameras the index is -1, and start
        // only reports an error.
        mCameraId = Camera.getNumberOfCameras() - 1;
        if (specificCameraId != null && specificCameraId <= mCameraId) {
            mCameraId = specificCameraId;
        }
        if (mCameraId == -1) {
            if (cameraListener != null) {
                cameraListener.onCameraError(new Exception("camera not found"));
            }
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            // getCameraOri reads mCameraId and also sets isMirror. It must therefore run after the
            // id is chosen and before onCameraOpened reports the mirroring.
            displayOrientation = getCameraOri(rotation);
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(), previewViewSize);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            // If the view's surface is not ready yet, the preview starts without a target, and
            // onSurfaceTextureAvailable attaches the surface later.
            if (previewDisplayView != null && previewDisplayView.getSurfaceTexture() != null) {
                mCamera.setPreviewTexture(previewDisplayView.getSurfaceTexture());
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            if (cameraListener != null) {
                cameraListener.onCameraOpened(mCamera, mCameraId, displayOrientation, isMirror);
            }
        } catch (Exception e) {
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    public synchronized void stop() {
        if (mCamera == null) {
            return;
        }
        // The preview callback is cleared first so that no frame is delivered while the camera is
        // released. Setting mCamera to null lets start open it again.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    /**
     * After release the helper keeps no view, listener or sizes. A later start would open the
     * camera with no preview target and no callbacks.
     */
    public void release() {
        stop();
        previewDisplayView = null;
        specificCameraId = null;
        cameraListener = null;
        previewViewSize = null;
        previewSize = null;
    }

    /**
     * 拍一张照片; 照片(按 type 缩放, 转正后的 base64 JPEG)以 FaceSuccessEvent 发出
     */
    public synchronized void take(JsCall.Callback callback, final String type) {
        if (mCamera == null) {
            return;
        }
        // The photo arrives asynchronously in onPictureTaken. Type "small" limits the long side to
        // 320 px; any other value, including null, limits it to 960.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                EventBus.getDefault().post(new FaceSuccessEvent(toBase64(data, "small".equals(type) ? SMALL_SIDE : NORMAL_SIDE)));
            }
        });
    }

    private String toBase64(byte[] jpeg, int maxSide) {
        // If the bytes cannot be decoded, they are sent as base64 without scaling or turning.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return Base64.encodeToString(jpeg, Base64.NO_WRAP);
        }
        Matrix matrix = new Matrix();
        // The scale never enlarges a photo. A 1920x1080 photo with maxSide 960 gets 0.5 and
        // becomes 960x540, while a 640x480 photo stays at scale 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // For a front camera, the negative x scale mirrors the picture horizontally and the
        // rotation uses the negated display orientation.
        matrix.postScale(isMirror ? -scale : scale, scale);
        matrix.postRotate(isMirror ? -displayOrientation : displayOrientation);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The photo is re-encoded at JPEG quality 80, and NO_WRAP keeps the base64 on one line.
        turned.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private int getCameraOri(int rotation) {
        int degrees = rotation * 90; // Surface.ROTATION_0..270 are 0..3
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // For a front camera, sensor orientation 270 at rotation 0 gives (270+0)%360=270, then
        // (360-270)%360=90. The second step accounts for the front preview being mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
            isMirror = true;
        } else {
            // For a back camera, sensor orientation 90 at rotation 1 (90 degrees) gives
            // (90-90+360)%360=0.
            result = (info.orientation - degrees + 360) % 360;
            isMirror = false;
        }
        return result;
    }

    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point previewViewSize) {
        // With no supported list, the camera's current preview size is kept; mCamera must already
        // be open here.
        if (sizes == null || sizes.isEmpty()) {
            return mCamera.getParameters().getPreviewSize();
        }
        Camera.Size best = sizes.get(0);
        // Without a usable view size, the first supported size is used.
        if (previewViewSize == null || previewViewSize.x <= 0 || previewViewSize.y <= 0) {
            return best;
        }
        // The target ratio is long side over short side, so the view's orientation does not
        // matter. A 1080x1920 view gives 1.78, which matches a 1280x720 size exactly (diff 0)
        // rather than 640x480 (1.33, diff 0.44). On equal difference the wider size wins.
        float wanted = (float) Math.max(previewViewSize.x, previewViewSize.y) / Math.min(previewViewSize.x, previewViewSize.y);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - wanted);
            if (diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Every preview frame is forwarded as raw data to the listener, if one is set.
        if (cameraListener != null) {
            cameraListener.onPreview(data, camera);
        }
    }

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // This attaches the surface to a camera that start has already opened; if the camera
            // is not open yet, start attaches the surface itself.
            if (mCamera != null) {
                try {
                    mCamera.setPreviewTexture(surfaceTexture);
                } catch (Exception e) {
                    Log.e(TAG, "setPreviewTexture", e);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Losing the surface closes the camera.
            stop();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    /**
     * Every setting is optional. An unset rotation means 0, and an unset camera id means the last
     * camera.
     */
    public static final class Builder {

        private TextureView previewDisplayView;
        private Integer specificCameraId;
        private CameraListener cameraListener;
        private Point previewViewSize;
        private int rotation;

        public Builder() {
        }

        public Builder previewOn(TextureView val) {
            previewDisplayView = val;
            return this;
        }

        public Builder previewViewSize(Point val) {
            previewViewSize = val;
            return this;
        }

        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        public Builder specificCameraId(Integer val) {
            specificCameraId = val;
            return this;
        }

        public Builder cameraListener(CameraListener val) {
            cameraListener = val;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
