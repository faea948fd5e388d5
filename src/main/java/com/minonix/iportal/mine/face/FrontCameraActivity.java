/*
 * Shows a round front-camera preview for face capture and returns the captured photo to a
 * JavaScript callback. The callback comes from ParameterPipe under the jsKey extra. The type extra
 * picks the title and is passed along with each capture. The camera starts only after layout:
 * onGlobalLayout squares and rounds the preview, then either starts CameraHelper or requests the
 * camera permission, and a grant then starts it. The result arrives as a FaceSuccessEvent over
 * EventBus, registered in onResume and unregistered in onStop, and is sent back as a base64 JPEG
 * before the activity finishes.
 */
package com.minonix.iportal.mine.face;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.event.FaceSuccessEvent;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.util.SeuLogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class FrontCameraActivity extends SudyActivity implements ViewTreeObserver.OnGlobalLayoutListener,CameraListener{

    private static final String TAG = "CameraActivity";
    /**
     * Request code checked in onRequestPermissionResult to recognise this camera permission
     * request.
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * Passed as specificCameraId so the helper opens the front-facing camera.
     */
    private static final int CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public NBSTraceUnit _nbs_trace;
    private RoundTextureView textureView;
    private TextView takePhoto;
    /**
     * Null until initCamera runs, so the click handler and lifecycle methods check it before use.
     */
    private CameraHelper cameraHelper;
    private Camera.Size previewSize;
    /**
     * Base64 image text from the last FaceSuccessEvent, prefixed with a JPEG data-URI header
     * before sending.
     */
    private String bitmap;
    /**
     * Stays null when no jsKey extra was given, and onReceiveFaceEvent then sends nothing.
     */
    private JsCall.Callback callback;
    private TextView titleName;
    /**
     * Read from the type extra; it picks the title and is handed to cameraHelper.take on each
     * capture.
     */
    private String type;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_front_camera);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("人脸识别");
        setTitleBack(true, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the agent covers all of creation, closed by
        // activityCreateEndIns at the end.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        //获取callback；
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            String tag = (String) getIntent().getExtras().get("jsKey");
            if(tag!=null){
                // The jsKey extra is a key into ParameterPipe, which hands back the callback
                // object stored under it.
                callback = (JsCall.Callback) ParameterPipe.takeParam(tag);
            }
            //拿到类型
            type= (String) getIntent().getExtras().get("type");
            Log.e("jyang", "onCreate: type:"+type );
        }
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Locking orientation keeps valid the display rotation that initCamera reads once.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        takePhoto = (TextView) findViewById(R.id.takePic);
        titleName= (TextView) findViewById(R.id.title_name);
        if(type!=null&&titleName.length()>0&& type.equals("normal")){
            titleName.setText("人脸采集");
        }else{
            titleName.setText("人脸识别");
        }
        // initView only registers the layout listener; the camera starts later, from
        // onGlobalLayout.
        initView();
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps before the camera is set up, such as while permission is pending or was
                // refused, do nothing. After a capture starts, the button is disabled and nothing
                // in this activity re-enables it, so a second capture cannot begin.
                if (cameraHelper != null) {
                    cameraHelper.take(callback,type);
                    takePhoto.setEnabled(false);
                    takePhoto.setText("图片生成中");
                };
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, boolean isGranted) {
        // Only the camera request is handled here; a refusal leaves cameraHelper null, so the
        // capture button and lifecycle calls do nothing.
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            if (isGranted) {
                Log.e("jyang", "权限允许onRequestPermissionResult");
                //开启相机
                initCamera();
            } else {
                Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView() {
        textureView = (RoundTextureView) findViewById(R.id.texture_preview);
        //在布局结束后才做初始化操作
        textureView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    void initCamera() {
        // Built after onGlobalLayout has set the preview's layout params, so previewViewSize
        // receives the square side computed there, along with the current display rotation.
        cameraHelper = new CameraHelper.Builder()
                .cameraListener(this)
                .specificCameraId(CAMERA_ID)
                .previewOn(textureView)
                .previewViewSize(new Point(textureView.getLayoutParams().width, textureView.getLayoutParams().height))
                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .build();
        cameraHelper.start();
    }
    @Override
    public void onGlobalLayout() {
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        //minWH是控件宽高中的较小值
        int minWH = Math.min(textureView.getWidth(), textureView.getHeight());
        //取较小值的3/4作为边长
        params.width = minWH * 3 / 4;
        // Example: a 1080x1400 preview gives minWH 1080, so both sides become 810 and the radius
        // set below is 405, turning the square into a circle.
        params.height = minWH * 3 / 4;
        //更改完参数后重新设置
        textureView.setLayoutParams(params);
        //设置圆角半径为边长的一半
        textureView.setRadius(params.width / 2);
        //调用圆角生成方法
        textureView.turnRound();
        //移除布局监听
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The listener is already removed, so the setLayoutParams above cannot re-enter this
        // method, and the permission check below runs only once.
        Log.e("jyang", "onGlobalLayout");
        // Activity启动后,只请求一次权限
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            initCamera();
        }
    }

    @Override
    protected void onPause() {
        // The helper is stopped here and started again in onResume; release happens only in
        // onDestroy.
        if (cameraHelper != null) {
            cameraHelper.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // The guard avoids double registration, since onResume can follow onPause without an
        // intervening onStop.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // On the first resume cameraHelper is usually still null because the camera starts from
        // onGlobalLayout; later resumes restart it.
        if (cameraHelper != null) {
            cameraHelper.start();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFaceEvent(FaceSuccessEvent event){
        // event.bitmap carries base64 JPEG text; it is wrapped as a data URI with a file name
        // built from the current epoch milliseconds plus .jpg.
        bitmap=event.bitmap;
        // Without both a callback and an image nothing is sent, and the activity stays open.
        if (callback!=null&&bitmap!=null) {
            try {
                Log.e("jyang", "pic length:" + bitmap.length());
                JSONObject object = new JSONObject();
                object.put("pic", "data:image/jpeg;base64," + bitmap);
                Log.e("jyang", "base64！完成");
                object.put("fileName", System.currentTimeMillis() + ".jpg");
                JsCall.Result r = new JsCall.Result(JsCall.Result.SUCCESS, null, object);
                callback.sendResult(r);
                // finish runs only after sendResult returns; if building or sending throws, the
                // error is logged and the screen remains.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }finally {
            }
        }
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
        previewSize = camera.getParameters().getPreviewSize();
        Log.i(TAG, "onCameraOpened:  previewSize = " + previewSize.width + "x" + previewSize.height);
        //在相机打开时，添加对TextureView的尺寸设定
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread so the layout change runs on the main thread,
                // whichever thread delivers this callback.
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                // The preview keeps its width and takes the camera's aspect ratio, swapped at 90
                // or 270 degrees. An 810px width with a 1280x720 preview gives 810*720/1280 = 455
                // at 0 degrees and 810*1280/720 = 1440 at 90 degrees.
                if (displayOrientation % 180 == 0) {
                    layoutParams.height = layoutParams.width * previewSize.height / previewSize.width;
                } else {
                    layoutParams.height = layoutParams.width * previewSize.width / previewSize.height;
                }
                textureView.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    public void onCameraClosed() {
        Log.i(TAG, "onCameraClosed: ");
    }

    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
    }

    @Override
    protected void onDestroy() {
        if (cameraHelper != null) {
            cameraHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreview(byte[] bytes, Camera camera) {

    }

    /**
     * The restart and start hooks wrap their super calls in the tracing agent's begin and end
     * calls so the agent can time them.
     */
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
