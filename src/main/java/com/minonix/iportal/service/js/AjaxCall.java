/*
 * Lets page script make HTTP requests through the app's shared HTTP client. call parses the JSON
 * "request" parameter into a Request, and buildRequest turns it into a GET or POST. The request
 * runs either inline, with the response returned as the Result, or on AsyncUtil, with the Result
 * delivered through the callback. Request adds the WebView cookie for the target URL before the
 * page-supplied headers. Response flattens status, headers and body into a JSON object for the
 * page.
 */
package com.minonix.iportal.service.js;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.HttpGet;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AjaxCall implements JsCall {
    @Override
    public Result call(WebView webView, String action, Map<String, String> params, Callback callback) {
        String request = params.get("request");
        try {
            final Request req = new Request(request);
            final HttpUriRequest realRequest = buildRequest(req);
            final HttpClient client = getClient();
            if (!req.async) {//同步操作
                HttpResponse response = client.execute(realRequest);
                final Response realResponse = new Response(response);
                // The Response is serialized to text and parsed back, giving the JSONObject that
                // Result takes.
                JSONObject obj = JSON.parseObject(realResponse.toString());
                return new Result(Result.SUCCESS, "", obj);
            } else {//异步操作
                AsyncUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpResponse response = client.execute(realRequest);
                            Response realResponse = new Response(response);
                            Result result = new Result(Result.SUCCESS, "", JSON.parseObject(realResponse.toString()));
                            callback.sendResult(result);
                        } catch (Exception e) {
                            Result result = new Result(Result.ERROR, e.getMessage(), null);
                            callback.sendResult(result);
                            SeuLogUtil.error(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return new Result(Result.ERROR, e.getMessage(), null);
        }
        return null;
    }

    /**
     * Headers are copied onto the request in map order, and a POST body is encoded with the
     * charset the page supplied. Any method other than exactly "POST" or "GET" (case-sensitive)
     * yields null.
     */
    HttpUriRequest buildRequest(Request request) throws Exception {
        String method = request.method;
        if ("POST".equals(method)) {
            HttpPost post = new HttpPost(request.url);
            Map<String, String> headers = request.headers;
            for (String key : headers.keySet()) {
                post.setHeader(key, headers.get(key));
            }
            // A missing body or charset makes this line throw, and call then reports an ERROR
            // result.
            HttpEntity entity = new ByteArrayEntity(request.body.getBytes(request.charset));
            post.setEntity(entity);
            return post;
        } else if ("GET".equals(method)) {
            HttpGet get = new HttpGet(request.url);
            Map<String, String> headers = request.headers;
            for (String key : headers.keySet()) {
                get.setHeader(key, headers.get(key));
            }
            return get;
        } else {
            return null;
        }
    }

    /**
     * Uses the underlying client of the app-wide SeuHttpClient, so page requests share its
     * configuration.
     */
    HttpClient getClient() {
        SeuHttpClient client = SeuHttpClient.getClient();
        return client.getHttpClient();
    }


    /**
     * Reads these JSON fields: url, method, headers (an object), async, body and charset.
     */
    private class Request {
        private boolean async;
        private String url;
        private String method;
        private Map<String, String> headers;
        private String body;
        private String charset;

        Request(String json) {
            parse(json);
        }

        private void parse(String str) {
            JSONObject json = JSON.parseObject(str);
            this.url = json.getString("url");
            this.method = json.getString("method");
            headers = new HashMap<>();
            // The WebView's stored cookie for this URL is put first, so a page-supplied "Cookie"
            // header replaces it rather than merging with it.
            String cookieStr = SeuMobileUtil.getCookieManager().getCookie(url);
            headers.put("Cookie", cookieStr);
            JSONObject hds = json.getJSONObject("headers");
            // The headers object is required: when it is absent, hds is null, the loop throws and
            // the whole call fails.
            for (String key : hds.keySet()) {
                String value = hds.getString(key);
                headers.put(key, value);
            }
            // getBoolean returns a Boolean, so a missing "async" unboxes null into the primitive
            // field and throws.
            this.async = json.getBoolean("async");
            this.body = json.getString("body");
            this.charset = json.getString("charset");
        }
    }

    private class Response {
        private int status;
        private String statusLine;
        private String statusText;
        private JSONObject headers = new JSONObject();
        private String body;

        Response(HttpResponse response) throws ParseException, IOException {
            status = response.getStatusLine().getStatusCode();//响应状态码
            statusLine = response.getStatusLine().toString();
            // Takes the text after the second space. For example, "HTTP/1.1 404 Not Found" has
            // spaces at 8 and 12, so the substring from 13 is "Not Found"; multi-word reason
            // phrases stay whole.
            statusText = statusLine.substring(statusLine.indexOf(" ", statusLine.indexOf(" ") + 1) + 1);
            for (Header header : response.getAllHeaders()) {
                // When a header name repeats, the later value overwrites the earlier one.
                headers.put(header.getName(), header.getValue());
            }
            // Reads the whole entity into a string, which consumes it.
            body = EntityUtils.toString(response.getEntity());
        }

        @Override
        public String toString() {
            JSONObject obj = new JSONObject();
            obj.put("statusLine", statusLine);
            obj.put("status", status);
            obj.put("statusText", statusText);
            obj.put("headers", headers);
            obj.put("body", body);
            return obj.toString();
        }
    }
}
