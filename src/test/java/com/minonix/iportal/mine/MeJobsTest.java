/*
 * Robolectric tests that drive the app from launch through the me tab, settings, profile, skin,
 * feedback, points, face and LUAS screens, against the stub portal server. Most tests enter
 * through meTab, which signs alice in when needed, then sets the static Urls.TargetType and shows
 * the me tab again under that variant. Both the stub server's data and TargetType are static state
 * shared with other tests, so the server is reset before each test and TargetType is written back
 * after it. Views are tapped by text or id through AppDriver, and results are read from toasts,
 * screen class names and view texts.
 */
package com.minonix.iportal.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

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
    private AppDriver app;
    /**
     * JUnit builds a new instance for each test method, so this holds the variant in force when
     * that test began, which restore writes back.
     */
    private final int startTargetType = Urls.TargetType;

    @Before
    public void serverFromSeed() throws Exception {
        PortalServer.reset(); // the points and profile rules start from the seed, whatever ran before
    }

    @After
    public void restore() {
        // @After runs even when the test fails, so a variant set mid-test never leaks into the
        // next test.
        Urls.TargetType = startTargetType;
    }

    /** Start, privacy agreed, the me tab (under target type {@code type}), logged in as alice through the login screen. */
    private AppDriver meTab(int type) throws Exception {
        app = new AppDriver().launch();
        // The privacy dialog is answered only when one is showing, so a launch where it does not
        // appear goes straight on.
        if (app.dialog() != null) app.click("同意");
        app.click("我的");
        // Login is skipped when a user is already signed in, so this works whether or not an
        // earlier step left a session.
        if (SeuMobileUtil.getCurrentUser() == null) {
            app.click("login_ll").type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        // The variant is set only after login, so login itself runs under the starting variant;
        // going to 首页 and back to 我的 then shows the tab again under the new one.
        Urls.TargetType = type;
        return app.click("首页").click("我的");
    }

    private String screen() {
        return app.activity().getClass().getSimpleName();
    }

    private String text(String view) {
        return ((TextView) app.view(view)).getText().toString();
    }

    @Test
    public void settingsHubClearCacheSeniorCleanLogout() throws Exception {
        meTab(startTargetType).click("关于我们");
        for (int i = 0; i < 7; i++) app.click("title_name"); // seven taps on the title: debug mode shows the senior clean row
        app.back().click("setting");
        assertEquals("SettingActivity", screen());
        app.click("清除缓存");
        assertEquals("缓存清理成功", app.newToast());
        app.click("高级清理");
        assertEquals("SeniorCleanActivity", screen());
        app.back().click("退出登录");
        // Logging out must clear the current user as well as return to the main screen with its
        // not-logged-in band.
        assertNull(SeuMobileUtil.getCurrentUser());
        assertEquals("MainActivity", screen());
        assertTrue(app.view("notLogged_ll").isShown());
    }

    @Test
    public void profileEditSelfIntro() throws Exception {
        meTab(startTargetType).click("login_ll");
        assertEquals("王小丽", text("user_name"));
        assertEquals("13800000001", text("phone_content_text"));
        app.click("个人简介").type("update_self_view", "Likes chess").click("title_rightTv");
        assertEquals("修改成功", app.newToast());
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("Likes chess", text("self_note_content_view"));
        // Leaving and reopening the profile checks that the new intro is still shown, not just the
        // value that was typed.
        app.back().click("login_ll");
        assertEquals("Likes chess", text("self_note_content_view"));
        app.click("添加电话").type("contact_content_edittext", "13700000002").click("title_rightTv");
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("13700000002", text("phone_content_text#2"));
    }

    @Test
    public void changePasswordAndBindPhone() throws Exception {
        // Under this variant the password screen is checked only by its title.
        meTab(ConfigConstant.ClientType_dfxy).click("setting").click("修改密码");
        assertEquals("修改密码", text("title_name"));
        app.back();
        // The variant is switched before going back, so the settings screen opened next offers the
        // bind-phone row of the suda variant.
        Urls.TargetType = ConfigConstant.ClientType_suda;
        app.back().click("setting").click("绑定手机");
        assertEquals("BindingPhoneNumberActivity", screen());
        app.type("iphone_number", "13900000009").click("security_number");
        // A wrong code must be refused with the expired-or-wrong toast before the real code from
        // the server is tried.
        app.type("password_login", "000000").click("next");
        assertEquals("验证码错误或已过期", app.newToast());
        app.type("password_login", smsCode("13900000009")).click("next");
        assertEquals("SettingActivity", screen());
    }

    /** The code the SMS would bring, asked of the server as the app asks for it. */
    private String smsCode(String phone) {
        // These are the same parameters the app sends to request a code: the phone number, with a
        // login required.
        RequestParams params = new RequestParams();
        params.put("mobilePhone", phone);
        params.setNeedLogin(true);
        // A one-slot array lets the anonymous handler store its result, since it can only capture
        // effectively final locals.
        String[] code = new String[1];
        SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                code[0] = response.optString("code");
            }
        });
        // settle runs the pending work so the callback has fired before returning; if it never
        // succeeds, the result is null and the next step fails.
        app.settle();
        return code[0];
    }

    @Test
    public void presetSkinApplied() throws Exception {
        meTab(startTargetType).click("setting").click("换肤").click("image_red");
        Thread.sleep(1500); // the page shows its progress for a second of real time
        assertEquals("换肤成功", app.settle().newToast());
        assertTrue(app.view("choose_red").isShown());
        app.back().back(); // the main screen, made again in the new skin, is on the tab it was on
        // The colour is read from the activity recreated in the new skin, where the tab text
        // should use it.
        int red = app.activity().getResources().getColor(R.color.actionbar_bg_red);
        assertEquals(red, ((TextView) app.view("我的")).getCurrentTextColor());
        app.click("setting");
        assertEquals(red, ((ColorDrawable) app.view("toolbar").getBackground()).getColor());
        app.click("换肤").click("defined");
        View picker = app.view("picker");
        // A tap at a third of the picker's width and half its height picks some colour; the test
        // only needs it to differ from the red preset.
        float x = picker.getWidth() / 3f, y = picker.getHeight() / 2f;
        // The arguments are down time 0, event time 0, the action, the point, and meta state 0; a
        // down then an up at the same point make one tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        app.click("title_rightTv");
        Thread.sleep(1500); // the page shows its progress for a second of real time
        assertEquals("换肤成功", app.settle().newToast());
        String chosen = SkinPreference.getInstance().getSkinName();
        // The saved skin name is a colour string, so Color.parseColor can compare it with red and
        // with the primary colour the skin now resolves.
        assertTrue(Color.parseColor(chosen) != red);
        assertEquals(Color.parseColor(chosen), SkinCompatResources.getColor(app.activity(), R.color.primaryColor));
    }

    /** Through the skin manager: the theme page of the side menu loads the red skin and the bar turns red. */
    @Test
    public void themeLoadedBySkinManager() throws Exception {
        meTab(startTargetType).click("首页").click("left_actionbar_index").click("高级设置").click("主题换肤").click("image_red");
        assertTrue(app.view("choose_red").isShown());
        // The red is checked as the literal #d32f2f rather than through a resource.
        assertEquals(Color.parseColor("#d32f2f"), ((ColorDrawable) app.view("action_common_two").getBackground()).getColor());
    }

    @Test
    public void feedbackAboutDevicesMsgSettings() throws Exception {
        meTab(startTargetType).click("意见反馈").click("submit_feed_back");
        assertEquals("内容不能为空", app.newToast());
        app.type("feedback_my", "The timetable page is slow").click("submit_feed_back");
        assertEquals("感谢您的反馈", app.newToast());
        app.click("关于我们");
        assertEquals("AboutUsActivity", screen());
        app.back().click("使用帮助");
        assertEquals("AppUseHelperActivity", screen());
        app.back().click("分享应用");
        assertEquals("ShareAppActivity", screen());
        app.back().click("setting").click("设备管理");
        assertEquals(android.os.Build.MODEL, text("item_user_device_name")); // the model the app registers at login
        app.back().click("消息推送管理").click("slipBtn_msg");
        assertEquals("设置成功", app.newToast());
    }

    /** Feedback with two picked photos, the first deleted from the phone before sending: the zip sent still holds the second. */
    @Test
    public void feedbackPhotoDeletedOtherStillSent() throws Exception {
        meTab(startTargetType).click("意见反馈").click("item_icon_app_feedback_add_pic").click("允许").answer(true); // the picker
        ArrayList<LocalMedia> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(app.app.getExternalFilesDir(null), name);
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            photos.add(m);
        }
        // Setting the result and then finishing the picker hands the two photos back to the
        // feedback screen as if the user had chosen them.
        app.activity().setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(photos)); // the picker's choice
        app.activity().finish();
        // The first file disappears after it was picked but before the feedback is sent.
        new File(photos.get(0).getRealPath()).delete();                                    // then gone from the phone
        AppDriver.onWifi();
        app.settle().type("feedback_my", "Two screenshots").click("submit_feed_back");
        assertEquals("感谢您的反馈", app.newToast());
        try (ZipFile zip = new ZipFile(SettingManager.DIALOG_OTHER_APK_PATH + "/tempZipFile.zip")) {
            // feedback2.jpg is the entry expected for the second photo, so sending must go on
            // despite the missing first file.
            assertNotNull(zip.getEntry("feedback2.jpg"));
        }
    }

    @Test
    public void pointsBalanceExchangeHistory() throws Exception {
        meTab(ConfigConstant.ClientType_suda);
        assertTrue(app.view("integral_sign_tv").isShown()); // the band: balance and the server's sign-in state
        assertEquals("25 积分", text("integral_show_tv"));
        assertEquals("未签到", text("integral_sign_tv"));
        app.click("我的积分");
        assertEquals("IntegralActivity", screen());
        assertEquals("25", text("integral_tv")); // 20 seeded + 5 for logging in
        app.click("兑换");
        // The first item costs 10: 25 − 10 leaves 15.
        assertEquals("15", text("integral_tv"));
        app.click("兑换#2");
        // The second item costs more than the remaining 15, so it is refused and the balance stays
        // at 15.
        assertEquals("积分不足", app.newToast());
        assertEquals("15", text("integral_tv"));
        app.click("积分明细");
        // The history lists the exchange (−10) first and the login bonus (+5) second.
        assertEquals("兑换校徽", text("name"));
        assertEquals("-10", text("count"));
        assertEquals("+5", text("count#2"));
    }

    @Test
    public void faceDataDeleteAndCollect() throws Exception {
        meTab(ConfigConstant.ClientType_byau).click("人脸识别设置");
        assertEquals("FaceSettingActivity", screen());
        app.click("删除人脸数据").click("button1");
        assertEquals("没有人脸数据", app.newToast());
        String page = shadowOf((WebView) app.click("人脸采集").view("html_servce")).getLastLoadedUrl().trim(); // as a WebView trims it
        // A real connection is opened to the loaded address; a 200 means the consent page exists
        // on the stub server.
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode()); // the consent text
        app.click("同意");
        assertEquals("FaceCollectionActivity", screen());
    }

    @Test
    public void luasScreens() throws Exception {
        meTab(ConfigConstant.ClientType_luas).click("下载中心");
        assertEquals("下载中心", text("title_name"));
        app.back().click("学院报销信息");
        assertEquals("学院报销信息", text("title_name"));
    }

    @Test
    public void downloadCentrePullUpWithNoArticles() throws Exception {
        // With no articles, the pull-up scroll must leave the download centre open rather than
        // leave it or crash.
        meTab(ConfigConstant.ClientType_luas).click("下载中心").scroll("download_center_rv");
        assertEquals("LuasDownloadCenterActivity", screen());
    }

    @Test
    public void loginFromSettingsShowsForgetPasswordRow() throws Exception {
        // This test bypasses meTab: the jluzh variant is set before login, so the settings screen
        // and its gesture-password switch lead to login under that variant.
        app = new AppDriver().launch();
        if (app.dialog() != null) app.click("同意");
        Urls.TargetType = ConfigConstant.ClientType_jluzh;
        app.click("我的").click("setting").click("gesturePwd_switch_btn");
        // Under this variant, login is followed by a privacy screen that must be agreed before
        // returning to settings.
        app.type("username_login", "alice").type("password_login", "alice123").click("btn_login").click("agree_privacy_btn");
        assertEquals("SettingActivity", screen());
        assertTrue(app.view("重新获取密码").isShown());
    }
}
