/*
 * Runs decoding as a loop between two threads. The main-looper handler asks CameraManager for a
 * frame, which goes to decodeHandler on the "qr-decode" thread. decode reports back with
 * DECODE_SUCCEEDED or DECODE_FAILED, and a failure at once requests the next frame. SUCCESS pauses
 * the loop until R.id.restart_preview arrives. DONE, set by quitSynchronously, makes every later
 * message be ignored. The constructor starts the thread and the preview and asks for the first
 * frame.
 */
package com.lanmenix.qr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanmenix.water.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan: asks the camera for one preview frame at a time, decodes it on a thread of its
 * own and tells the listener of the first QR code found.
 */
public final class CaptureHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    /**
     * PREVIEW means a frame is awaited or being decoded, SUCCESS means scanning is paused after a
     * result, and DONE means the handler is shut down.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final CameraManager cameraManager;
    private final OnQRParseSucceedListener listener;
    /**
     * The reader is used only on the decode thread and is reset after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private State state;

    public CaptureHandler(String characterSet, CameraManager cameraManager, OnQRParseSucceedListener listener) {
        super(Looper.getMainLooper());
        this.cameraManager = cameraManager;
        this.listener = listener;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the reader to QR codes keeps it from trying other formats on every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starting in SUCCESS lets restartPreviewAndDecode, which only acts from that state, issue
        // the first frame request.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (state == State.DONE) {
            return;
        }
        // The resource id restart_preview is used as a message code here. It resumes scanning
        // after a result was delivered.
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == DECODE_SUCCEEDED) {
            // Scanning stays paused after this until something sends restart_preview to this
            // handler.
            state = State.SUCCESS;
            listener.onQRParseSucceed((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        // A null buffer counts as a failed frame, so another frame is still requested.
        if (data != null) {
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(cameraManager.buildLuminanceSource(data, width, height)));
                result = reader.decodeWithState(bitmap);
            } catch (ReaderException | IllegalArgumentException e) {
                // no code in this frame
            } finally {
                // Reset in finally so reader state from one frame cannot carry into the next.
                reader.reset();
            }
        }
        if (result != null) {
            // obtainMessage targets this handler, so the result is handled on the main thread, not
            // the decode thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    private void restartPreviewAndDecode() {
        // The request is ignored while a frame is already pending, so at most one request is in
        // flight.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // This stops the decode looper, and join waits up to half a second for a decode already
        // under way.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Replies posted before shutdown are removed. DONE would ignore them anyway; removing them
        // just frees them now.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }
}
