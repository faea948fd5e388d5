/*
 * Lets the user pick a custom theme color with two linked horizontal color pickers and apply it
 * across the app through the skin-support library. The first picker feeds the second, passing
 * black and its current color to setColors; the second previews its color on the header layout and
 * home image and stores it in usecolor. Tapping the right title text calls changeSkinColor, which
 * saves a preference flag, stores the color as the skin name, overrides primaryColor and red,
 * applies the theme and closes the progress dialog after one second. On create, the home image is
 * tinted with the saved skin name or the default primaryColor.
 */
package com.minonix.iportal.mine;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.ui.ColorPicker;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import skin.support.content.res.SkinCompatUserThemeManager;
import skin.support.utils.SkinPreference;

@NBSInstrumented
public class SkinUserDefinedActivity extends SudyActivity{

    public NBSTraceUnit _nbs_trace;
    private ImageView image_home;//本地标题图片
    private LinearLayout skin_head_layout;//头部布局
    /**
     * Zero means no color has been picked yet; changeSkinColor then only closes its progress
     * dialog.
     */
    private int usecolor = 0;//当前选中的颜色
    private ProgressDialog changeSkinDialog;
    /**
     * Holds a "#rrggbb" string when a custom color was applied before, which onCreate parses to
     * tint the home image.
     */
    private String currentSkinName;//当前皮肤color

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_skin_user_defined);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("自选颜色");
        setTitleBack(true, R.drawable.nav_back_black);//设置返回键图片
        setTitleRightText("使用");
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // The right title text set to "使用" in initWidght is the only view that triggers applying
        // the color.
        if(v.getId() == R.id.title_rightTv){//使用
            changeSkinColor();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void changeSkinColor() {
        // The progress dialog is created before the branch, so both paths below are responsible
        // for closing it.
        changeSkinDialog = CommonProgressDialog.createCommonProgressDialog(this, changeSkinDialog, "换肤中...");
        if (usecolor != 0) {
            // Persists the flag value "1" under SKIN_COLOR alongside the skin name.
            PreferenceUtil.getInstance(activity).savePersistSys("SKIN_COLOR", "1");//保存皮肤颜色
            // Drops the first two hex digits (alpha) of the eight-digit string: an opaque
            // 0xFF3366CC becomes "ff3366cc", then "3366cc", giving "#3366cc".
            SkinPreference.getInstance().setSkinName("#" + Integer.toHexString(usecolor).substring(2));
            /*
             * 设置皮肤颜色值,redColor 、primaryColor
             */
            SkinCompatUserThemeManager.get().addColorState(R.color.primaryColor,
                    "#"+ Integer.toHexString(usecolor).substring(2));
            SkinCompatUserThemeManager.get().addColorState(R.color.red,
                    "#" + Integer.toHexString(usecolor).substring(2));

            // The color overrides only take effect once apply runs after both are added.
            SkinCompatUserThemeManager.get().apply();

            // 使用线程模拟耗时
            new Thread(() -> {
                try {
                    // Waits one second on a worker thread before closing the dialog, so the dialog
                    // stays visible after the theme is applied.
                    Thread.sleep(1000);
                    if (changeSkinDialog != null && changeSkinDialog.isShowing()) {
                        changeSkinDialog.dismiss();
                    }
                    // The toast is posted to the UI thread because this code runs on the worker
                    // thread.
                    runOnUiThread(() -> ToastUtil.show("换肤成功"));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            // 没有选择颜色 关闭进度条
            if (changeSkinDialog != null && changeSkinDialog.isShowing()) {
                changeSkinDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "SkinUserDefinedActivity");
        map.put("eventId", "skinDefine");
        map.put("value", "自定义主题");
        MobclickAgent.onEventObject(this, "skinDefine", map);
        image_home = (ImageView) findViewById(R.id.home);//首页图片
        skin_head_layout = (LinearLayout) findViewById(R.id.skin_head_layout);//头部布局
        currentSkinName = SkinPreference.getInstance().getSkinName();//获取当前皮肤名
        // With no saved skin name, the image uses the primaryColor resource; otherwise the name,
        // in the "#rrggbb" form written by changeSkinColor, is parsed as a color.
        if (currentSkinName == null || currentSkinName.length() == 0) {//判断当前皮肤名有无 不存在，则图片颜色默认
            image_home.setColorFilter(getResources().getColor(R.color.primaryColor));
        } else {
            image_home.setColorFilter(Color.parseColor(currentSkinName));//存在，则图片颜色有当前颜色
        }
        initViews();//开启选色功能
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 开启选色功能
     */
    private void initViews() {
        final ColorPicker fistPicker = (ColorPicker) findViewById(R.id.color_picker);
        fistPicker.setOrientation(ColorPicker.Orientation.HORIZONTAL);
        final ColorPicker sencondPicker = (ColorPicker) findViewById(R.id.picker);
        sencondPicker.setOrientation(ColorPicker.Orientation.HORIZONTAL);
        fistPicker.setOnColorPickerChangeListener(new ColorPicker.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPicker picker, int color) {
                // Each change in the first picker resets the second picker's colors to black and
                // the newly chosen color.
                sencondPicker.setColors(Color.BLACK, color);
            }

            @Override
            public void onStartTrackingTouch(ColorPicker picker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPicker picker) {
            }
        });
        sencondPicker
                .setOnColorPickerChangeListener(new ColorPicker.OnColorPickerChangeListener() {
                    @Override
                    public void onColorChanged(ColorPicker picker, int color) {
                        // The second picker's color is the one previewed and later applied;
                        // changes in the first picker alone leave usecolor unchanged.
                        image_home.setColorFilter(color);
                        skin_head_layout.setBackgroundColor(color);
                        usecolor = color;
                    }

                    @Override
                    public void onStartTrackingTouch(ColorPicker picker) {
                    }

                    @Override
                    public void onStopTrackingTouch(ColorPicker picker) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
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
