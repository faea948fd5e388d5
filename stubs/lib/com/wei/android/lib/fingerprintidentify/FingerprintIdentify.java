// Stand-in for the FingerprintIdentify library, on the platform's FingerprintManager (under Robolectric its shadow
// is the reader: a test decides a match with authenticationSucceeds()/authenticationFails()). After maxAvailableTimes
// misses the identification fails.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private final Context context;
    private FingerprintManager manager;
    private boolean supportAndroidL;
    private CancellationSignal cancel;

    public FingerprintIdentify(Context context) {
        this.context = context;
    }

    /** Whether vendor readers of Android 5 are tried too; the platform reader serves every version here. */
    public void setSupportAndroidL(boolean supportAndroidL) {
        this.supportAndroidL = supportAndroidL;
    }

    public void init() {
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareEnable() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && manager.hasEnrolledFingerprints();
    }

    public void startIdentify(final int maxAvailableTimes, final BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnable()) {
            listener.onFailed(false);
            return;
        }
        cancel = new CancellationSignal();
        final CancellationSignal signal = cancel;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            private int misses;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onSucceed();
            }

            @Override
            public void onAuthenticationFailed() {
                misses++;
                if (misses >= maxAvailableTimes) {
                    signal.cancel();
                    listener.onFailed(false);
                } else {
                    listener.onNotMatch(maxAvailableTimes - misses);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                if (locked && misses == 0) {
                    listener.onStartFailedByDeviceLocked();
                } else {
                    listener.onFailed(locked);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (cancel != null) {
            cancel.cancel();
        }
    }
}
