/*
 * CaptureHandler calls this on the main thread with the decoded result, and scanning then stays
 * paused.
 */
package com.lanmenix.qr;

import com.google.zxing.Result;

/**
 * Told when a preview frame held a QR code.
 */
public interface OnQRParseSucceedListener {

    void onQRParseSucceed(Result result);
}
