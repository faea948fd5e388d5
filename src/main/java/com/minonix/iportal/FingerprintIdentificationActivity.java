/*
 * Opens a FingerIdentificationDialog on creation and acts on its outcome. The mode is fixed in
 * onCreate by whether a JS callback was taken from ParameterPipe. With a callback, a match, a
 * failure or back each send one JsCall.Result. Without one, only a match leaves, to MainActivity,
 * while a failure keeps the screen open for retry or password login.
 */
package com.minonix.iportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.FingerIdentificationDialog;

import com.alibaba.fastjson.JSONObject;

/**
 * Fingerprint check, in two uses:
 * <ul>
 * <li>at start, when the user turned on fingerprint unlock: a match opens the main screen, and the
 * user may instead log in again with the password;</li>
 * <li>for a web app (JS "Biometrics.handleAuth", extra "jsKey" naming the callback in
 * ParameterPipe): the result goes back to the page and the screen closes.</li>
 * </ul>
 */
public class FingerprintIdentificationActivity extends SudyActivity {

    /**
     * Null in the start-up mode. Otherwise it is set once in onCreate.
     */
    private JsCall.Callback callback;
    private FingerIdentificationDialog dialog;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_fingerprint_identification);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        findViewById(R.id.finger_retry).setOnClickListener(this);
        View usePassword = findViewById(R.id.finger_use_password);
        usePassword.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("jsKey");
        if (key != null) {
            // In the web-app mode the password button is hidden, so only retry and back remain.
            callback = (JsCall.Callback) ParameterPipe.takeParam(key);
            findViewById(R.id.finger_use_password).setVisibility(View.GONE);
        }
        identify();
    }

    private void identify() {
        // A dialog still on screen is not replaced, so repeated retry taps open only one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new FingerIdentificationDialog(this);
        dialog.setOnIdentificationStateListener(new FingerIdentificationDialog.OnIdentificationStateListener() {
            @Override
            public void onIdentificationSuccess() {
                dialog.dismiss();
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    // The page gets a SUCCESS result whose data is {"auth": true}.
                    data.put("auth", true);
                    callback.sendResult(new JsCall.Result(JsCall.Result.SUCCESS, "", data));
                } else {
                    startActivity(new Intent(FingerprintIdentificationActivity.this, MainActivity.class));
                }
                // The screen finishes in both modes, so it is not left on the back stack.
                finish();
            }

            @Override
            public void onIdentificationFailed() {
                dialog.dismiss();
                // In the start-up mode a failure only closes the dialog, and the retry and
                // password buttons stay usable.
                if (callback != null) {
                    callback.sendResult(new JsCall.Result(JsCall.Result.ERROR, "生物识别失败", null));
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.finger_retry) {
            identify();
        } else if (v.getId() == R.id.finger_use_password) {
            // Goes to the login screen and finishes this one, so back does not return here.
            SeuMobileUtil.startLoginActivity(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A waiting page is told of the cancellation before the screen closes. Without a callback,
        // back just closes.
        if (callback != null) {
            callback.sendResult(new JsCall.Result(JsCall.Result.ERROR, "用户取消", null));
        }
        super.onBackPressed();
    }
}
