package com.minonix.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minonix.iportal.decoding.RGBLuminanceSource;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import portalstub.PortalServer;

/** QR scan, share and pay (campus Wi-Fi, work reminders and water control have test classes of their own). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesJobsTest {

    private AppDriver login() throws Exception {
        AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
        AppDriver app = new AppDriver().launch();
        if (!app.find("同意").isEmpty()) {
            app.click("同意");
        }
        app.click("我的");
        if (!MainActivity.isLogin) { // the methods of the class share one install: the first one signs in
            app.click("login_ll").type("username_login", "alice");
            app.type("password_login", "alice123").click("btn_login");
        }
        return app;
    }

    private static String screen(AppDriver app) {
        return app.activity().getClass().getSimpleName();
    }

    @Test
    public void scanAndMyQrCode() throws Exception {
        AppDriver app = login().click("首页");
        Urls.TargetType = ConfigConstant.ClientType_gench; // the variant whose personal panel offers the scanner
        try {
            app.click("left_actionbar_index");
            assertEquals("MyMainActivity", screen(app));
            shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
            app.click("扫一扫");
            assertEquals("MipcaActivityCapture", screen(app));
            Field f = app.activity().getClass().getDeclaredField("camera");
            f.setAccessible(true);
            Camera camera = (Camera) f.get(app.activity());
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix m = new QRCodeWriter().encode("会议室 B203", BarcodeFormat.QR_CODE, size.width, size.height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
            for (int i = 0; i < 100 && app.dialog() == null; i++) { // decoded off the main thread
                Thread.sleep(100);
                app.settle();
            }
            assertNotNull(app.dialog());
            assertEquals(1, app.find("会议室 B203").size()); // the text shown in a dialog
            app.click("确定");
            assertEquals("MyMainActivity", screen(app));

            app.click("right_actionbar_base");
            assertEquals("MyCodeActivity", screen(app));
            Bitmap code = ((BitmapDrawable) ((ImageView) app.view("my_code_qr")).getDrawable()).getBitmap();
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer( // the bare code, no border
                    new RGBLuminanceSource(code))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
            assertTrue(text.startsWith(Urls.PERSON_QRCODE_CONTENT) && text.contains("userId=1001")); // alice's card
            assertEquals("王小丽", ((TextView) app.view("my_code_name")).getText().toString());
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
        }
    }
    @Test
    public void sharePanel() throws Exception {
        AppDriver app = login().click("share_app_rl");
        assertEquals("ShareAppActivity", screen(app));
        Urls.TargetType = ConfigConstant.ClientType_luas; // the variant that shares through the share panel
        try {
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            shadowOf(app.app.getPackageManager()).installPackage(wechat);
            app.click("title_share_gray");
            PopupWindow board = shadowOf(app.app).getLatestPopupWindow();
            assertTrue(board.isShowing());
            View panel = board.getContentView();
            assertEquals("QQ|朋友圈|微信|取消|", texts(panel));
            click(panel, "QQ");
            app.settle();
            assertTrue(app.newToast().startsWith("分享失败"));   // QQ is not installed
            app.click("title_share_gray");
            click(shadowOf(app.app).getLatestPopupWindow().getContentView(), "微信");
            Intent sent = shadowOf(app.app).getNextStartedActivity(); // handed to WeChat
            app.settle();
            assertEquals("分享成功", app.newToast());
            assertEquals("com.tencent.mm", sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + Urls.APP_SHARE_URL)); // the portal server's app page
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
        }
    }

    /** A web app's Alipay call through the bridge: nothing is paid, the page is told so and the pay screen closes. */
    @Test
    public void alipayThroughTheBridgeAnswersUnpaid() throws Exception {
        AppDriver app = login().click("应用").click("search").type("sreach_edit", "课表");
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle().click("课表查询"); // web app 101: its permissions name Pay
        SeuWebView page = (SeuWebView) app.activity().findViewById(R.id.app_html_webview);
        ((JsInterface) shadowOf(page).getJavascriptInterface("_suAndroidCall")).exec("{\"service\":\"PayService\","
                + "\"action\":\"alipay\",\"callback\":\"cb\",\"params\":{\"payReq\":\"{\\\"orderInfo\\\":\\\"total_amount=0.01\\\"}\"}}");
        String js = "";
        for (int i = 0; i < 30 && !js.startsWith("javascript:cb("); i++) { // the SDK answers off the main thread
            js = String.valueOf(shadowOf(page).getLastLoadedUrl());
            app.settle();
        }
        JSONObject answer = JSON.parseObject(js.substring("javascript:cb(".length(), js.lastIndexOf(')')));
        assertEquals(0, answer.getIntValue("result"));
        assertNotEquals("9000", answer.getJSONObject("data").getString("resultStatus")); // 9000 is paid
        assertEquals("WebAppActivity", screen(app));
    }

    /** A web app that the server gives no title of its own opens under its name. */
    @Test
    public void webAppWithoutTitleShowsItsName() throws Exception {
        AppDriver app = login().click("应用").click("search").type("sreach_edit", "课表");
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle().click("课表查询");
        assertEquals("课表查询", ((TextView) app.view("web_title_tv")).getText().toString());
    }

    /** A web app's file, opened and cancelled midway, then broken off: opening it again fetches it anew, not the cut-off part. */
    @Test
    public void cancelledOpenIsFetchedAgain() throws Exception {
        AppDriver app = login().click("应用").click("search").type("sreach_edit", "课表");
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle().click("课表查询");
        DownloadListener link = shadowOf((SeuWebView) app.activity().findViewById(R.id.app_html_webview)).getDownloadListener();
        String url = PortalServer.baseUrl() + "/files/dropped/notes.txt"; // half of it comes, 3 s later the connection drops
        link.onDownloadStart(url, "Mozilla/5.0", "attachment; filename=\"notes.txt\"", "text/plain", 65536); // the page's link
        app.settle().click("打开").back(); // the download's dialog is cancelled midway
        Thread.sleep(4000); // meanwhile the connection drops
        app.settle().newToast();
        link.onDownloadStart(url, "Mozilla/5.0", "attachment; filename=\"notes.txt\"", "text/plain", 65536);
        app.settle().click("打开");
        String toast = null;
        for (int i = 0; i < 100 && toast == null; i++) { // the drop comes 3 s after the start
            Thread.sleep(100);
            toast = app.settle().newToast();
        }
        assertEquals("下载失败", toast); // fetched again, and broken off again
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps the cell of the panel that shows {@code text}. */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return ((View) v.getParent()).performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
