/*
 * Takes the WebView's pending file callbacks from ParameterPipe, using keys in the launching
 * intent, and opens FileUploadActivity once. It turns the returned filePath into a file Uri for
 * whichever callback was supplied, then finishes.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.minonix.iportal.SudyActivity;

import java.io.File;

/**
 * Invisible bridge between a page's file input and the local file picker (FileUploadActivity):
 * the picked file goes back to the WebView's callback, found through ParameterPipe under the
 * extra "UploadMessageAboveLKey" (Uri[]) or "UploadCallbackKey" (Uri). A cancelled pick answers
 * null, so the page can open the chooser again.
 */
public class FileChooseActivity extends SudyActivity {

    private static final int REQUEST_PICK_FILE = 1;

    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyAboveL = getIntent().getStringExtra("UploadMessageAboveLKey");
        String key = getIntent().getStringExtra("UploadCallbackKey");
        if (keyAboveL != null) {
            // With no key in the intent the field stays null, and that callback is skipped when
            // the result arrives.
            uploadMessageAboveL = (ValueCallback<Uri[]>) ParameterPipe.takeParam(keyAboveL);
        }
        if (key != null) {
            uploadMessage = (ValueCallback<Uri>) ParameterPipe.takeParam(key);
        }
        // Skipped after recreation, so the picker is not launched a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, FileUploadActivity.class), REQUEST_PICK_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FILE) {
            return;
        }
        // A cancelled pick, a missing result intent or a missing filePath extra all give null.
        String path = resultCode == RESULT_OK && data != null ? data.getStringExtra("filePath") : null;
        Uri uri = path != null ? Uri.fromFile(new File(path)) : null;
        if (uploadMessageAboveL != null) {
            // The array callback gets a one-element array, or null when nothing was picked.
            uploadMessageAboveL.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
        }
        // Reached for every pick result, so the invisible activity always closes once the picker
        // returns.
        finish();
    }
}
