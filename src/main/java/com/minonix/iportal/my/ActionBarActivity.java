/*
 * Shows a skin picker screen: a row of preset colour swatches, each paired with a check-mark
 * image, plus an entry that opens SkinUserDefinedActivity for user-defined skins. The chosen skin
 * key is stored under SKIN_COLOR through PreferenceUtil, and checkChooseSkin reads it back to
 * decide which check mark is visible. A preset swatch click passes a skin file name and a colour
 * key to SeuMobileUtil.setSkinPackage. The default swatch instead restores the default theme
 * through SkinManager, stores its own key and refreshes the marks at once. The activity is on the
 * Otto bus only between onResume and onPause, so SkinChangeEvent updates reach it only while it is
 * in the foreground.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.loader.SkinManager;

import com.actionbarsherlock.app.ActionBar;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.SkinChangeEvent;
import com.minonix.iportal.util.FileUtils;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;

public class ActionBarActivity extends SudyActivity {

    private RelativeLayout action_common_two;
    private Button btn, btn1;

    private ImageView image_default, image_red, image_sky_blue, image_green, image_blue, defined;
    private ImageView choose_default, choose_red, choose_green, choose_blue, choose_sky_blue, choose_defined;
    /**
     * Preference key for the current skin. The values tested here are "blue", "red", "green",
     * "skyblue" and five "defined_*" names. Any other stored value, including the one the default
     * swatch writes, falls to the default branch of checkChooseSkin.
     */
    public static final String SKIN_COLOR = "skin_color";

    private LinearLayout leftActionBar, rightActionBar;
    private ImageView leftImage;
    private TextView centerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two layouts must both contain every view id looked up below, because each lookup
        // result is cast and used straight away.
        if (Urls.TargetType != ConfigConstant.ClientType_newsudy) {
            setContentView(R.layout.activity_action);
        } else {
            setContentView(R.layout.activity_action_just);
        }

        initActionBar();

        image_default = (ImageView) findViewById(R.id.image_default);
        // For the suda target the default swatch gets a different background drawable from the one
        // in the layout.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            image_default.setBackground(getResources().getDrawable(R.drawable.corner_actionbar_defined));
        }
        image_sky_blue = (ImageView) findViewById(R.id.image_sky_blue);
        image_red = (ImageView) findViewById(R.id.image_red);
        image_green = (ImageView) findViewById(R.id.image_green);
        image_blue = (ImageView) findViewById(R.id.image_blue);

        // Each preset swatch gets its own listener. Only the defined swatch, wired below, opens
        // another screen instead of changing the skin here.
        image_default.setOnClickListener(defaultListener);
        image_sky_blue.setOnClickListener(skyblueListener);
        image_red.setOnClickListener(redListener);
        image_green.setOnClickListener(greenListener);
        image_blue.setOnClickListener(blueListener);

        choose_default = (ImageView) findViewById(R.id.choose_default);
        choose_red = (ImageView) findViewById(R.id.choose_red);
        choose_green = (ImageView) findViewById(R.id.choose_green);
        choose_blue = (ImageView) findViewById(R.id.choose_blue);
        choose_sky_blue = (ImageView) findViewById(R.id.choose_sky);
        choose_defined = (ImageView) findViewById(R.id.choose_defined);
        defined = (ImageView) findViewById(R.id.defined);
        defined.setOnClickListener(definedListener);

        // Sets the marks from the stored preference so the screen opens with the current skin
        // already marked.
        checkChooseSkin();
    }

    /**
     * Delivered by Otto only while registered, between onResume and onPause. The marks are
     * refreshed only when isSucess is 0. The initBar check runs for every event, whatever isSucess
     * holds.
     */
    @Subscribe
    public void onReciveChat(SkinChangeEvent event) {
        if (event.isSucess == 0) {
            checkChooseSkin();
        }
        if (SettingManager.getInitBarNum(activity) == 0) {
            initBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the subscriber from getting events
        // while the screen is not in the foreground.
        BusProvider.getInstance().register(this);
        // Only the defined_* case is handled here. Coming back from SkinUserDefinedActivity with,
        // say, "defined_violet" stored moves the mark to the defined swatch. Any other value
        // leaves the marks as checkChooseSkin last set them.
        String skin_color = PreferenceUtil.getInstance(activity).queryPersistSysString(SKIN_COLOR);
        if (skin_color.equals("defined_yellow") || skin_color.equals("defined_green")
                || skin_color.equals("defined_blue")
                || skin_color.equals("defined_violet")
                || skin_color.equals("defined_red")) {
            choose_sky_blue.setVisibility(View.GONE);
            choose_default.setVisibility(View.GONE);
            choose_green.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * 选择皮肤，修改选择样式
     */
    private void checkChooseSkin() {

        // Each branch shows exactly one of the six check marks and hides the other five. For
        // example, a stored "skyblue" leaves only choose_sky_blue visible.
        String skin_color = PreferenceUtil.getInstance(activity).queryPersistSysString(SKIN_COLOR);
        if (skin_color.equals("blue")) {
            choose_blue.setVisibility(View.VISIBLE);
            choose_default.setVisibility(View.GONE);
            choose_green.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.GONE);
        } else if (skin_color.equals("red")) {
            choose_red.setVisibility(View.VISIBLE);
            choose_default.setVisibility(View.GONE);
            choose_green.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_defined.setVisibility(View.GONE);
        } else if (skin_color.equals("green")) {
            choose_green.setVisibility(View.VISIBLE);
            choose_default.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.GONE);
        } else if (skin_color.equals("skyblue")) {
            choose_sky_blue.setVisibility(View.VISIBLE);
            choose_default.setVisibility(View.GONE);
            choose_green.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.GONE);
        } else if (skin_color.equals("defined_yellow") || skin_color.equals("defined_green")
                || skin_color.equals("defined_blue")
                || skin_color.equals("defined_violet")
                || skin_color.equals("defined_red")) {
            choose_sky_blue.setVisibility(View.GONE);
            choose_default.setVisibility(View.GONE);
            choose_green.setVisibility(View.GONE);
            choose_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.VISIBLE);
        } else {
            // In the newsudy build, the fallback marks the blue swatch instead of the default one.
            if (Urls.TargetType != ConfigConstant.ClientType_newsudy) {
                choose_default.setVisibility(View.VISIBLE);
                choose_blue.setVisibility(View.GONE);
            } else {
                choose_default.setVisibility(View.GONE);
                choose_blue.setVisibility(View.VISIBLE);
            }
            choose_green.setVisibility(View.GONE);
            choose_sky_blue.setVisibility(View.GONE);
            choose_red.setVisibility(View.GONE);
            choose_defined.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Replaces the action bar content with the actionbar_common_two custom view and turns off
        // the home, logo and title parts, so only the custom view is shown.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();
        action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

        leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
        rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);

        centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("主题换肤");

        // When getInitBarNum is 0, the bar uses the suda_bg background with a red back arrow and
        // an actionbar_bg_normal title colour. This runs after the dynamicAddSkinEnableView calls
        // above.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftImage.setImageResource(R.drawable.red_back);
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * On the suda target this first writes isDifferentTheme 0 (a long), then restores the default
     * theme and saves the key. checkChooseSkin runs after the save, so the fallback branch marks
     * the default swatch, or the blue one in newsudy. The success toast is shown on every click.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme", 0l);
            }
            SkinManager.getInstance().restoreDefaultTheme();
            PreferenceUtil.getInstance(activity).savePersistSys(SKIN_COLOR, "deault");
            checkChooseSkin();
            // Puts back the red-back bar scheme from initActionBar, undoing the white icon and
            // title that initBar may have set after an earlier preset choice.
            if (Urls.TargetType == ConfigConstant.ClientType_suda && SettingManager.getInitBarNum(activity) == 0) {
                action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                leftImage.setImageResource(R.drawable.red_back);
                centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            }
            ToastUtil.show("换肤成功");
        }
    };
    
    /**
     * On the suda target this stores isDifferentTheme 1 and switches the bar to white icon and
     * title before the skin package is applied. The green, skyblue and blue listeners below follow
     * the same pattern with their own file and key.
     */
    private View.OnClickListener redListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme", 1l);
                initBar();
            }
            // The two arguments are the skin file name and the SKIN_COLOR value that
            // checkChooseSkin matches, here "red".
            SeuMobileUtil.setSkinPackage(activity, "skin_red.skin", "red");
        }
    };

    private View.OnClickListener greenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme", 1l);
                initBar();
            }
            // The file name and key follow the red pattern; "green" is what checkChooseSkin tests
            // for.
            SeuMobileUtil.setSkinPackage(activity, "skin_green.skin", "green");
        }
    };

    private View.OnClickListener skyblueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme", 1l);
                initBar();
            }
            // The key "skyblue" here must match the string checkChooseSkin compares against to
            // mark this swatch.
            SeuMobileUtil.setSkinPackage(activity, "skin_skyblue.skin", "skyblue");
        }
    };

    private View.OnClickListener blueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                PreferenceUtil.getInstance(activity).savePersistSys("isDifferentTheme", 1l);
                initBar();
            }
            SeuMobileUtil.setSkinPackage(activity, "skin_blue.skin", "blue");
        }
    };

    /**
     * The user-defined choice is picked up on return, when onResume reads SKIN_COLOR again.
     */
    private View.OnClickListener definedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActionBarActivity.this, SkinUserDefinedActivity.class);
            startActivity(intent);
        }
    };

    private static final String SKIN_NAME = "BlackFantacy.skin";
    /**
     * SKIN_NAME is used as a directory under the external storage root. For example, srcSkinName
     * "skin_red.skin" becomes <external root>/BlackFantacy.skin/skin_red.skin.
     */
    private static final String SKIN_DIR = Environment.getExternalStorageDirectory() + File.separator + SKIN_NAME;

    /**
     * Copies the named raw resource to SKIN_DIR and loads the copy through SkinManager. The
     * listener only logs start and success, and shows a toast when loading fails.
     */
    private void setSkinPackage(String srcSkinName) {

        String skinFullName = SKIN_DIR + File.separator + srcSkinName;

        // 拷贝皮肤资源到指定目录
        FileUtils.moveRawToDir(activity, srcSkinName, skinFullName);

        final File skin = new File(skinFullName);

        // Checking after the copy catches a copy that produced no file. The toast then shows the
        // full path that was expected.
        if (!skin.exists()) {
            Toast.makeText(activity, "请检查" + skinFullName + "是否存在", Toast.LENGTH_SHORT).show();
        } else {
            // 加载皮肤
            SkinManager.getInstance().load(skin.getAbsolutePath(), new ILoaderListener() {

                @Override
                public void onStart() {
                    Log.e(TAG, "loadSkinStart");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "loadSkinSuccess");
                }

                @Override
                public void onFailed() {
                    Log.i(TAG, "loadSkinFail");
                    Toast.makeText(activity, "切换失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Turns the back icon and title white. This reverses the red back arrow and
     * actionbar_bg_normal title colour set for getInitBarNum 0.
     */
    private void initBar() {
        leftImage.setImageResource(R.drawable.nav_back_white);
        centerText.setTextColor(getResources().getColor(R.color.white_bg));
    }
}
