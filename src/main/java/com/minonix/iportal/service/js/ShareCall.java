/*
 * Starts an ACTION_SEND intent for a page's share action, built from a JSON content param that may
 * hold image, url and text. An image, given as a data URL, is decoded, inserted into the media
 * store and shared as a stream. Otherwise the url, or failing that the text, is shared as plain
 * text. No result is sent to the page.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCall implements JsCall {
    private Context context;
    private String text;
    private String url;
    private String imagebase;
    private String imagebase_cut;

    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {
        context = webView.getContext();
        if (ShareCall.METHOD_SHARE.equals(method)) {
            Log.e("'test", "sharecall");
            String content = params.get("content");
            try {
                // Fields are assigned only when their key is present, and this handler instance
                // serves every call. A value from an earlier share therefore stays in place when a
                // later content omits that key.
                JSONObject json = new JSONObject(content);
                if (json.has("image")) {
                    imagebase = json.getString("image");
                }
                if (json.has("url")) {
                    url = json.getString("url");
                }
                if (json.has("text")) {
                    text = json.getString("text");
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                if (imagebase != null && imagebase.length() > 0) {
                    // Keeps the part after the first comma of a data URL, e.g.
                    // data:image/png;base64,XYZ gives XYZ. An image without a comma throws
                    // ArrayIndexOutOfBoundsException, which this catch does not handle, so it
                    // reaches exec as an ERROR result.
                    imagebase_cut = imagebase.split(",")[1].toString();
                    ContextWrapper mContextWrapper = new ContextWrapper(context);
                    Bitmap bitmap = ImageUtil.base64ToBitmap(imagebase_cut, "", "");
                    // insertImage stores the bitmap in the shared image collection and returns its
                    // content URI as a string, which becomes the shared stream.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(mContextWrapper.getContentResolver(), bitmap, null, null)));
                    intent.setType("image/*");
                } else if (url != null && url.length() > 0) {
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");
                } else if (text != null && text.length() > 0) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setType("text/plain");
                }
                // If none of image, url or text was set, the intent is still started, with no data
                // and no type.
                context.startActivity(intent);
            } catch (JSONException e) {
                SeuLogUtil.error(e);
            }

        }

        return null;
    }

    private static final String METHOD_SHARE = "share";

}
