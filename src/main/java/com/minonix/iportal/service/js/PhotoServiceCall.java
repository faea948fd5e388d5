/*
 * Launches native image capture or selection for a page, and leaves the answer to the launched
 * screen, which receives a ParameterPipe key for the page's callback. takePicture opens the
 * picture selector and takePhoto opens TakePhotoEmptyActivity. The two face methods open
 * FrontCameraActivity with type small or normal. Unknown method names do nothing after the
 * permission check.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.mine.face.FrontCameraActivity;
import com.minonix.iportal.publication.SelectArticlePicWindow;
import com.minonix.iportal.view.SeuWebView;

import java.text.MessageFormat;
import java.util.Map;

public class PhotoServiceCall implements JsCall {
    Callback callback;
    Context mCtx;

    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {
        // Both face-photo methods skip the take-photo permission check, while every other method,
        // including unknown ones, needs it. So getFacePhoto proceeds without the permission, but
        // takePhoto without it sends an ERROR to the callback.
        if (!METHOD_GETFACEPHOTO.equals(method) && !METHOD_GETFACEPHOTO_SMALL.equals(method) &&
                !JSCheckPermission.getInstance().hasPermission(webView.getContext(), JSCheckPermission.PermTake_Photo, ((SeuWebView) webView).getCurWindowId())) {
            String msg = MessageFormat.format(webView.getContext().getResources()
                    .getString(R.string.permJsCheck), "获取图片", JSCheckPermission.PermTake_Photo);
            callback.sendResult(new Result(Result.ERROR, msg, null));
            return null;
        }
        if (METHOD_TAKEPIC.equals(method)) {
            Intent ps = new Intent(webView.getContext(),
                    SelectArticlePicWindow.class);
            // Only the key travels in the intent; the callback stays in ParameterPipe and becomes
            // removable 20 minutes later.
            String key = ParameterPipe.putParam(callback);
            Log.i("jyang", "pic选择返回：" + key);
            ps.putExtra("jsKey", key);
            JSUtil.startActivity(webView.getContext(), ps);
        } else if (METHOD_TAKEPHOTO.equals(method)) {
            Intent ts = new Intent(webView.getContext(), TakePhotoEmptyActivity.class);
            ts.putExtra("jsKey", ParameterPipe.putParam(callback));
            JSUtil.startActivity(webView.getContext(), ts);
        } else if (METHOD_GETFACEPHOTO_SMALL.equals(method)) {
            Log.e("jyang", "getFacePhotoSmall");
            Intent fs = new Intent(webView.getContext(), FrontCameraActivity.class);
            String key = ParameterPipe.putParam(callback);
            // The type extra is the only difference from the getFacePhoto branch below, which
            // sends normal.
            fs.putExtra("type", "small");
            fs.putExtra("jsKey", key);
            JSUtil.startActivity(webView.getContext(), fs);
        } else if (METHOD_GETFACEPHOTO.equals(method)) {
            Log.e("jyang", "getFacePhoto");
            Intent fp = new Intent(webView.getContext(), FrontCameraActivity.class);
            String key = ParameterPipe.putParam(callback);
            fp.putExtra("type", "normal");
            fp.putExtra("jsKey", key);
            JSUtil.startActivity(webView.getContext(), fp);
        }

        return null;
    }

    private static final String METHOD_TAKEPIC = "takePicture";
    private static final String METHOD_TAKEPHOTO = "takePhoto";
    private static final String METHOD_GETFACEPHOTO = "getFacePhoto";
    private static final String METHOD_GETFACEPHOTO_SMALL="getFacePhotoSmall";
}
