/*
 * Answers a page's "handleAuth" request by checking whether fingerprint authentication is
 * available. It either reports an error to the callback or starts
 * FingerprintIdentificationActivity. In that case the callback is stored in ParameterPipe and its
 * key is passed as the "jsKey" extra, so the activity can deliver the result later.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.minonix.iportal.FingerprintIdentificationActivity;
import com.minonix.iportal.util.ToastUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;

import java.text.MessageFormat;
import java.util.Map;

public class BiometricsServiceCall implements JsCall {
    private Context mCtx;

    @Override
    public Result call(WebView webView, String action, Map<String, String> params, Callback callback) {
        if (action.equals("handleAuth")) {
            // mCtx must be set before checkFingerprint runs, since checkFingerprint builds
            // FingerprintIdentify with it.
            mCtx = webView.getContext();
            int check = checkFingerprint();
            // Cases 0 and 1 show a toast and send an ERROR result; case 2 hands off to the
            // activity. Other actions send nothing.
            switch (check) {
                case 0:
                    ToastUtil.show("您的设备暂不支持生物识别");
                    String message = MessageFormat.format("设备暂不支持生物识别", "轻应用认证");
                    callback.sendResult(new Result(Result.ERROR, message, null));
                    break;
                case 1:
                    ToastUtil.show("您暂未录入生物识别信息,请先录入相关信息");
                    message = MessageFormat.format("暂未录入生物识别信息", "轻应用认证");
                    callback.sendResult(new Result(Result.ERROR, message, null));
                    break;
                case 2:
                    Intent intent = new Intent(webView.getContext(), FingerprintIdentificationActivity.class);
                    intent.putExtra("jsKey", ParameterPipe.putParam(callback));
                    JSUtil.startActivity(webView.getContext(), intent);
                    break;
            }
        }
        return null;
    }

    /**
     * 检查指纹识别是否可用
     *
     * @return 0 设备不支持, 1 未录入指纹, 2 指纹识别可用
     */
    public int checkFingerprint() {
        // 仅安卓6.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reached only on API 23 and above; older devices always get 0. For example, hardware
            // present but nothing enrolled gives 1, an enrolled fingerprint gives 2, and no usable
            // hardware gives 0.
            FingerprintIdentify fingerprintIdentify = new FingerprintIdentify(mCtx);
            fingerprintIdentify.setSupportAndroidL(true);
            fingerprintIdentify.init();
            if (fingerprintIdentify.isHardwareEnable() && !fingerprintIdentify.isFingerprintEnable()) {//硬件支持但没录入指纹
                return 1;
            }
            if (fingerprintIdentify.isFingerprintEnable()) {
                return 2;
            }
        }
        return 0;
    }
}
