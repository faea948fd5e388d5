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

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import cz.msebera.android.httpclient.Header;
import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;

/** Jobs J25-J32 from the app's start: the me tab, settings, profile, password/phone, skin, feedback, points, face, LUAS. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeJobsTest {
    private AppDriver a;
    private final int tt = Urls.TargetType;

    @After
    public void restore() {
        Urls.TargetType = tt;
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
    public void j25settingsHubClearCacheSeniorCleanLogout() throws Exception {
        meTab(tt).click("setting");
        assertEquals("SettingActivity", screen());
        a.click("clear_cache");
        assertEquals("缓存清理成功", a.newToast());
        a.click("senior_clean");
        assertEquals("SeniorCleanActivity", screen());
        a.back().click("login_out");
        assertNull(SeuMobileUtil.getCurrentUser());
        assertEquals("MainActivity", screen());
        assertTrue(a.view("notLogged_ll").isShown());
    }

    @Test
    public void j26profileEditSelfIntro() throws Exception {
        meTab(tt).click("login_ll");
        assertEquals("王小丽", text("user_name"));
        assertEquals("13800000001", text("phone_content_text"));
        a.click("self_note_layout").type("update_self_view", "Likes chess").click("title_rightTv");
        assertEquals("修改成功", a.newToast());
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("Likes chess", text("self_note_content_view"));
        a.back().click("login_ll");
        assertEquals("Likes chess", text("self_note_content_view"));
        a.click("add_phone_view").type("contact_content_edittext", "13700000002").click("title_rightTv");
        assertEquals("EditUserDetailActivity", screen());
        assertEquals("13700000002", text("phone_content_text#2"));
    }

    @Test
    public void j27changePasswordAndBindPhone() throws Exception {
        meTab(tt).click("setting").click("change_pwd");
        assertEquals("修改密码", text("title_name"));
        a.back();
        Urls.TargetType = 901;
        a.back().click("setting").click("phone_layout");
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
    public void j28presetSkinApplied() throws Exception {
        meTab(tt).click("setting").click("change_skin").click("image_red");
        assertEquals("换肤成功", a.newToast());
        assertTrue(a.view("choose_red").isShown());
        a.back();
        int red = a.activity().getResources().getColor(R.color.actionbar_bg_red);
        assertEquals(red, SkinCompatResources.getColor(a.activity(), R.color.primaryColor));
        a.click("change_skin").click("defined");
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

    /** J28 through the skin manager: the theme page of the side menu loads the red skin and the bar turns red. */
    @Test
    public void j28themeLoadedBySkinManager() throws Exception {
        meTab(tt).click("首页").click("left_actionbar_index").click("Senior setting").click("Theme change").click("image_red");
        assertTrue(a.view("choose_red").isShown());
        assertEquals(Color.parseColor("#d32f2f"), ((ColorDrawable) a.view("action_common_two").getBackground()).getColor());
    }

    @Test
    public void j29feedbackAboutDevicesMsgSettings() throws Exception {
        meTab(tt).click("feedback_rl").click("submit_feed_back");
        assertEquals("内容不能为空", a.newToast());
        a.type("feedback_my", "The timetable page is slow").click("submit_feed_back");
        assertEquals("感谢您的反馈", a.newToast());
        a.click("about_rl");
        assertEquals("AboutUsActivity", screen());
        a.back().click("help_rl");
        assertEquals("AppUseHelperActivity", screen());
        a.back().click("share_app_rl");
        assertEquals("ShareAppActivity", screen());
        a.back().click("setting").click("device_manager");
        assertEquals("Android", text("item_user_device_name"));
        a.back().click("msg_manager").click("slipBtn_msg");
        assertEquals("设置成功", a.newToast());
    }

    @Test
    public void j30pointsBalanceExchangeHistory() throws Exception {
        meTab(901).click("integral_rl1");
        assertEquals("IntegralActivity", screen());
        assertEquals("25", text("integral_tv")); // 20 seeded + 5 for logging in
        a.click("exchange_tv");
        assertEquals("15", text("integral_tv"));
        a.click("exchange_tv#2");
        assertEquals("积分不足", a.newToast());
        assertEquals("15", text("integral_tv"));
        a.click("points_details_tv");
        assertEquals("兑换校徽", text("name"));
        assertEquals("-10", text("count"));
        assertEquals("+5", text("count#2"));
    }

    @Test
    public void j31faceDataDeleteAndCollect() throws Exception {
        meTab(319).click("face_app_rl");
        assertEquals("FaceSettingActivity", screen());
        a.click("face_app_de").click("button1");
        assertEquals("没有人脸数据", a.newToast());
        String page = shadowOf((WebView) a.click("face_app_rl").view("html_servce")).getLastLoadedUrl().trim(); // as a WebView trims it
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode()); // the consent text
        a.click("agree_btn");
        assertEquals("FaceCollectionActivity", screen());
    }

    @Test
    public void j32luasScreens() throws Exception {
        meTab(329).click("down_app_rl");
        assertEquals("下载中心", text("title_name"));
        a.back().click("pay_app_rl");
        assertEquals("学院报销信息", text("title_name"));
    }
}
