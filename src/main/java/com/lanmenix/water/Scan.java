/*
 * Shows a live camera preview, decodes QR codes from it and returns the decoded text to the
 * activity that started it. onResume builds a fresh CameraManager and shares it with the
 * ViewfinderView. The camera opens either at once, if the preview surface already exists, or later
 * from surfaceCreated. initCamera opens the driver and creates the CaptureHandler that decodes
 * frames and calls back onQRParseSucceed. onPause releases the handler, the beep player and the
 * camera in that order. hasSurface is shared between the surface callbacks and the lifecycle
 * methods.
 */
package com.lanmenix.water;

import app.dialog.PermissionAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.lanmenix.qr.BeepManager;
import com.lanmenix.qr.CameraManager;
import com.lanmenix.qr.CaptureHandler;
import com.lanmenix.qr.OnCameraLightClickedListener;
import com.lanmenix.qr.OnQRParseSucceedListener;
import com.lanmenix.qr.ViewfinderView;
import com.lanmenix.utility.StatusBarUtil;
import com.lanmenix.utility.Utility;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Observable;
import java.util.Observer;

@NBSInstrumented
public class Scan extends Activity implements SurfaceHolder.Callback, OnQRParseSucceedListener, OnCameraLightClickedListener, Observer{

    /**
     * Replaced on every onResume because onPause closes its driver; the same instance is handed to
     * viewfinderView so drawing and flash toggling act on the open camera.
     */
    private CameraManager cameraManager;

    //zxing qr code parser manager
    private CaptureHandler handler;
    private BeepManager beepManager;


    private ViewfinderView viewfinderView;


    /**
     * True only between surfaceCreated and surfaceDestroyed; it outlives a pause, so onResume can
     * open the camera immediately instead of waiting for a callback.
     */
    private boolean hasSurface;

    public	NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle icicle) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(icicle);

        // Keeps the display awake while the user aims the camera, since scanning involves no
        // touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.scan);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        new Utility(this).setTitleParams("扫一扫");

        // No preview surface exists yet at creation, so the first onResume always registers the
        // surface callback.
        hasSurface = false;
        beepManager = new BeepManager(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        cameraManager = new CameraManager(getApplication());
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);

        viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setOnCameraLightClickedListener(this);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived a pause, the camera is reopened here; otherwise surfaceCreated
        // will call initCamera once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        // This posts only if initCamera already created a handler above; on a first resume the
        // handler does not exist yet, so nothing is scheduled.
        restartPreviewAfterDelay();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Guards against a second open, for example when surfaceCreated fires after onResume has
        // already opened the camera.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            //打开Camera硬件设备
            cameraManager.openDriver(surfaceHolder);
            // onPause nulls the handler, so each reopen builds a new one bound to the new
            // CameraManager.
            if (handler == null) {
                handler = new CaptureHandler(CHARACTER_SET, cameraManager, this);
            }
        } catch (Exception e) {
            PermissionAlertDialog dialog = new PermissionAlertDialog(this, getString(R.string.open_camera_failed));
            dialog.show();
        }
    }


    @Override
    public void onCameraLightClicked() {
        // The returned new flash state is passed to the viewfinder so its indicator matches the
        // hardware.
        boolean status = cameraManager.changeFlashLightStatus();
        viewfinderView.setFlashStatus(status);
    }

    /**
     * Any click routed here leaves the scanner the same way as the back key, with no result set.
     */
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Decoding is stopped before the camera is closed, so no frame is processed on a released
        // device; nulling forces a fresh handler on resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        beepManager.close();
        cameraManager.closeDriver();

        // The callback is removed only while no surface exists; if one exists it stays registered
        // so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewfinderView is assigned only in onResume, so it is null if the activity is destroyed
        // before its first resume.
        if(viewfinderView != null) {
            viewfinderView.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores repeated creation callbacks so the camera is not initialized twice.
        if(!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for the new surface instead of opening on a dead one.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void restartPreviewAfterDelay() {
        if (handler != null) {
            // Sends the restart_preview message after 1000 ms; CaptureHandler decides what that
            // message does.
            handler.sendEmptyMessageDelayed(R.id.restart_preview, BULK_MODE_SCAN_DELAY_MS);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from an observed object closes the scanner without a result.
        finish();
    }

    @Override
    public void onQRParseSucceed(Result result) {
        // ZXing's ResultParser turns the raw result into a typed result; its display text,
        // trimmed, goes back under the "data" key with RESULT_OK, which WaterController reads in
        // onActivityResult.
        beepManager.playBeepSoundAndVibrate();
        ParsedResult parsedResult = ResultParser.parseResult(result);
        String content = parsedResult.getDisplayResult().trim();

        Intent intent = new Intent();
        intent.putExtra("data", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Character set handed to CaptureHandler for decoding.
     */
    private static final String CHARACTER_SET = "UTF-8";

    private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;

}
