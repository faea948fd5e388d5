/*
 * Lets the user pick an app theme colour from a fixed set of swatches, or open a separate screen
 * for a user-defined theme, and marks the active choice with a tick image. Each swatch listener
 * turns a colour resource into a "#rrggbb" string and hands it to changeSkin. changeSkin stores
 * that string through the skin-support library, binds it to R.color.primaryColor, writes the
 * SKIN_COLOR preference and re-runs checkChooseSkin. checkChooseSkin, called at the end of
 * onCreate and after every change, reads SKIN_COLOR and the stored skin name to decide which tick
 * is visible, and onResume repeats its user-defined branch. Two extra swatches and their ticks
 * exist only when Urls.TargetType is the seu client type, which also picks the layout.
 */
package com.minonix.iportal.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.event.ChangeSkinEvent;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import skin.support.content.res.SkinCompatUserThemeManager;
import skin.support.utils.SkinPreference;

//更换主题的activity
@NBSInstrumented
public class ChangeSkinActivity extends SudyActivity {
    /**
     * Trace handle declared for the NBS instrumentation agent; this class never reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Swatch images; tapping one applies the matching colour. seu_green and seu_yellow are looked
     * up only for the seu client type and stay null otherwise, so every use of them sits behind
     * the same TargetType check.
     */
    private ImageView image_default;
    private ImageView seu_green;
    private ImageView seu_yellow;
    private ImageView image_blue;
    private ImageView image_red;
    private ImageView image_green;
    private ImageView image_sky_blue;
    /**
     * Tick images, one per swatch; checkChooseSkin leaves at most one of them visible.
     * choose_seu_green and choose_seu_yellow follow the same seu-only rule as their swatches.
     */
    private ImageView choose_default;
    private ImageView choose_red;
    private ImageView choose_green;
    private ImageView choose_blue;
    private ImageView choose_sky_blue;
    private ImageView choose_seu_green;
    private ImageView choose_seu_yellow;

    /**
     * Entry image for the user-defined theme screen and its tick, which is shown when SKIN_COLOR
     * is "1".
     */
    private ImageView defined;
    private ImageView choose_defined;

    /**
     * Progress dialog shown while a skin is applied; changeSkin replaces it on each call and a
     * background thread dismisses it about one second later.
     */
    private ProgressDialog changeSkinDialog;

    @Override
    protected void setRootView() {
        super.setRootView();
        // The seu client type gets its own layout, which must contain the extra swatch and tick
        // ids that onCreate looks up for that type.
        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
            setContentView(R.layout.activity_seu_change_skin);
        } else {
            setContentView(R.layout.activity_change_skin);
        }
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        this.setTitleName("个性换肤");
        this.setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is the last step, so the
        // agent covers the whole setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // 友盟统计相关代码
        Map<String, Object> map = new HashMap<>();
        map.put("className", "ChangeSkinActivity");
        map.put("eventId", "changeSkin");
        map.put("value", "切换主题");
        // Logs a "changeSkin" analytics event with these three attributes each time the screen is
        // created.
        MobclickAgent.onEventObject(this, "changeSkin", map);

        // 初始化点击事件监听
        image_default = (ImageView) findViewById(R.id.image_default);
        image_sky_blue = (ImageView) findViewById(R.id.image_sky_blue);
        image_red = (ImageView) findViewById(R.id.image_red);
        image_green = (ImageView) findViewById(R.id.image_green);
        image_blue = (ImageView) findViewById(R.id.image_blue);

        // These must be bound before checkChooseSkin runs at the end of onCreate, since it touches
        // them under the same check.
        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
            seu_green = (ImageView) findViewById(R.id.image_seu_green);
            seu_yellow = (ImageView) findViewById(R.id.image_seu_yellow);
            seu_green.setOnClickListener(seuGreenListener);
            seu_yellow.setOnClickListener(seuYellowListener);
            choose_seu_green = (ImageView) findViewById(R.id.choose_seu_green);
            choose_seu_yellow = (ImageView) findViewById(R.id.choose_seu_yellow);
        }

        image_default.setOnClickListener(defaultListener);
        image_sky_blue.setOnClickListener(skyblueListener);
        image_red.setOnClickListener(redListener);
        image_green.setOnClickListener(greenListener);
        image_blue.setOnClickListener(blueListener);

        // 找到打对号的图片
        choose_default = (ImageView) findViewById(R.id.choose_default);
        choose_red = (ImageView) findViewById(R.id.choose_red);
        choose_green = (ImageView) findViewById(R.id.choose_green);
        choose_blue = (ImageView) findViewById(R.id.choose_blue);
        choose_sky_blue = (ImageView) findViewById(R.id.choose_sky);

        choose_defined = (ImageView) findViewById(R.id.choose_defined);

        // 自定义主题初始化点击事件
        defined = (ImageView) findViewById(R.id.defined);
        // Opens the user-defined theme screen with startActivity, so no result comes back; its
        // choice is picked up when this screen resumes.
        defined.setOnClickListener(definedListener);

        // 检测是否不是默认的皮肤，以显示打对勾
        checkChooseSkin();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        // 当自定义皮肤的时候，在自定义皮肤的activity回来时，判断是自定义的皮肤要显示对号
        String skin_color = PreferenceUtil.getInstance(activity).queryPersistSysString("SKIN_COLOR");
        // Only the "1" case is handled here; for any other value, including null, the ticks keep
        // the state checkChooseSkin last gave them.
        if (skin_color != null && skin_color.equals("1")) {
            choose_green.setVisibility(View.GONE);
            choose_default.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                choose_seu_yellow.setVisibility(View.GONE);
                choose_seu_green.setVisibility(View.GONE);
            }

            choose_defined.setVisibility(View.VISIBLE);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    // 返回按钮监听，结束自己的activity
    @Override
    public void onBackPressed() {
        // Sends RESULT_OK to the caller whether or not the skin was changed.
        super.onBackPressed();
        setResult(RESULT_OK);
        this.finish();
    }

    // 自定义主题入口点击事件
    private View.OnClickListener definedListener = v -> startActivity(new Intent(ChangeSkinActivity.this,
            SkinUserDefinedActivity.class));

    // 默认主题监听
    private View.OnClickListener defaultListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.colorPrimary)).substring(2));

    // seu_green 主题监听
    private View.OnClickListener seuGreenListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.seu_green)).substring(2));

    // seu_yellow 主题监听
    private View.OnClickListener seuYellowListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.seu_yellow)).substring(2));

    // 红色主题监听
    private View.OnClickListener redListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_red)).substring(2));

    // 绿色主题监听
    private View.OnClickListener greenListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_green)).substring(2));

    // 天蓝主题监听
    private View.OnClickListener skyblueListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_sky_blue)).substring(2));

    // 蓝色主题监听
    private View.OnClickListener blueListener = v -> changeSkin("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_blue)).substring(2));

    /**
     * 换肤操作
     */
    private void changeSkin(String skinName) {
        // The dialog is shown first; it is closed by the thread started below, not by the skin
        // work itself.
        changeSkinDialog = CommonProgressDialog.createCommonProgressDialog(ChangeSkinActivity.this,
                changeSkinDialog, "换肤中...");
        // Persists the choice in order: the isChangeSkin flag, the skin name in the library's
        // preference, then the colour bound to R.color.primaryColor before apply() pushes it out.
        PreferenceUtil.getInstance(activity).savePersistSys("isChangeSkin", true);
        SkinPreference.getInstance().setSkinName(skinName);
        SkinCompatUserThemeManager.get().addColorState(R.color.primaryColor, skinName);
        SkinCompatUserThemeManager.get().apply();
        // Writing "9" replaces any earlier "1", so checkChooseSkin below takes its colour-matching
        // branch and ticks the swatch just chosen instead of the user-defined one.
        PreferenceUtil.getInstance(activity).savePersistSys("SKIN_COLOR", "9");
        checkChooseSkin();
        // Waits about one second off the UI thread before dismissing, so the dialog stays up
        // briefly; the toast and event below do not wait for it.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
                if (changeSkinDialog != null && changeSkinDialog.isShowing()) {
                    changeSkinDialog.dismiss();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
        ToastUtil.show("换肤成功");
        // Posts ChangeSkinEvent on the default EventBus so subscribers elsewhere can react to the
        // new colour.
        EventBus.getDefault().post(new ChangeSkinEvent());
    }

    // 检测是否不是默认的皮肤，以显示打对勾
    private void checkChooseSkin() {
        // SKIN_COLOR "1" takes priority over the stored skin name: the user-defined tick is shown
        // whatever name is stored.
        String skin_color = PreferenceUtil.getInstance(activity).queryPersistSysString("SKIN_COLOR");
        if (skin_color != null && skin_color.equals("1")) {
            choose_green.setVisibility(View.GONE);
            choose_default.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                choose_seu_yellow.setVisibility(View.GONE);
                choose_seu_green.setVisibility(View.GONE);
            }

            choose_defined.setVisibility(View.VISIBLE);
        } else {

            // The stored name is compared with each swatch colour in turn, and the first match
            // shows its tick and hides the rest. A name matching none of these, including the
            // colorPrimary default, falls through to the default tick.
            String temp = SkinPreference.getInstance().getSkinName();

            // Each string is built exactly as the swatch listeners build it: toHexString of the
            // ARGB int, with substring(2) dropping the alpha byte. For example 0xFF3F51B5 gives
            // "ff3f51b5", then "#3f51b5". This needs an alpha of at least 0x10 so the hex string
            // has eight digits, and both sides must use the same form for a match.
            if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_blue)).substring(2))) {
                choose_blue.setVisibility(View.VISIBLE);
                choose_default.setVisibility(View.GONE);
                choose_green.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            } else if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_red)).substring(2))) {
                choose_red.setVisibility(View.VISIBLE);
                choose_default.setVisibility(View.GONE);
                choose_green.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_blue.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            } else if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_sky_blue)).substring(2))) {
                choose_sky_blue.setVisibility(View.VISIBLE);
                choose_default.setVisibility(View.GONE);
                choose_green.setVisibility(View.GONE);
                choose_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            } else if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.actionbar_bg_green)).substring(2))) {
                choose_green.setVisibility(View.VISIBLE);
                choose_default.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            } else if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.seu_green)).substring(2))) {
                // The seu colours are ticked only for the seu client type; on other clients a
                // match here leaves every tick hidden.
                choose_green.setVisibility(View.GONE);
                choose_default.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.VISIBLE);
                }
            } else if (temp.equals("#" + Integer.toHexString(getResources().getColor(R.color.seu_yellow)).substring(2))) {
                choose_green.setVisibility(View.GONE);
                choose_default.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.VISIBLE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            } else {
                choose_default.setVisibility(View.VISIBLE);
                choose_blue.setVisibility(View.GONE);
                choose_green.setVisibility(View.GONE);
                choose_sky_blue.setVisibility(View.GONE);
                choose_red.setVisibility(View.GONE);
                choose_defined.setVisibility(View.GONE);
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    choose_seu_yellow.setVisibility(View.GONE);
                    choose_seu_green.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The NBS calls wrap each superclass lifecycle step to report restarts, starts and stops
        // to the agent.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
