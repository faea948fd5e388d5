/*
 * Runs three user-facing flows from one shared singleton. The first is an app update check that
 * offers to download a new APK. The second is that download, which installs the APK only if its
 * package name and signatures match the running app. The third is an error-log upload. Logged-in
 * users upload the zipped log at once. Anonymous users first see a captcha dialog whose image is
 * fetched with the same key that is later sent with their typed code. The captcha views and the
 * one progress dialog are instance fields, so the download and upload flows share one dialog slot.
 * Every outcome goes back through MyCallback.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.js.ErrorLogCall;
import com.minonix.iportal.ui.common.CommonProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtil {

    /**
     * Eagerly created single instance. Because the dialog and captcha views are fields, every
     * caller shares them.
     */
    private static MyUtil sInstance = new MyUtil();
    /**
     * The captcha views are assigned by initIdentifyCodeView and read later by the image callback
     * in getIdentifyCodePic, so the dialog must be built before the image arrives.
     */
    private ImageView identifyCodeImageView;
    private TextView identifyCodeConfirmView;
    private TextView identifyCodeCancelView;
    /**
     * Replaced each time a download or a non-JS upload starts. The response handlers dismiss
     * whatever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog = null;

    private MyUtil() {

    }

    public static MyUtil getInstance() {
        return sInstance;
    }

    /**
     * Posts the hard-coded client version to the update endpoint and reports the outcome through
     * the callback. An update found calls back true and then shows a confirm dialog that starts
     * the download. A result other than "1", a JSON error or an HTTP failure calls back false with
     * no message. A null response gives no callback at all.
     */
    public void checkVersionUpdate(final Activity mContext, final MyCallback callback) {

        RequestParams rp = new RequestParams();
        rp.put("version", "1.5.3");
        SeuHttpClient.getClient().post(Urls.CheckForUpdate_App_URL, rp,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                if (result.equals("1")) {
                                    final JSONObject data = response.getJSONObject("data");

                                    String version = data.getString("version");
                                    // An update is recognised when the version field, read as
                                    // text, is longer than 4 characters. That same field is then
                                    // read as an object for downloadUrl and newVersion. Shorter or
                                    // null text goes to the up-to-date branch.
                                    if (version != null && version.length() > 4) {
                                        // Stores 0 as the check time here, while the up-to-date
                                        // branch stores the current time.
                                        PreferenceUtil.getInstance(mContext.getApplicationContext())
                                                .saveCacheSys("CheckForUpdateTime45", 0L);

                                        final JSONObject versionObject = data
                                                .getJSONObject("version");
                                        if (versionObject != null) {

                                            final String downloadUrl = versionObject
                                                    .getString("downloadUrl");
                                            final String newVersion = versionObject
                                                    .getString("newVersion");
                                            // Marks the persistent sudy_version flag as "1" while
                                            // an update is pending. A successful install path
                                            // resets it to "0".
                                            PreferenceUtil
                                                    .getInstance(mContext.getApplicationContext())
                                                    .savePersistSys("sudy_version", "1");
                                            // The callback fires before the dialog is shown. Here
                                            // true means an update was found, not that it was
                                            // installed.
                                            callback.callback(true, null, null);
                                            AlertDialogUtil.confirm(mContext,
                                                    new AlertDialogConfirmListener() {

                                                        @Override
                                                        public void onConfirm() {
                                                            // 下载
                                                            String apkPath = SettingManager.DIALOG_APK_PATH
                                                                    + "seu_mobile.apk";
                                                            // The APK always targets one fixed path under the
                                                            // APK directory, and missing parent directories are
                                                            // created before the download starts.
                                                            File apkFile = new File(apkPath);
                                                            File parentFile = apkFile
                                                                    .getParentFile();
                                                            if (!parentFile.exists()) {
                                                                parentFile.mkdirs();
                                                            }
                                                            downloadApk(mContext, downloadUrl,
                                                                    apkFile);
                                                        }
                                                    }, new String[]{
                                                            "发现新版本，版本号：" + newVersion
                                                                    + "，是否更新？",
                                                    });

                                        }
                                    } else {
                                        // Up-to-date branch: the message goes to the caller, the
                                        // current time is cached as the last check time, and the
                                        // flag drops back to "0".
                                        callback.callback(false, "当前已是最新版本", null);
                                        PreferenceUtil
                                                .getInstance(mContext.getApplicationContext())
                                                .saveCacheSys("CheckForUpdateTime45",
                                                        System.currentTimeMillis());
                                        PreferenceUtil
                                                .getInstance(mContext.getApplicationContext())
                                                .savePersistSys("sudy_version", "0");
                                    }
                                } else {
                                    // Server answered with a result other than "1". This reports
                                    // failure with no message and leaves the stored values
                                    // untouched.
                                    callback.callback(false, null, null);
                                }
                            } catch (JSONException e) {
                                callback.callback(false, null, null);
                                SeuLogUtil.error(e);
                            }
                        }
                        // The superclass handler still runs after the handling above, whatever the
                        // response held.
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        callback.callback(false, null, null);
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                });
    }

    /**
     * Starts an asynchronous GET that streams the file into apkFile. It then builds the download
     * progress dialog around the request handle. The handlers reach the dialog through the field,
     * so they use the one assigned after get() returns.
     */
    private void downloadApk(final Context context, String downloadUrl, final File apkFile) {
        RequestParams rp = new RequestParams();
        final RequestHandle requestHandle = SeuHttpClient.getClient().get(downloadUrl, rp,
                new SudyFileHttpResponseHandler(apkFile) {

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Sizes are shown in kilobytes. The cast binds before the division, so a
                        // totalSize of 2,048,000 bytes gives a dialog maximum of 2,000.
                        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                        progressDialog.setMax((int) totalSize / 1024);
                        progressDialog.setProgress((int) bytesWritten / 1024);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        progressDialog.dismiss();
                        // An existing file is opened for install only if isSignedLikeThisApp
                        // accepts it. Otherwise it is deleted and the caller hears nothing. The
                        // sudy_version flag is cleared only on the install path.
                        if (response.exists()) {
                            if (!isSignedLikeThisApp(context, response)) {
                                response.delete();
                                return;
                            }
                            PreferenceUtil.getInstance(context.getApplicationContext())
                                    .savePersistSys("sudy_version", "0");
                            FileUtil.openApk(context, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          File errorResponse) {
                        progressDialog.dismiss();
                    }

                });
        progressDialog = CommonProgressDialog.createDownloadProgressDialog(context, progressDialog,
                requestHandle);

    }

    /**
     * Compares the downloaded archive with the installed package. The archive must parse, carry
     * this app's package name, and have non-empty signatures equal to the installed ones element
     * by element and in the same order. A missing installed package is logged and counts as a
     * mismatch.
     */
    private static boolean isSignedLikeThisApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            return Arrays.equals(archiveSignatures, installedSignatures);
        } catch (PackageManager.NameNotFoundException e) {
            SeuLogUtil.error(e);
            return false;
        }
    }

    /**
     * Routes by login state. A current user uploads straight to the signed-in endpoint with no
     * captcha fields; anyone else goes through the captcha dialog first.
     */
    public void submitErrorLog(final Context context, final MyCallback callback) {
        // 是否登录
        if (SeuMobileUtil.getCurrentUser() != null) {
            submitErrorLog(context, callback, Urls.Submit_Error_Log_Url, null, null);
        } else {
            anonySubmitErrorLog(context, callback);
        }

    }

    /**
     * 匿名
     *
     * @param context
     * @param callback
     */

    @SuppressLint("InflateParams")
    private void anonySubmitErrorLog(final Context context, final MyCallback callback) {
        // 验证码的key
        final String idcodeKey = System.currentTimeMillis() + "";

        // The dialog is built before the image request, so the views that the image callback
        // writes to already exist. The timestamp key goes both into the image URL and, on confirm,
        // into the upload.
        initIdentifyCodeView(context, callback, idcodeKey);
        getIdentifyCodePic(context, callback, idcodeKey);
    }

    /**
     * Builds a dialog holding a text field, the captcha image and confirm and cancel buttons. An
     * empty trimmed entry reports the hint text as a failure and keeps the dialog open. A
     * non-empty entry closes it and uploads to the anonymous endpoint with key and code. Cancel
     * closes it and calls back true with no message.
     */
    @SuppressLint("InflateParams")
    private void initIdentifyCodeView(final Context mContext, final MyCallback callback,
                                      final String idcodeKey) {
        // 验证码输入框
        View identifyCodeView = LayoutInflater.from(mContext).inflate(
                R.layout.item_identify_code_dialog, null);
        final EditText identifyEditText = (EditText) identifyCodeView
                .findViewById(R.id.identify_code_edittext_edit);
        identifyEditText.setHint(mContext.getResources().getString(R.string.identify_code_tip_1));
        identifyCodeImageView = (ImageView) identifyCodeView
                .findViewById(R.id.identify_code_imageview);
        identifyCodeConfirmView = (TextView) identifyCodeView
                .findViewById(R.id.identify_code_plsBtnConfirm);
        identifyCodeCancelView = (TextView) identifyCodeView
                .findViewById(R.id.identify_code_plsBtnCancel);
        final AlertDialog identifyDialog = new AlertDialog.Builder(mContext).create();
        identifyDialog.setView(identifyCodeView);
        identifyDialog.show();

        // Set after show(). Back presses and outside touches then cannot dismiss the dialog, so
        // the two buttons are the only ways out.
        identifyDialog.setCancelable(false);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Enter and exit hooks bracket the click handling for instrumentation, on both
                // button paths.
                NBSActionInstrumentation.onClickEventEnter(clickedView, this);
                switch (clickedView.getId()) {
                    case R.id.identify_code_plsBtnConfirm:
                        String idcodeValue = identifyEditText.getText().toString().trim();
                        if (idcodeValue.length() == 0) {
                            callback.callback(
                                    false,
                                    mContext.getResources().getString(
                                            R.string.identify_code_tip_2), null);
                        } else {
                            identifyDialog.cancel();
                            submitErrorLog(mContext, callback, Urls.Submit_Error_Log_Anony_Url,
                                    idcodeKey, idcodeValue);
                        }
                        break;
                    case R.id.identify_code_plsBtnCancel:
                        identifyDialog.cancel();
                        callback.callback(true, null, null);
                        break;

                    default:
                        break;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        // Confirm starts disabled and only a successful image load enables it, so no code can be
        // sent before a captcha is visible.
        identifyCodeConfirmView.setEnabled(false);
        identifyCodeConfirmView.setOnClickListener(listener);
        identifyCodeCancelView.setOnClickListener(listener);

    }

    /**
     * Loads the captcha image for idcodeKey with Picasso into an anonymous Target. Success shows
     * the bitmap and enables confirm. On failure nothing changes, so only cancel works.
     */
    private void getIdentifyCodePic(Context context, final MyCallback callback,
                                    final String idcodeKey) {
        String picUrl = String.format("%s?%s", Urls.Get_Error_Log_ValidCode_Url, "key="
                + idcodeKey);
        if (picUrl == null || picUrl.length() == 0)
            return;
        Picasso.get().load(picUrl).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                identifyCodeImageView.setImageBitmap(bitmap);
                identifyCodeConfirmView.setEnabled(true);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

    }

    /**
     * Asks the log utility to write the error log, then uploads errorLog.zip from external storage
     * to the given url. It sends the client type, a fixed version and a device id: the user's
     * device when logged in, otherwise the hashed serial number. The captcha key and code are
     * added only when non-null.
     */
    private void submitErrorLog(Context mContext, final MyCallback callback, String url,
                                String idcodeKey, String idcodeValue) {

        RequestParams requestParams = new RequestParams();
        String filePath = FileUtil.EXTERNALS_STORAGE + "/errorLog/errorLog.zip";
        File file = new File(filePath);

        // 收集日志
        SeuLogUtil.saveErrorLog2File(mContext.getPackageName());
        // No zip means nothing to send. This is reported as success with false as the extra
        // object, the same shape as a real successful upload.
        if (!file.exists()) {
            callback.callback(true, "提交成功", false);
            return;
        }

        // If opening the file fails, the error is only logged and the request still goes out
        // without the logZip part.
        try {
            requestParams.put("logZip", new FileInputStream(file), "errorLog.zip",
                    "application/zip");
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        requestParams.put("clientType", "android");
        requestParams.put("iportalVersion", "45");
        String userSerialNo = SeuMobileUtil.getUserSerialNoMd5(mContext.getApplicationContext());

        requestParams.put(
                "imie",
                SeuMobileUtil.getCurrentUser() == null ? userSerialNo : SeuMobileUtil
                        .getCurrentUser().getDevice());
        if (idcodeKey != null)
            requestParams.put("idcodeKey", idcodeKey);
        if (idcodeValue != null)
            requestParams.put("idcodeValue", idcodeValue);
        final RequestHandle requestHandle = SeuHttpClient.getClient().post(url, requestParams,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // An upload started from the JS side created no progress dialog, so none
                        // is dismissed. The flag is then cleared after each response.
                        if (!ErrorLogCall.isJscommit) {
                            progressDialog.dismiss();
                        }
                        ErrorLogCall.isJscommit = false;
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                // Result "1" deletes the local log and reports success. Any other
                                // result reports failure and logs the server's reason.
                                if (result.equals("1")) {
                                    SeuLogUtil.deleteErrorLog();
                                    callback.callback(true, "提交成功", false);
                                } else {
                                    callback.callback(false, "提交失败", null);
                                    SeuLogUtil.error(mContext.getPackageName(),
                                            response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                callback.callback(false, "提交失败", null);
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        if (!ErrorLogCall.isJscommit) {
                            progressDialog.dismiss();
                        }
                        ErrorLogCall.isJscommit = false;
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // A network failure passes isSure true with the failure message, unlike
                        // server rejections, which pass false.
                        callback.callback(true, "提交错误日志失败，请检查您的网络", null);
                    }
                });
        // JS 端提交时不显示进度框
        if (!ErrorLogCall.isJscommit) {
            // Created after post() so the dialog can hold the request handle. The handlers above
            // find it through the field when they run.
            progressDialog = CommonProgressDialog.createCommonProgressDialog(mContext,
                    progressDialog, "正在提交...", requestHandle);
        }
    }

    /**
     * Single result channel. isSure is the outcome flag, infoStr an optional user-facing message,
     * and object an extra value that this class passes only as false or null.
     */
    public interface MyCallback {
        void callback(boolean isSure, String infoStr, Object object);
    }

}
