/*
 * Handles file download responses: success needs no action here, while failure logs the status,
 * headers and throwable and then shows a toast, a file-deleted message for status 404 and a
 * cannot-connect message for every other status.
 */
package com.minonix.iportal.http;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class SudyFileHttpResponseHandler extends FileAsyncHttpResponseHandler {
    public SudyFileHttpResponseHandler(File file) {
        super(file);
    }
    public SudyFileHttpResponseHandler(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(int i, Header[] headers, File file) {
        //下载成功
    }

    @Override
    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
        //下载失败
        SeuLogUtil.error(SeuUtil.SUDY_TAG, null, throwable, headers, i);
        if (i == 404) {
            ToastUtil.show("文件被删除");
        }else {
            ToastUtil.show("无法连接到服务器，下载失败");
        }
    }
}
