/*
 * initFromCameraParameters reads the display size and the camera's supported preview sizes and
 * keeps the chosen size. setDesiredCameraParameters then applies that size with auto focus and a
 * rotated display. Init must run first, or cameraResolution is null when the preview size is set.
 */
package com.lanmenix.qr;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the preview size of the camera: the supported size closest to the screen's, landscape.
 */
public final class CameraConfigurationManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The screen size is put in landscape form, longer side first, to match how preview sizes
        // are given. A 1080x1920 screen asks for 1920x1080.
        int wantW = Math.max(screenResolution.x, screenResolution.y);
        int wantH = Math.min(screenResolution.x, screenResolution.y);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Sizes are compared by pixel area only, not by aspect ratio. The long casts keep
                // the products from overflowing int. On a tie, the first size in the list wins.
                long diff = Math.abs((long) size.width * size.height - (long) wantW * wantH);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        if (best != null) {
            cameraResolution = new Point(best.width, best.height);
        } else {
            // With no supported list, the current preview size is kept. If even that is null, the
            // landscape screen size is used.
            Camera.Size current = parameters.getPreviewSize();
            cameraResolution = current == null ? new Point(wantW, wantH) : new Point(current.width, current.height);
        }
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // This turns the shown preview 90 degrees for a portrait screen. Frame data handed to
        // callbacks keeps the camera's landscape layout.
        camera.setDisplayOrientation(90);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }
}
