/*
 * Lets the user take a photo or pick images, then hands the result back to whoever opened it.
 * onCreate reads an optional JsCall callback through ParameterPipe, plus the pick limit and
 * earlier selections from the intent, and checks camera permission. Camera shots and single picks
 * go through ImageChooserManager, whose result reaches onImageChosen and, after a confirm dialog,
 * handleImg. handleImg either sends base64 JSON to the callback or sets thumbUrl, realUrl and
 * oriUrl extras as the activity result. Multi-picks are delegated to ChooseImageActivity and its
 * list is passed straight back. chooserType and filePath are saved across recreation so the
 * chooser can be rebuilt before submit.
 */
package com.minonix.iportal.app.publisharticle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.image.ChooseImageActivity;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

public class SelectArticlePicWindow extends SudyActivity implements ImageChooserListener {

    private RadioButton takePic;
    private RadioButton pickPic;
    private RadioButton cancel;

    private String filePath;
    private ImageChooserManager imageChooserManager;

    private int chooserType;
    /**
     * A value of 1 keeps the single-image ImageChooserManager flow, and any other value hands off
     * to ChooseImageActivity.
     */
    private int limitCount = 1;

    private ArrayList<ImageFile> selectImages;
    /**
     * Set only when the intent carries a jsKey; while it is set, handleImg reports to it instead
     * of setting an activity result.
     */
    private JsCall.Callback callback;

    private String[] DANGROUS_PERMISSIONS = {Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(Color.parseColor("#02000000"));//  设置状态栏背景透明
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            String key = (String) getIntent().getExtras().get("jsKey");
            if (key != null) {
                // The callback is looked up by key through ParameterPipe rather than carried in
                // the intent itself.
                callback = (JsCall.Callback) ParameterPipe.takeParam(key);
            }
            // Falls back to 1 when the extra is absent; without any extras the field default of 1
            // stays.
            limitCount = getIntent().getIntExtra("limitCount", 1);
            // May be null; it is forwarded unchanged to ChooseImageActivity.
            selectImages = (ArrayList<ImageFile>) getIntent().getExtras().get("selectImages");
        }
        setContentView(R.layout.select_photo_dialog);
        SeuUtil.hideActionBar(this);

        // Runs on every creation, and a denial closes the activity in onRequestPermissionsResult.
        checkPermissions();

        takePic = (RadioButton) findViewById(R.id.btn_take_photo_my);
        pickPic = (RadioButton) findViewById(R.id.btn_pick_photo_my);
        cancel = (RadioButton) findViewById(R.id.btn_cancel_my);

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtn(1);
            }
        });
        pickPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtn(2);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtn(3);
            }
        });
    }

    /**
     * Button 1 opens the camera, 2 picks images and 3 closes; any other value does nothing.
     */
    private void clickBtn(int checkedId) {
        switch (checkedId) {
            case 1:
                takePicture();
                break;
            case 2:
                chooseImage();
                break;
            case 3:
                finish();
                break;
        }
    }

    private void chooseImage() {
        if (limitCount == 1) {
            // Stored so that onSaveInstanceState can keep it and reinitializeImageChooser can
            // rebuild a manager of the same type.
            chooserType = 291;

            imageChooserManager = new ImageChooserManager(this, 291, "/com.minonix.iportal/temp", true);
            imageChooserManager.setImageChooserListener(this);
            try {
                // The returned path is kept so the manager can be reinitialized after recreation;
                // failures are only logged and the activity stays open.
                filePath = imageChooserManager.choose();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        } else {
            Intent intent = new Intent(this, ChooseImageActivity.class);
            intent.putExtra("limitCount", limitCount);
            intent.putExtra("selectImages", selectImages);
            // The picked list comes back in onActivityResult under this request code.
            startActivityForResult(intent, SettingManager.ChooseImageActivity_FORRESULT);
        }
    }

    private void takePicture() {

        // Uses the other chooser code that onActivityResult sends to submit.
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, 294, "/com.minonix.iportal/temp", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no button consumes reach here, and they close the activity without
        // setting a result.
        finish();
        return true;
    }


    private void checkPermissions() {
        List<String> mRequestPermissions = new ArrayList<>();
        for (int i = 0; i < DANGROUS_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, DANGROUS_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                mRequestPermissions.add(DANGROUS_PERMISSIONS[i]);
            }
        }
        if (mRequestPermissions.size() > 0) { //有权限没有通过，需要申请
            String[] mPermissionsArr = mRequestPermissions.toArray(new String[mRequestPermissions.size()]);
            // The request code is not checked in onRequestPermissionsResult, which treats every
            // request the same way.
            ActivityCompat.requestPermissions(this, mPermissionsArr, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry is examined, which covers the camera as the only listed permission;
        // an empty array, as from an interrupted request, leaves the activity open.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show("请求权限失败，请手动允许后重试。");
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both chooser request codes go to submit, which leads to onImageChosen; a cancelled or
        // failed result matches neither branch and leaves the activity open.
        if (resultCode == RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            // The manager is null if the activity was recreated while the picker was showing, so
            // it is rebuilt from the restored chooserType and filePath.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        } else if (resultCode == RESULT_OK && requestCode == SettingManager.ChooseImageActivity_FORRESULT) {
            // The local list shadows the field and is returned unchanged to this activity's
            // caller.
            ArrayList<ImageFile> selectImages = (ArrayList<ImageFile>) data.getExtras().get("selectImages");
            Intent intent = new Intent();
            intent.putExtra("selectImages", selectImages);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "/com.minonix.iportal/temp", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                filePath = savedInstanceState.getString("media_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Posted to the UI thread so the confirm dialog is shown there whatever thread the chooser
        // calls from; dismissing the dialog leaves the activity open.
        runOnUiThread(new Runnable() {
            public void run() {
                String[] msgs = {"确认发送图片"};
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        handleImg(image);
                    }
                }, msgs);
            }
        });
    }

    private void handleImg(ChosenImage image) {
        if (image != null) {
            if (callback != null) {
                Bitmap bitmap = null;
                try {
                    JSONObject object = new JSONObject();
                    // The dhu client target compresses the original file, and other targets
                    // compress the small thumbnail.
                    if (Urls.TargetType == ConfigConstant.ClientType_dhu) {
                        bitmap = ImageUtil.compress(image.getFilePathOriginal());
                    } else {
                        bitmap = ImageUtil.compress(image.getFileThumbnailSmall());
                    }
                    // The data URI wraps the compressed bitmap as base64, and the file name is the
                    // current time in milliseconds followed by .jpg.
                    object.put("pic", "data:image/gif;base64," + ImageUtil.imgToBase64(bitmap));
                    object.put("fileName", System.currentTimeMillis() + ".jpg");
                    JsCall.Result result = new JsCall.Result(JsCall.Result.SUCCESS, null, object);
                    callback.sendResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            } else {
                // Without a callback the three file paths go back to the caller as result extras.
                Intent data = new Intent();
                data.putExtra("thumbUrl", image.getFileThumbnailSmall());
                data.putExtra("realUrl", image.getFileThumbnail());
                data.putExtra("oriUrl", image.getFilePathOriginal());
                setResult(RESULT_OK, data);
            }
            // Finishing also happens when sending to the callback threw; a null image leaves the
            // activity open.
            finish();
        }
    }

    @Override
    public void onError(String reason) {
        // Chooser errors are only logged, so the activity stays open and the user can try again.
        Log.e(TAG, "reason:" + reason);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
