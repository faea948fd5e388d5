/*
 * Shows a file linked from an article and downloads it on request. onCreate takes the URL from the
 * intent, derives the file name from the text after the last slash and a lowercase extension from
 * the text after the last dot, and picks an icon from that extension. A background thread opens a
 * connection only to read the content length, which is posted back to the UI thread as a readable
 * size. Pressing the button downloads into a folder named after the package under the storage
 * path, swapping the size text for a progress bar, and on success hands the saved path and the
 * extension to FileUtil.openFile.
 */
package com.minonix.iportal.news;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

@NBSInstrumented
public class ArticleFileDownLoadActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private TextView mFileNameTv;
    private String mArticleDownLoadUrl;
    private String mFileName;
    private ImageView mFileIconIv;
    private TextView mFileSizeTv;
    private ProgressBar mProgressBar;
    private Button mFileDownLoadBtn;
    /**
     * Lowercase text after the last dot of the URL; it chooses the icon and is passed to
     * FileUtil.openFile after a successful download.
     */
    private String format;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_article_file_down_load);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("文件下载");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing hooks bracket creation: startTracing comes before super.onCreate and
        // activityCreateEndIns is the last step.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        mFileNameTv = (TextView) findViewById(R.id.file_name_tv);
        mFileIconIv = (ImageView) findViewById(R.id.file_icon_iv);
        mFileSizeTv = (TextView) findViewById(R.id.file_size_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.download_pb);
        mFileDownLoadBtn = (Button) findViewById(R.id.download_btn);
        // The bar stays hidden until the first progress callback of a download.
        mProgressBar.setVisibility(View.GONE);

        mArticleDownLoadUrl = getIntent().getStringExtra("articleUrl");
        // Until a download finishes or fails, this field shows the whole URL, not just mFileName.
        mFileNameTv.setText(mArticleDownLoadUrl);

        int lastIndex = mArticleDownLoadUrl.lastIndexOf("/");
        mFileName = mArticleDownLoadUrl.substring(lastIndex + 1, mArticleDownLoadUrl.length());

        int indexOf = mArticleDownLoadUrl.lastIndexOf(".");
        // Taken from the whole URL, so a URL with no dot yields the entire URL lowercased, and
        // text after the extension such as a query string stays in it; such values get the unknown
        // icon.
        format = mArticleDownLoadUrl.substring(indexOf + 1,mArticleDownLoadUrl.length()).toLowerCase();
        if (format.equals("doc")||format.equals("docx")){
            mFileIconIv.setImageResource(R.drawable.icon_200_doc);
        }else if (format.equals("xls")||format.equals("xlsx")){
            mFileIconIv.setImageResource(R.drawable.icon_200_xlsx);
        }else if (format.equals("ppt")||format.equals("pptx")){
            mFileIconIv.setImageResource(R.drawable.icon_200_pptx);
        }else if (format.equals("pdf")){
            mFileIconIv.setImageResource(R.drawable.icon_200_pdf);
        }else {
            mFileIconIv.setImageResource(R.drawable.icon_200_unknown);
        }

       // The size lookup runs off the main thread because Android forbids network access there;
       // getContentLength makes the connection send its request, and it returns -1 when the server
       // sends no length.
       Executors.newSingleThreadExecutor().execute(() -> {
           HttpURLConnection conn = null;
           try {
               conn = (HttpURLConnection) (NBSInstrumentation.openConnection((new URL(mArticleDownLoadUrl).openConnection())));
               final int contentLength = conn.getContentLength();
               // Views may only be changed on the UI thread, so the formatted size is posted back
               // with runOnUiThread.
               runOnUiThread(() -> {
                   mFileSizeTv.setText(byteToKBMBGB(contentLength));
               });
           } catch (Exception e) {
               // On any error the size text is left as it was.
               e.printStackTrace();
           } finally {
               if (conn != null) {
                   // Disconnecting in finally releases the connection whether or not the length
                   // was read.
                   conn.disconnect();
               }
           }

       });

        // Each press calls downloadFile, which starts a new request.
        mFileDownLoadBtn.setOnClickListener((v -> {
            downloadFile();
        }));

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 将byte转换为合适的单位输出
     */
    private String byteToKBMBGB(long size) {
        // Binary units are used: 1,572,864 bytes gives 1.5 MB and 157,286,400 bytes gives 150 MB,
        // because values above 100 drop the decimal. Sizes of 1024 bytes or less, including the -1
        // of an unknown length, return "未知".
        String value = "";
        if (size >= 1024 * 1024 * 1024) {
            // GB always keeps one decimal; 3,221,225,472 bytes gives 3.0 GB.
            value = String.format("%.1f GB" ,((float)size/(1024L * 1024 * 1024)));
            return value;
        }
        if (size >= 1024 * 1024) { //	如果当前Byte的值大于等于1MB
            float value1 = ((float)size/(1024L * 1024));
            value =  value1 > 100 ? String.format("%.0f MB", value1) : String.format("%.1f MB", value1);
            return value;
        } else if (size > 1024) {  //	如果当前Byte的值大于1KB
            float value2 = ((float)size/(1024L));
            value =  value2 > 100 ? String.format("%.0f KB", value2) : String.format("%.1f KB", value2);
            return value;
        } else {
            return "未知";
        }
    }

    private void downloadFile() {
        // The target folder is named after the package under the path from
        // SeuMobileUtil.getSDPath; mkdirs creates any missing folders on the way.
        String webAppPath = SeuMobileUtil.getSDPath() + File.separator + getPackageName();
        final File file = new File(webAppPath + File.separator + mFileName);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        SeuHttpClient client = SeuHttpClient.getClient();
        RequestParams params = new RequestParams();
        client.get(mArticleDownLoadUrl, params, new SudyFileHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // On progress the size text is hidden and the bar shown; max is set from totalSize
                // on every call.
                mFileSizeTv.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax((int) totalSize);
                mProgressBar.setProgress((int) bytesWritten);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The size text comes back with a done message, then the saved file is opened
                // using the extension worked out in onCreate.
                super.onSuccess(statusCode, headers, file);
                mProgressBar.setVisibility(View.GONE);
                mFileSizeTv.setVisibility(View.VISIBLE);
                mFileSizeTv.setText("下载完成");
                FileUtil.openFile(ArticleFileDownLoadActivity.this, file.getPath(),format);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, File file) {
                super.onFailure(statusCode, headers, t, file);
                // Failure only brings the size text back with a failure message.
                mProgressBar.setVisibility(View.GONE);
                mFileSizeTv.setVisibility(View.VISIBLE);
                mFileSizeTv.setText("下载失败");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end hooks wrap super.onRestart so the tracing agent measures that call;
        // onResume uses the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The activity name is reported to the state monitor on start and on stop.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


}
