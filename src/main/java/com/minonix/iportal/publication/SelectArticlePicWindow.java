/*
 * Shows a three-button chooser for taking a photo, picking an image or cancelling, and returns the
 * chosen image to a JavaScript callback. onCreate fetches the callback through ParameterPipe using
 * the "jsKey" extra, asks for camera permission if it is missing, and wires each button to
 * clickBtn. The camera and gallery buttons both start the picker with request code 1001.
 * onActivityResult reads the first selected item and resolves a file path for it, then passes that
 * path to handleImg. handleImg compresses the image, base64-encodes it into a JSON result, sends
 * that to the callback and closes the window.
 */
package com.minonix.iportal.publication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.RelativelyLoginSudyActivity;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.util.ImageSelectionUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SelectArticlePicWindow extends RelativelyLoginSudyActivity {
	public NBSTraceUnit _nbs_trace;
	/**
	 * Permissions that checkPermissions asks for at startup when they are not yet granted; only
	 * the camera is listed.
	 */
	private String[] DANGROUS_PERMISSIONS = new String[] {
			Manifest.permission.CAMERA,
	};

	private RadioButton takePic;
	private RadioButton pickPic;
	private RadioButton cancel;
	private String filePath;
	/**
	 * Receiver for the picked image, set in onCreate; it stays null without a jsKey extra, and
	 * then handleImg sends nothing and only finishes.
	 */
	private JsCall.Callback callback;
	private int limitCount = 1;
	private ArrayList<ImageFile> selectImages;
	private int chooserType;
	/**
	 * Passed to the gallery picker and refilled from every result in onActivityResult; only its
	 * first entry is uploaded.
	 */
	private List<LocalMedia> dataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end,
		// so the whole setup is measured.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		// Both the intent and its extras can be null, so both are checked before the key is read.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String jsKey = (String) getIntent().getExtras().get("jsKey");
			if (jsKey != null) {
				callback = (JsCall.Callback) ParameterPipe.takeParam(jsKey);
			}
		}
		setContentView(R.layout.select_photo_dialog);
		setTitle("");
		// The permission request only opens the system prompt; the buttons below are wired
		// whatever the user answers.
		checkPermissions();
		takePic = findViewById(R.id.btn_take_photo_my);
		pickPic = findViewById(R.id.btn_pick_photo_my);
		cancel = findViewById(R.id.btn_cancel_my);

		takePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				clickBtn(1);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		pickPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				clickBtn(2);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				clickBtn(3);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 点击事件
	 */
	private void clickBtn(int index) {
		// Index 1 starts the camera flow, 2 the gallery and 3 closes the window; any other value
		// does nothing.
		switch (index) {
			case 1:
				takePicture();
				break;
			case 2:
				chooseImage();
				break;
			case 3:
				finish();
				break;
			default:
				break;
		}
	}

	private void chooseImage() {
		// Uses the same request code as takePicture, so onActivityResult handles camera and
		// gallery results with one branch.
		ImageSelectionUtil.create(this,dataList, 1001);
	}

	/**
	 * 单唯拍照
	 */
	private void takePicture(){
		// Camera variant of the picker, called without dataList.
		ImageSelectionUtil.create(this, 1001);
	}

	/**
	 * 检测权限
	 */
	private void checkPermissions() {
		// Only permissions not yet granted are collected, so if the camera is already allowed the
		// list stays empty and no prompt is shown.
		List<String> unpermissions = new ArrayList<String>();
		for(int i =0;i<DANGROUS_PERMISSIONS.length;i++){
			if(ContextCompat.checkSelfPermission(this, DANGROUS_PERMISSIONS[i]) !=
					PackageManager.PERMISSION_GRANTED){
				unpermissions.add(DANGROUS_PERMISSIONS[i]);
			}
		}

		if(unpermissions.size()>0){
			// Code 1000 comes back in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					unpermissions.toArray(new String[unpermissions.size()]),
					1000);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
		int grantResultSign = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that the buttons do not consume closes the window, and the callback gets no
		// result.
		this.finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// A cancelled picker gives null data; returning here leaves the chooser open so the
			// user can try again.
			if (data == null){
				return;
			}
			if (requestCode == 1001) {
                dataList.clear();
                dataList.addAll(PictureSelector.obtainSelectorList(data));
                if (dataList != null) {
                    if(dataList.size()==0){
                        return;
                    }
                    // Only the first item is used, even when the picker returns several.
                    LocalMedia media = dataList.get(0);
                    // On Android 10 and later the compressed path is used when it is non-empty;
                    // otherwise the real path is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (media.getCompressPath()!=null && media.getCompressPath().length()>0){
                            handleImg(media.getCompressPath());
                        }else{
                            handleImg(media.getRealPath());
                        }
                    }else{
                        if (media.getPath().startsWith("content://")) {
                            handleImg(SeuMobileUtil.getRealPathFromURI(activity, Uri.parse(media.getPath())));
                        } else {
                            handleImg(media.getRealPath());
                        }
                    }
                    Log.e("picsel","压缩::"+media.getCompressPath());
                    Log.e("picsel","原图::"+media.getPath());
                    Log.e("picsel","裁剪::"+media.getCutPath());
                    Log.e("picsel","是否开启原图::"+media.isOriginal());
                    Log.e("picsel","原图路径::"+media.getOriginalPath());
                }
			}else if(requestCode == 1000){
                // Results with code 1000 only refill dataList and log each entry; nothing is sent
                // and the window stays open.
                dataList.clear();
                dataList.addAll(PictureSelector.obtainSelectorList(data));
                Log.e("picsel","选择图片张数::"+dataList.size());
                for (LocalMedia media : dataList) {
                    Log.e("picsel","压缩::"+media.getCompressPath());
                    Log.e("picsel","原图::"+media.getPath());
                    Log.e("picsel","裁剪::"+media.getCutPath());
                    Log.e("picsel","是否开启原图::"+media.isOriginal());
                    Log.e("picsel","原图路径::"+media.getOriginalPath());
                }
			}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void handleImg(String path) {
		// A null path, for example from a URI that could not be resolved, returns before finish,
		// so the window stays open.
		if (path == null) {
			return;
		}

		Bitmap b = null;
		if (callback != null) {
			try {
				JSONObject obj = new JSONObject();
				if(Urls.TargetType==ConfigConstant.ClientType_dhu){
					b= ImageUtil.compress(path);
				}else{
					b= ImageUtil.compress(path);
				}
				// The compressed bitmap goes into "pic" as a base64 data URI. "fileName" is the
				// current epoch milliseconds plus ".jpg", for example 1234567890123.jpg.
				obj.put("pic", "data:image/gif;base64,"+ImageUtil.imgToBase64(b));
				obj.put("fileName", System.currentTimeMillis() + ".jpg");
				JsCall.Result result = new JsCall.Result(JsCall.Result.SUCCESS, null, obj);
				callback.sendResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			} finally{
				// The bitmap is recycled in finally, so its memory is freed whether or not
				// encoding and sending succeeded.
				if(b != null){
					b.recycle();
					b = null;
				}
			}
		}

		// Runs whether or not a callback was present, so a successful pick always closes the
		// window.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		// Each lifecycle override from here on wraps its super call between the matching
		// instrumentation calls; keep super in that position.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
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
}
