/*
 * Callbacks for camera events: opening with orientation and mirroring, closing, errors,
 * orientation changes, and each preview frame's bytes.
 */
package com.minonix.iportal.mine.face;

import android.hardware.Camera;

public interface CameraListener {

    void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror);

    void onCameraClosed();

    void onCameraError(Exception e);

    void onCameraConfigurationChanged(int cameraID, int displayOrientation);

    void onPreview(byte[] bytes, Camera camera);
}
