/*
 * Shows a three-button, dialog-style screen that lets the user take a photo or pick one from the
 * gallery through ImageChooserManager, and hands back the chosen image's original file path as the
 * "photoPath" extra with RESULT_OK. A button tap calls choose, which builds the manager and
 * launches the camera or gallery. The result comes back through onActivityResult, which submits it
 * to the manager, and the manager then calls onImageChosen or onError. chooserType and filePath
 * are saved and restored with the instance state, so a rebuilt activity can recreate the manager
 * before submitting.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;

/**
 * 选择头像: 拍照或从相册选取一张图片, 以 "photoPath" (原图路径) 返回给调用者
 */
public class SelectPicPopupWindow extends SudyActivity implements ImageChooserListener {

    /**
     * Created in choose. It is null again if the activity was rebuilt while the camera or gallery
     * was open, and onActivityResult checks for that.
     */
    private ImageChooserManager imageChooserManager;
    private int chooserType;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo_dialog);
        SeuUtil.hideActionBar(this);
        findViewById(R.id.btn_take_photo_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(ImageChooserManager.REQUEST_CAPTURE_PICTURE);
            }
        });
        findViewById(R.id.btn_pick_photo_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(ImageChooserManager.REQUEST_PICK_PICTURE);
            }
        });
        findViewById(R.id.btn_cancel_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps the type and the path returned by choose so onActivityResult can rebuild an equivalent
     * manager. A failure to launch is only logged, and the popup stays open.
     */
    private void choose(int type) {
        chooserType = type;
        imageChooserManager = new ImageChooserManager(this, type, "/com.minonix.iportal/temp", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Touches that the buttons do not consume, such as taps on the surrounding area, close the
     * popup without a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful camera or gallery results are processed. A cancelled pick leaves the
        // popup open for another choice.
        if (resultCode == RESULT_OK && (requestCode == ImageChooserManager.REQUEST_PICK_PICTURE
                || requestCode == ImageChooserManager.REQUEST_CAPTURE_PICTURE)) {
            // After the process was killed the manager is gone, so it is rebuilt with the saved
            // type and reinitialized with the saved path before submit.
            if (imageChooserManager == null) {
                imageChooserManager = new ImageChooserManager(this, chooserType, "/com.minonix.iportal/temp", true);
                imageChooserManager.setImageChooserListener(this);
                imageChooserManager.reinitialize(filePath);
            }
            imageChooserManager.submit(requestCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        chooserType = savedInstanceState.getInt("chooser_type");
        filePath = savedInstanceState.getString("media_path");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Moves to the UI thread before setting the result and finishing. With a null image the
        // activity finishes without setResult, so the caller receives the default cancelled
        // result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    Intent data = new Intent();
                    data.putExtra("photoPath", image.getFilePathOriginal());
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    /**
     * Errors are only logged, and the popup stays open for another try.
     */
    @Override
    public void onError(String reason) {
        Log.e(TAG, "reason:" + reason);
    }
}
