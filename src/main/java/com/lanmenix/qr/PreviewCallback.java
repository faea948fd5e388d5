/*
 * Sends one camera preview frame to a registered Handler as a message holding the preview width,
 * height and raw bytes. The handler is dropped after each send, so setHandler must be called again
 * before the next frame goes out.
 */
package com.lanmenix.qr;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

public final class PreviewCallback implements Camera.PreviewCallback{

    private final CameraConfigurationManager configManager;
    private Handler previewHandler;
    private int previewMessage;

    public PreviewCallback(CameraConfigurationManager configManager){
        this.configManager = configManager;
    }

    public void setHandler(Handler previewHandler,int previewMessage){
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        Handler thePreviewHandler = previewHandler;
        if(cameraResolution!=null&&thePreviewHandler!=null){
            thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x,
                    cameraResolution.y, data).sendToTarget();
            // With the handler cleared, frames that arrive before the next setHandler call are
            // ignored, as are frames that arrive while the resolution is null.
            previewHandler = null;
        }
    }
}
