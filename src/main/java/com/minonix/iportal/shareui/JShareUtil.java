/*
 * Shows a board of share platforms and shares a link, with a title and text, to the platform the
 * user taps, then reports the result as a toast. showBroadView stores the activity, URL, title and
 * content in fields that the board's click listener reads later, so each tap uses the values from
 * the latest call. The click listener builds ShareParams and calls JShareInterface.share with
 * mShareListener, whose callbacks post a message to the handler, which shows the message text as a
 * toast on the stored activity.
 */
package com.minonix.iportal.shareui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class JShareUtil {

    private ShareBoard mShareBoard;
    private Activity activity;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private int mAction = 9;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * toasts appear on that thread whichever thread the share callbacks run on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        }

    };

    public void showBroadView(Activity activity, String shareUrl, String shareTitle, String shareContent) {
        this.activity = activity;
        this.shareUrl = shareUrl;
        // A 250-character title is stored as its first 20 characters, while a title of 200 or
        // fewer is kept whole.
        if (shareTitle.length() > 200) {
            this.shareTitle = shareTitle.substring(0, 20);
        } else {
            this.shareTitle = shareTitle;
        }
        this.shareContent = shareContent;
        // The board is built only on the first call, with that call's activity; later calls reuse
        // it and its platform list and only refresh the stored share values before showing it
        // again.
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(this.activity);
            List<String> platformList = JShareInterface.getPlatformList();
            if (platformList != null) {
                // Reverses the SDK's list in place, so the board lists platforms in the opposite
                // order to the one JShareInterface returned.
                Collections.reverse(platformList);
                for (String name : platformList) {
                    SnsPlatform p = createSnsPlatform(name);
                    // QZone and WechatFavorite still get a platform entry built, but are skipped,
                    // so they never appear on the board.
                    if (p.mKeyword.equals("QZone") || p.mKeyword.equals("WechatFavorite")) {
                        continue;
                    } else {
                        mShareBoard.addPlatform(p);
                    }


                }
            }
            mShareBoard.setShareboardclickCallback(mShareBoardListener);
        }
        mShareBoard.show();

    }

    // Resource names are handed to the share board as they are; unknown platforms use their own name and no icon.
    private SnsPlatform createSnsPlatform(String name) {
        String mName = name;
        String mKeyword = name;
        String mIcon = "";
        String mGrayIcon = "";
        int mIndex = 0;

        Log.e("jyang", "platformName:" + name);
        if (name.equals(Wechat.Name)) {
            mName = "jiguang_socialize_text_weixin_key";
            mIcon = "jiguang_socialize_wechat";
            mGrayIcon = "jiguang_socialize_wechat";
        } else if (name.equals(WechatMoments.Name)) {
            mName = "jiguang_socialize_text_weixin_circle_key";
            mIcon = "jiguang_socialize_wxcircle";
            mGrayIcon = "jiguang_socialize_wxcircle";
        } else if (name.equals(WechatFavorite.Name)) {
            mName = "jiguang_socialize_text_weixin_favorite_key";
            mIcon = "jiguang_socialize_wxfavorite";
            mGrayIcon = "jiguang_socialize_wxfavorite";
        } else if (name.equals(QQ.Name)){
            mName = "jiguang_socialize_text_qq_key";
            mIcon = "jiguang_socialize_qq";
            mGrayIcon = "jiguang_socialize_qq";
        } else if (name.equals(QZone.Name)){
            mName = "jiguang_socialize_text_qq_zone_key";
            mIcon = "jiguang_socialize_qzone";
            mGrayIcon = "jiguang_socialize_qzone";
        }
        return ShareBoard.createSnsPlatform(mName, mKeyword, mIcon, mGrayIcon, mIndex);
    }

    private ShareBoardlistener mShareBoardListener = new ShareBoardlistener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            if (mAction == 9) {
                ShareParams sp = new ShareParams();
                sp.setShareType(3);
                // QQ gets the fixed title "分享" (share) and a shortened text: 60 characters of
                // content become the first 30, while 50 or fewer pass unchanged. Every other
                // platform gets the stored title and content.
                if (platform.equals("QQ")) {
                    sp.setTitle("分享");
                    sp.setText(shareContent.length() > 50 ? shareContent.substring(0, 30) : shareContent);
                }else {
                    sp.setTitle(shareTitle);
                    sp.setText(shareContent);
                }
                sp.setShareType(3);
                sp.setUrl(shareUrl);
                // The outcome comes back through mShareListener rather than as a return value.
                JShareInterface.share(platform, sp, mShareListener);
            }
        }
    };
    private PlatActionListener mShareListener = new PlatActionListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            Logger.e("zjj", "error:" + errorCode + ",msg:" + error);
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // The toast text is "share failed:" followed by the error's message, "---" and the
                // SDK error code.
                msg.obj = "分享失败:" + error.getMessage() + "---" + errorCode;
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // The text means "share succeeded".
                msg.obj = "分享成功";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // The text means "share cancelled".
                msg.obj = "分享取消";
                handler.sendMessage(msg);
            }
        }
    };
}
