/*
 * Wraps one android.hardware.Camera. openDriver opens and configures it on a surface, startPreview
 * and stopPreview track whether preview runs, requestPreviewFrame arms a one-shot callback, and
 * closeDriver releases it. All fields are guarded by the instance lock, so calls from the main and
 * decode threads do not interleave. Preview, frame requests, the flash toggle and the framing
 * rectangle do nothing until a camera is open.
 */
package com.lanmenix.qr;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scan screen: opens it on the preview surface, hands single preview
 * frames to the decoder and switches the flash light.
 */
public final class CameraManager {

    private final CameraConfigurationManager configManager;
    private final PreviewCallback previewCallback;
    private Camera camera;
    /**
     * True between startPreview and stopPreview. It keeps preview from being started or stopped
     * twice and stops a frame callback from being armed with no preview running.
     */
    private boolean previewing;
    /**
     * The flash state is kept here rather than read from the parameters. It is reset to off
     * whenever a camera is opened or closed.
     */
    private boolean flashOn;
    private Rect framingRect;

    public CameraManager(Application context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held does nothing, so the camera from the first open
        // stays in use.
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera, or returns null when the device has
        // none.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("no back camera");
        }
        try {
            theCamera.setPreviewDisplay(holder);
            configManager.initFromCameraParameters(theCamera);
            configManager.setDesiredCameraParameters(theCamera);
        } catch (IOException | RuntimeException e) {
            // The camera is released on any setup failure so it is not left held, and the
            // exception is then rethrown to the caller.
            theCamera.release();
            throw e;
        }
        camera = theCamera;
        flashOn = false;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release, which also clears the handler waiting for a
            // frame.
            stopPreview();
            camera.release();
            camera = null;
            // The rectangle is cleared so it is worked out again after the next open.
            framingRect = null;
            flashOn = false;
        }
    }

    synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // The handler is dropped so a frame that arrives after stop is not delivered.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what (arg1/arg2 = width/height).
     */
    synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            // The callback is one-shot, so each request delivers at most one frame and the caller
            // must ask again for the next.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Turns the torch on or off; returns whether it is on now.
     */
    public synchronized boolean changeFlashLightStatus() {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String wanted = flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
        // If the device lacks the wanted mode, for example has no torch, the current state is
        // returned unchanged.
        if (modes == null || !modes.contains(wanted)) {
            return flashOn;
        }
        parameters.setFlashMode(wanted);
        camera.setParameters(parameters);
        flashOn = !flashOn;
        return flashOn;
    }

    /**
     * The square in the middle of the screen where the code is to be held, in screen pixels.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = configManager.getScreenResolution();
            if (camera == null || screen == null) {
                return null;
            }
            // The side is five eighths of the shorter screen side. On 1080x1920 that is 675,
            // placed at left 202 and top 622.
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The whole preview frame as luminance source for the decoder.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop spans the whole frame, so the framing rectangle does not limit what is decoded.
        // The last argument false means no horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
