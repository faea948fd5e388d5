/*
 * Turns recognizer callbacks into handler messages for the UI. Each callback may move status
 * forward and then sends a message whose what is the current status and whose obj is a text tag or
 * recognized text. Status goes through ready, speaking and recognition to finished, and returns to
 * none on exit.
 */
package com.minonix.iportal.pronunciation;

import android.os.Handler;
import android.os.Message;

/**
 * 把识别过程转成界面消息: what 为状态 (IStatus), obj 为文字
 * ("readied", "speaking", "stoped", "message"+临时结果, 最终结果, "error", "current_over", "free")
 */
public class CustomeMessageStatusRecogListener implements IRecogListener, IStatus {

    private final Handler handler;
    /**
     * Carried in every message. A callback that does not change it sends the previous value.
     */
    private int status = STATUS_NONE;

    public CustomeMessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrReady() {
        status = STATUS_READY;
        sendStatusMessage("readied");
    }

    @Override
    public void onAsrBegin() {
        status = STATUS_SPEAKING;
        sendStatusMessage("speaking");
    }

    @Override
    public void onAsrEnd() {
        status = STATUS_RECOGNITION;
        sendStatusMessage("stoped");
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        // Partial text is prefixed with "message" so the receiver can tell it from the final text,
        // which is sent bare. Only the first candidate is used, an empty array sends nothing, and
        // the status is left unchanged.
        if (results != null && results.length > 0) {
            sendStatusMessage("message" + results[0]);
        }
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        // Status moves to finished even when there is no result text to send.
        status = STATUS_FINISHED;
        if (results != null && results.length > 0) {
            sendStatusMessage(results[0]);
        }
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
        // A normal finish and a long-speech finish send the same tag.
        status = STATUS_FINISHED;
        sendStatusMessage("current_over");
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage,
                                 RecogResult recogResult) {
        status = STATUS_FINISHED;
        // The error codes go only to the log; the UI receives just the error tag.
        Logger.error("识别错误, 错误码: " + errorCode + ", " + subErrorCode + ", " + descMessage);
        sendStatusMessage("error");
    }

    @Override
    public void onAsrLongFinish() {
        status = STATUS_FINISHED;
        sendStatusMessage("current_over");
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onAsrExit() {
        status = STATUS_NONE;
        sendStatusMessage("free");
    }

    @Override
    public void onOfflineLoaded() {
    }

    @Override
    public void onOfflineUnLoaded() {
    }

    private void sendStatusMessage(String text) {
        // Without a handler, status is still tracked but nothing is sent.
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = status;
        msg.obj = text;
        handler.sendMessage(msg);
    }
}
