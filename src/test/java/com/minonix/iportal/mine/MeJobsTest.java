package com.minonix.iportal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cz.msebera.android.httpclient.Header;
import portalstub.PortalServer;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/** From the app's start: the me tab, settings, profile, password/phone, skin, feedback, points, face, LUAS. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeJobsTest {
    private AppDriver a;
    private final int startTargetType = Urls.TargetType;

    @Before
    public void serverFromSeed() throws Exception {
        PortalServer.reset(); // the points and profile rules start from the seed, whatever ran before
    }

    @After
    public void restore() {
        Urls.TargetType = startTargetType;
    }

    /** Start, privacy agreed, the me tab (under target type {@code type}), logged in as alice through the login screen. */
    private AppDriver meTab(int type) throws Exception {
        a = new AppDriver().launch();
        if (a.dialog() != null) a.click("同意");
        a.click("我的");
        if (SeuMobileUtil.getCurrentUser() == null) {
            a.click("login_ll").type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        Urls.TargetType = type;
        return a.click("首页").click("我的");
    }

    private String screen() {
        return a.activity().getClass().getSimpleName();
    }

    private String text(String view) {
        return ((TextView) a.view(view)).getText().toString();
    }

    @Test
    public void settingsHubClearCacheSeniorCleanLogout() throws Exception {
        meTab(startTargetType).click("关于我们");
        for (int i = 0; i < 7; i++) a.click("title_name"); // seven taps on the title: debug mode shows the senior clean row
        a.back().click("setting");
        assertEquals("SettingActivity", screen());
        a.click("清除缓存");
        assertEquals("缓存清理成功", a.newToast());
        a.click("高级清理");
        assertEquals("SeniorCleanActivity", screen());
        a.back().click("退出登录");
        assertNull(SeuMobileUtil.getCurrentUser());
        assertEquals("MainActivity", screen());
        assertTrue(a.view("notLogged_ll").isShown());
    }

    @Test
    public void profileEditSelfIntro() throws Exception {
        meTab(startTargetType).click("login_ll");
        assertEquals("王小丽", text("user_name"));
        assertEquals("13800000001", text("phone_content_text"));
        a.click("个人简介").type("update_self_view", "Likes chess").click("title_rightTv");
        assertEquals("修改成功", a.newToast());
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("Likes chess", text("self_note_content_view"));
        a.back().click("login_ll");
        assertEquals("Likes chess", text("self_note_content_view"));
        a.click("添加电话").type("contact_content_edittext", "13700000002").click("title_rightTv");
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("13700000002", text("phone_content_text#2"));
    }

    @Test
    public void changePasswordAndBindPhone() throws Exception {
        meTab(ConfigConstant.ClientType_dfxy).click("setting").click("修改密码");
        assertEquals("修改密码", text("title_name"));
        a.back();
        Urls.TargetType = ConfigConstant.ClientType_suda;
        a.back().click("setting").click("绑定手机");
        assertEquals("BindingPhoneNumberActivity", screen());
        a.type("iphone_number", "13900000009").click("security_number");
        a.type("password_login", "000000").click("next");
        assertEquals("验证码错误或已过期", a.newToast());
        a.type("password_login", smsCode("13900000009")).click("next");
        assertEquals("SettingActivity", screen());
    }

    /** The code the SMS would bring, asked of the server as the app asks for it. */
    private String smsCode(String phone) {
        RequestParams params = new RequestParams();
        params.put("mobilePhone", phone);
        params.setNeedLogin(true);
        String[] code = new String[1];
        SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                code[0] = response.optString("code");
            }
        });
        a.settle();
        return code[0];
    }

    @Test
    public void presetSkinApplied() throws Exception {
        meTab(startTargetType).click("setting").click("换肤").click("image_red");
        Thread.sleep(1500); // the page shows its progress for a second of real time
        assertEquals("换肤成功", a.settle().newToast());
        assertTrue(a.view("choose_red").isShown());
        a.back().back(); // the main screen, made again in the new skin, is on the tab it was on
        int red = a.activity().getResources().getColor(R.color.actionbar_bg_red);
        assertEquals(red, ((TextView) a.view("我的")).getCurrentTextColor());
        a.click("setting");
        assertEquals(red, ((ColorDrawable) a.view("toolbar").getBackground()).getColor());
        a.click("换肤").click("defined");
        View picker = a.view("picker");
        float x = picker.getWidth() / 3f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        a.click("title_rightTv");
        Thread.sleep(1500); // the page shows its progress for a second of real time
        assertEquals("换肤成功", a.settle().newToast());
        String chosen = SkinPreference.getInstance().getSkinName();
        assertTrue(Color.parseColor(chosen) != red);
        assertEquals(Color.parseColor(chosen), SkinCompatResources.getColor(a.activity(), R.color.primaryColor));
    }

    /** Through the skin manager: the theme page of the side menu loads the red skin and the bar turns red. */
    @Test
    public void themeLoadedBySkinManager() throws Exception {
        meTab(startTargetType).click("首页").click("left_actionbar_index").click("高级设置").click("主题换肤").click("image_red");
        assertTrue(a.view("choose_red").isShown());
        assertEquals(Color.parseColor("#d32f2f"), ((ColorDrawable) a.view("action_common_two").getBackground()).getColor());
    }

    @Test
    public void feedbackAboutDevicesMsgSettings() throws Exception {
        meTab(startTargetType).click("意见反馈").click("submit_feed_back");
        assertEquals("内容不能为空", a.newToast());
        a.type("feedback_my", "The timetable page is slow").click("submit_feed_back");
        assertEquals("感谢您的反馈", a.newToast());
        a.click("关于我们");
        assertEquals("AboutUsActivity", screen());
        a.back().click("使用帮助");
        assertEquals("AppUseHelperActivity", screen());
        a.back().click("分享应用");
        assertEquals("ShareAppActivity", screen());
        a.back().click("setting").click("设备管理");
        assertEquals(android.os.Build.MODEL, text("item_user_device_name")); // the model the app registers at login
        a.back().click("消息推送管理").click("slipBtn_msg");
        assertEquals("设置成功", a.newToast());
    }

    @Test
    public void pointsBalanceExchangeHistory() throws Exception {
        meTab(ConfigConstant.ClientType_suda);
        assertTrue(a.view("integral_sign_tv").isShown()); // the band: balance and the server's sign-in state
        assertEquals("25 积分", text("integral_show_tv"));
        assertEquals("未签到", text("integral_sign_tv"));
        a.click("我的积分");
        assertEquals("IntegralActivity", screen());
        assertEquals("25", text("integral_tv")); // 20 seeded + 5 for logging in
        a.click("兑换");
        assertEquals("15", text("integral_tv"));
        a.click("兑换#2");
        assertEquals("积分不足", a.newToast());
        assertEquals("15", text("integral_tv"));
        a.click("积分明细");
        assertEquals("兑换校徽", text("name"));
        assertEquals("-10", text("count"));
        assertEquals("+5", text("count#2"));
    }

    @Test
    public void faceDataDeleteAndCollect() throws Exception {
        meTab(ConfigConstant.ClientType_byau).click("人脸识别设置");
        assertEquals("FaceSettingActivity", screen());
        a.click("删除人脸数据").click("button1");
        assertEquals("没有人脸数据", a.newToast());
        String page = shadowOf((WebView) a.click("人脸采集").view("html_servce")).getLastLoadedUrl().trim(); // as a WebView trims it
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode()); // the consent text
        a.click("同意");
        assertEquals("FaceCollectionActivity", screen());
    }

    @Test
    public void luasScreens() throws Exception {
        meTab(ConfigConstant.ClientType_luas).click("下载中心");
        assertEquals("下载中心", text("title_name"));
        a.back().click("学院报销信息");
        assertEquals("学院报销信息", text("title_name"));
    }

    @Test
    public void downloadCentrePullUpWithNoArticles() throws Exception {
        meTab(ConfigConstant.ClientType_luas).click("下载中心").scroll("download_center_rv");
        assertEquals("LuasDownloadCenterActivity", screen());
    }

    @Test
    public void loginFromSettingsShowsForgetPasswordRow() throws Exception {
        a = new AppDriver().launch();
        if (a.dialog() != null) a.click("同意");
        Urls.TargetType = ConfigConstant.ClientType_jluzh;
        a.click("我的").click("setting").click("gesturePwd_switch_btn");
        a.type("username_login", "alice").type("password_login", "alice123").click("btn_login").click("agree_privacy_btn");
        assertEquals("SettingActivity", screen());
        assertTrue(a.view("重新获取密码").isShown());
    }
}
