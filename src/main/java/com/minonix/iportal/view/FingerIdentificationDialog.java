/*
 * Shows a centred fingerprint prompt dialog, 80% of the screen width, that starts one
 * identification session in onCreate and reports its outcome through
 * OnIdentificationStateListener. The listener must be set before the dialog is shown, because the
 * success, failure and lock callbacks call it without a null check. A mismatch shakes the finger
 * image and counts down the tries shown in the prompt text. The cancel button only stops the
 * session and dismisses the dialog.
 */
package com.minonix.iportal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minonix.iportal.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerIdentificationDialog extends Dialog {

    /**
     * Try limit passed to startIdentify, then decremented on each mismatch for the prompt text; it
     * never goes below 1.
     */
    private int mCount = 5;

    private ImageView mShakeImage;

    private TranslateAnimation mAnimation;

    private FingerprintIdentify mFingerprintIdentify;

    private TextView mTryText;
    public OnIdentificationStateListener onIdentificationStateListener;

    private Context mCtx;

    public FingerIdentificationDialog(@NonNull Context context) {
        super(context);
        this.mCtx = context;
    }

    public FingerIdentificationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mCtx = context;
    }

    public void setOnIdentificationStateListener(OnIdentificationStateListener onIdentificationStateListener) {
        this.onIdentificationStateListener = onIdentificationStateListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finger_identification_dialog_layout);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();

        lp.gravity = Gravity.CENTER;
        // Truncated to int, so a 1080 px wide screen gives an 864 px dialog; lp is passed back
        // through onWindowAttributesChanged so the new gravity and width take effect.
        lp.width = (int) (dm.widthPixels * 0.8);
        onWindowAttributesChanged(lp);

        mTryText = findViewById(R.id.try_text);
        mTryText.setText("请轻触感应器验证指纹");

        mShakeImage = findViewById(R.id.image_finger);
        // Shifts the image 5 px right and back; CycleInterpolator(8) repeats that swing 8 times
        // within the 800 ms, which gives the shake.
        mAnimation = new TranslateAnimation(0, 5, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setInterpolator(new CycleInterpolator(8));

        mFingerprintIdentify = new FingerprintIdentify(mCtx);
        // Configured and initialised before startIdentify, which takes mCount as its try limit.
        mFingerprintIdentify.setSupportAndroidL(true);
        mFingerprintIdentify.init();
        mFingerprintIdentify.startIdentify(mCount, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                onIdentificationStateListener.onIdentificationSuccess();
            }

            @Override
            public void onNotMatch(int availableTimes) {
                // The shown count comes from mCount rather than availableTimes: starting from 5,
                // the first mismatch shows 4 tries left. Once mCount is 1 the text stays
                // unchanged, but each further mismatch still shakes the image.
                if (mCount > 1) {
                    mCount--;
                    mTryText.setText("指纹不匹配，还可以尝试" + mCount + "次");
                }
                mShakeImage.startAnimation(mAnimation);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                mTryText.setText("请稍后重试");
                onIdentificationStateListener.onIdentificationFailed();
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                mTryText.setText("识别失败,设备暂时锁定");
                onIdentificationStateListener.onIdentificationFailed();
            }

        });

        // Cancelling stops identification and dismisses the dialog, and sends no listener callback.
        findViewById(R.id.cancel_identification).setOnClickListener(v -> {
            mFingerprintIdentify.cancelIdentify();
            dismiss();
        });
    }

    public interface OnIdentificationStateListener {
        void onIdentificationSuccess();

        void onIdentificationFailed();
    }
}
