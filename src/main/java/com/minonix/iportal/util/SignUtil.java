/*
 * Hashes each signing certificate of the running package and compares the hex with the expected
 * value from resources; every failure path, whether no match, no certificate list or an exception,
 * leaves valid false, shows a toast and finishes the given activity.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import com.minonix.iportal.R;

import java.security.MessageDigest;

/**
 * Checks that the installed package is signed with the release certificate, whose SHA-1 (hex,
 * any case, colons allowed) is the string resource app_sign_sha1. A package signed otherwise is
 * not started.
 */
public class SignUtil {

    @SuppressWarnings("deprecation")
    public static void CheckSign(Activity activity) {
        // Colons are stripped so a fingerprint pasted as "AB:CD:..." equals the bare lower-case
        // hex that sha1 builds, once case is ignored.
        String expected = activity.getString(R.string.app_sign_sha1).replace(":", "").trim();
        boolean valid = false;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    if (sha1(signature.toByteArray()).equalsIgnoreCase(expected)) {
                        valid = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Lookup or digest errors are only logged; valid stays false, so they end the activity
            // too.
            SeuLogUtil.error(e);
        }
        if (!valid) {
            Toast.makeText(activity, "应用签名校验失败，请从官方渠道下载安装", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            // b & 0xff turns a byte like -85 into 171, printed as "ab"; the 20 digest bytes give
            // 40 hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
