/*
 * Routes push payloads from several vendor SDKs by their runtime type. vivo and Xiaomi
 * notification taps start an activity, and an Intent only updates the show-type flag. A JPush
 * custom message is parsed, filtered for duplicates, shown as a notification with an optional
 * badge update, and answered with a receipt through ChatOperationUtil. The static show-type flag
 * is the state these branches share, and callers read it through getPushMessageShowType. Messages
 * whose xmpptype is not 0 skip the notification and go to MessageExplainer instead.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;

import com.minonix.iportal.MainActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.msg.PushMessage;
import com.minonix.iportal.msg.dialog.MsgLinkUrlsActivity;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.BadgeUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessUtil {
    /**
     * 推送消息时是否弹出初始页面 0 弹出初始页面 ； 1不弹出初始页面
     */
    private static String mPushMessageShowType = "0";

    /**
     * Arguments of any other type match no branch and change nothing.
     */
    public static void processMessage(Context context, Object object) {
        if (object instanceof UPSNotificationMessage) {
            UPSNotificationMessage message = (UPSNotificationMessage) object;
            String showType = message.getParams().get("showType");
            //vpush收到推送消息不弹出界面直接处理界面跳转
            setPushMessageShowType("1");

            if (showType != null)
                Log.e("VPush", "onNotificationMessageClicked: VPushShowType-->" + showType);
            Log.e("VPush", "onNotificationMessageClicked: skipContent-->" + message.getSkipContent());
            // Skip type 4 carries a URI in skipContent, which becomes the intent data for
            // MainActivity; other skip types only log. FLAG_ACTIVITY_NEW_TASK is added because the
            // context here may not be an Activity, and Android requires the flag to start an
            // activity from outside one.
            if (message.getSkipType() == 4) {
                Log.e("VPush", "onNotificationMessageClicked: 进入打开指定页面");
                Intent intent = new Intent(context, MainActivity.class);
                intent.setData(Uri.parse(message.getSkipContent()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.toUri(Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
            }
        } else if (object instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) object;

            Log.e("MiPush", "onNotificationMessageClicked is called. " + message.toString());
            SeuLogUtil.error("MiPush", "miPush.click.message:" + message.toString());

            Intent intent;
            Map<String, String> extra = message.getExtra();
            String linkUrls = "";
            // A missing key leaves the empty string, and a present key mapped to null is caught by
            // the null check below, so both cases open MainActivity.
            if (extra.containsKey("im_linkUrl")) {
                linkUrls = extra.get("im_linkUrl");
            }

            // A non-empty "im_linkUrl" opens MsgLinkUrlsActivity with the raw value under
            // "linkUrls". Otherwise MainActivity opens and the flag is set to "1", so the initial
            // page is not shown.
            if (linkUrls != null && linkUrls.length() > 0) {
                intent = new Intent(context, MsgLinkUrlsActivity.class);
                intent.putExtra("linkUrls", linkUrls);
            } else {
                intent = new Intent(context, MainActivity.class);
                setPushMessageShowType("1");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (object instanceof CustomMessage) {
            Log.e("jyang", "processMessage: 接收到极光消息推送");
            CustomMessage message = (CustomMessage) object;
            processJPushMessage(context, message);
        } else if (object instanceof Intent) {
            //接收到弹窗显示的广播
            Intent intent = (Intent) object;
            String showType = intent.getStringExtra("showType");
            Log.e("OPush/HMS", "processMessage: showtype：" + showType);
            // A missing "showType" extra leaves the previous flag value in place.
            if (showType != null) {
                MessageProcessUtil.setPushMessageShowType(showType);
            }
        }
    }

    public static void setPushMessageShowType(String mPushMessageShowType) {
        MessageProcessUtil.mPushMessageShowType = mPushMessageShowType;
    }

    public static String getPushMessageShowType() {
        return mPushMessageShowType;
    }

    /**
     * Builds a Message from the JPush body (message.message) and its JSON extras (message.extra),
     * which must hold an integer "xmpptype"; any exception while reading them drops the message.
     * MessageReceiver.PushInvoke runs the same steps but adds a login check and broadcasts.
     */
    private static void processJPushMessage(Context context, CustomMessage message) {
        String title = message.message;
        String extras = message.extra;

        Message msg = new Message();
        msg.setContent(title);

        String linkUrls = "";
        String extra = "";
        try {
            JSONObject jsonObject = new JSONObject(extras);
            // With xmpptype 0 the body is itself a full message JSON, so the plain-content Message
            // built above is replaced by the parsed one.
            if (jsonObject.getInt("xmpptype") == 0) {
                msg = Message.fromJson(title);
            }

            if (jsonObject.has("extras")) {
                // Outside the NanWaiTeacher client type, the raw "extras" string is kept for the
                // receipt below and parsed as JSON to pull "im_linkUrl". A non-JSON value throws
                // and drops the message.
                if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
                    try {
                        extra = jsonObject.getString("extras");
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                        SeuLogUtil.error("linkUrls", "extra ee");
                    }
                    //linkUrls
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("extras"));
                    if (jsonObject1.has("im_linkUrl")) {
                        linkUrls = jsonObject1.getString("im_linkUrl");
                    }
                }
            }
            msg.setXmppType(jsonObject.getInt("xmpptype"));
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return;
        }

        //已处理过的推送消息不再重复处理
        if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
            try {
                PushMessage pushMessage = DBHelper.getInstance(context).getPushDao().queryForId(msg.getId());
                if (pushMessage != null) {
                    return;
                } else {
                    pushMessage = new PushMessage();
                    pushMessage.setId(msg.getId());
                    pushMessage.setTimeStamp(System.currentTimeMillis());

                    DBHelper.getInstance(context).getPushDao().createOrUpdate(pushMessage);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        msg.setPushed(true);

        // 解释消息
        if (msg.getXmppType() == 0) {
            String content = "";
            // Only plain text is shown verbatim; other content types get a generic prompt. With
            // fromName "Admin" and content "hi", the ticker is "Admin:hi", and debug logging
            // appends "-来自push".
            if (msg.getContentType() == Chat.CONTENT_TYPE_PLAIN_TEXT) {
                content = msg.getContent();
            } else {
                content = "您有新消息";
            }

            String ticker = MessageFormat.format("{0}:{1}", msg.getFromName(), content);

            String displayTxt = ticker;

            //Debug
            if (SeuLogUtil.isLogDebug(context)) {
                displayTxt += "-来自push";
            }

            boolean isMute = false;
            try {
                // The notification is muted only when the attributes hold "im_mute" equal to 1.
                if (msg.getAttributes().has("im_mute") && msg.getAttributes().getInt("im_mute") == 1) {
                    isMute = true;
                }

                // The "content" attribute is a JSON string in its own right; for example,
                // {"badgeValue":"3"} sets the app badge to 3. This runs only when the build needs
                // badges and a user is logged in.
                if (Urls.AppBadge == ConfigConstant.AppBadge_Need) {
                    if (SeuMobileUtil.getCurrentUser() != null && msg.getAttributes().has("content")) {
                        String badge = msg.getAttributes().getString("content");
                        if (badge != null && badge.length() > 0) {
                            try {
                                JSONObject badgejson = new JSONObject(badge);
                                if (badgejson.has("badgeValue")) {
                                    String badgeValue = badgejson.getString("badgeValue");
                                    BadgeUtil.setBadge(context, Integer.parseInt(badgeValue));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Without a link URL the flag is set to "1", so tapping the notification skips the
            // initial page.
            if (linkUrls.equals("") || linkUrls == null || linkUrls.length() == 0) {
                setPushMessageShowType("1");
            }

            // The same display text serves as both ticker and body under the fixed title "消息提醒",
            // and linkUrls is passed through unchanged.
            MNotification.getInstance().notice(
                    context,
                    displayTxt,
                    "消息提醒",
                    displayTxt,
                    isMute,
                    linkUrls);

            final String finalExtra = extra;
            //消息回执
            if (Urls.TargetType != ConfigConstant.ClientType_NanWaiTeacher) {
                // The receipt runs on the main thread with the raw extras string, which stays
                // empty when the extras had no "extras" entry.
                AsyncUtil.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ChatOperationUtil.pushFeedback(finalExtra);
                    }
                });

            }


        } else {
            // Any other xmpptype is handed to MessageExplainer instead of producing a notification
            // here.
            MessageExplainer.getInstance().explainMessage(msg, context);
        }
    }
}
