/*
 * Static helpers that connect chat message objects, the local ORMLite database and the server's
 * HTTP endpoints. The attachment helpers read and write resource ids on whichever photo, sound,
 * file or video sub-object matches a chat's content type, creating that sub-object when it is
 * absent. Preview text for a conversation row is built either from a Chat or from a server JSON
 * message. It is then stored in Conversation rows one at a time, or as a parsed list handed to a
 * background insert task. Network calls run asynchronously through SeuHttpClient, and their
 * handlers update preferences, the database or listeners only when the response arrives, so a
 * caller must not assume the work is finished when the method returns.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MessageComponent;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.ChatPhoto;
import com.minonix.iportal.db.msg.content.ChatSound;
import com.minonix.iportal.db.msg.content.ChatVideo;
import com.minonix.iportal.db.msg.content.obj.ChatArticle;
import com.minonix.iportal.db.msg.content.obj.ChatAudio;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.content.obj.ChatVideoObj;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.Address;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.math.RandomUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static and the class holds no mutable state of its own; every lasting effect
 * goes through DBHelper, PreferenceUtil or SeuHttpClient.
 */
@SuppressWarnings("ALL")
public class ChatOperationUtil {

    public static final int SAMPLE_RATE = 16000; //采样率
    public static final int QUALITY = 2; //音质
    public static final int MODE = 1;
    public static final int NUM_CHANNELS = 1;
    public static final int BITRATE = 128;

    /**
     * 设置消息附件的资源ID
     *
     * @param chat
     * @param resourceid
     */
    public static void setResId(Chat chat, String resourceid) {
        // Callers must pass a non-null id, because length() is called on it directly. An empty id
        // returns before anything is touched, so the upload state stays as it was.
        if (resourceid.length() == 0)
            return;
        // Only the four IM attachment types write an id. For any other content type nothing is
        // stored, but the upload state at the end of the method is still set.
        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            // The code expects getChatPhoto() to return an object; only the nested pic may be
            // missing. The content object is written back through its setter after the change, so
            // the chat holds the updated value whether or not the getter returns a shared
            // instance.
            ChatPhoto chatPhoto = chat.getChatPhoto();
            ChatPic pic = chatPhoto.getPic();
            // A missing pic is created so the id has somewhere to go. An existing pic keeps all
            // its other fields and only has its id replaced.
            if (pic == null)
                pic = new ChatPic();
            pic.setResId(resourceid);
            chatPhoto.setPic(pic);
            chat.setChatPhoto(chatPhoto);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            ChatSound chatSound = chat.getChatSound();
            ChatAudio audio = chatSound.getAudio();
            if (audio == null)
                audio = new ChatAudio();
            audio.setResId(resourceid);
            chatSound.setAudio(audio);
            chat.setChatSound(chatSound);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            ChatDocument chatDocument = chat.getChatDocument();
            ChatFile file = chatDocument.getFile();
            if (file == null)
                file = new ChatFile();
            file.setResId(resourceid);
            chatDocument.setFile(file);
            chat.setChatDocument(chatDocument);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            // 视频
            ChatVideo chatVideo = chat.getChatVideo();
            // Same read, create-if-missing and write-back steps as the photo branch, applied to
            // the video object inside ChatVideo.
            ChatVideoObj video = chatVideo.getVideo();
            if (video == null)
                video = new ChatVideoObj();
            video.setResId(resourceid);
            chatVideo.setVideo(video);
            chat.setChatVideo(chatVideo);
        }
        // Storing any non-empty id counts as a finished upload. The flag is therefore set after
        // whichever branch ran, including when no branch matched.
        chat.setUploadState(Chat.UPLOAD_SUCCESS);
    }

    /**
     * 获取消息附件的资源ID
     *
     * @param chat
     * @return
     */
    public static String getResId(Chat chat) {
        // The method never returns null. Unknown content types, and sub-objects with no id, both
        // produce an empty string, so callers can test length() without a null check.
        String res_id = "";
        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            ChatPhoto chatPhoto = chat.getChatPhoto();
            ChatPic pic = chatPhoto.getPic();
            // The new ChatPic exists only so that a missing pic reads as having no id. It is never
            // stored back, so reading an id never changes the chat.
            if (pic == null)
                pic = new ChatPic();
            res_id = pic.getResId() != null ? pic.getResId() : "";
            return res_id;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            ChatSound chatSound = chat.getChatSound();
            ChatAudio audio = chatSound.getAudio();
            if (audio == null)
                audio = new ChatAudio();
            res_id = audio.getResId() != null ? audio.getResId() : "";
            return res_id;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            ChatDocument chatDocument = chat.getChatDocument();
            ChatFile file = chatDocument.getFile();
            if (file == null)
                file = new ChatFile();
            res_id = file.getResId() != null ? file.getResId() : "";
            return res_id;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            // 视频
            ChatVideo chatVideo = chat.getChatVideo();
            ChatVideoObj video = chatVideo.getVideo();
            if (video == null)
                video = new ChatVideoObj();
            res_id = video.getResId() != null ? video.getResId() : "";
            return res_id;
        }
        return res_id;
    }

    /**
     * 设置缩略图的资源ID
     *
     * @param chat
     * @param thumb_res_id
     */
    public static void setThumbResId(Chat chat, String thumb_res_id) {
        // Follows the same input rules as setResId: an empty id returns without changes, and a
        // null id throws on length().
        if (thumb_res_id.length() == 0)
            return;
        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            ChatPhoto chatPhoto = chat.getChatPhoto();
            ChatThumb thumb = chatPhoto.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            thumb.setResId(thumb_res_id);
            chatPhoto.setThumb(thumb);
            chat.setChatPhoto(chatPhoto);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            // 语音没有缩略图
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            // Documents keep their thumbnail beside the file object rather than inside it, so the
            // thumbnail survives a later setResId that replaces the file's id.
            ChatDocument chatDocument = chat.getChatDocument();
            ChatThumb thumb = chatDocument.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            thumb.setResId(thumb_res_id);
            chatDocument.setThumb(thumb);
            chat.setChatDocument(chatDocument);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            ChatVideo chatVideo = chat.getChatVideo();
            ChatThumb thumb = chatVideo.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            thumb.setResId(thumb_res_id);
            chatVideo.setThumb(thumb);
            chat.setChatVideo(chatVideo);
        }
        // This line is reached for sound chats too, even though they store no thumbnail. Passing a
        // non-empty thumbnail id for a sound chat therefore marks it uploaded without storing
        // anything else.
        chat.setUploadState(Chat.UPLOAD_SUCCESS);
    }


    /**
     * 获取缩略图的资源ID
     *
     * @param chat
     * @return
     */
    public static String getThumbResId(Chat chat) {
        // Sound chats and unknown types fall through to the final return and yield an empty
        // string. As in getResId, any placeholder thumbnail created here is discarded.
        String res_id = "";
        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            ChatPhoto chatPhoto = chat.getChatPhoto();
            ChatThumb thumb = chatPhoto.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            res_id = thumb.getResId() != null ? thumb.getResId() : "";
            return res_id;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            // 语音没有缩略图
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            ChatDocument chatDocument = chat.getChatDocument();
            ChatThumb thumb = chatDocument.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            res_id = thumb.getResId() != null ? thumb.getResId() : "";
            return res_id;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            ChatVideo chatVideo = chat.getChatVideo();
            ChatThumb thumb = chatVideo.getThumb();
            if (thumb == null)
                thumb = new ChatThumb();
            res_id = thumb.getResId() != null ? thumb.getResId() : "";
            return res_id;
        }
        return res_id;
    }


    /**
     * 更新当前对话记录
     */
    public static void updateThisConversation(Context mCtx, Chat chat) {
        // Upserts the conversation row for this chat's owner and chatter. If the lookup fails or
        // finds nothing, a new row is built, so a save is always attempted.
        Conversation conversation = null;
        Dao<Conversation, Long> dao = null;

        try {
            dao = DBHelper.getInstance(mCtx).getConversationDao();
            QueryBuilder<Conversation, Long> queryBuilder = dao.queryBuilder();
            // The pair (userId, targetId) identifies one conversation. queryForFirst takes only
            // the first match, so rows that share a pair are not merged.
            queryBuilder.where().eq("userId", chat.getMyId()).and().eq("targetId", chat.getChatterId());
            conversation = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        if (conversation == null) {
            conversation = new Conversation();
            // The primary key is a random long, assigned only to new rows. An existing
            // conversation keeps its id, which makes the createOrUpdate below update that row
            // instead of adding a second one.
            conversation.setId(RandomUtils.nextLong());
            conversation.setTargetId(chat.getChatterId());
            conversation.setUserId(chat.getMyId());

            String imSpeakerId = chat.getImSpeakerId();

            // A chat that carries a speaker id is treated as a group message, while a null or
            // empty speaker id marks a one-to-one conversation. The flag is set only when the row
            // is created and is not revisited for existing rows.
            if (imSpeakerId == null || imSpeakerId.length() == 0) {
                conversation.setIsGroupBox(0);
            } else {
                conversation.setIsGroupBox(1);
            }
        }
        // These fields are refreshed on every call, whether the row was found or created. Each
        // call also sets the unread count to 0 and clears the @ message id, so calling this marks
        // the conversation as read.
        conversation.setIsTroubleFree(chat.getImMute());
        conversation.setTargetName(chat.getChatterName());
        conversation.setUnReadCount(0);
        conversation.setAtMessageId("");
        // 最新消息内容
        conversation.setMsgContent(getContentFromChat(mCtx, chat));
        // 最新消息的时间
        conversation.setMsgTimeStamp(chat.getTimeStamp());
        // 将对话的时间戳修改掉，以便进行会话排序
        conversation.setTimeStamp(chat.getTimeStamp());
        try {
            // createOrUpdate decides between insert and update by the id field, which is why a new
            // row must receive its id before this point.
            dao.createOrUpdate(conversation);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 从消息中提取内容文字
     *
     * @param mCtx
     * @param chat
     * @return
     */
    public static String getContentFromChat(Context mCtx, Chat chat) {
        // Maps a chat to a one-line preview. Plain text shows its content, attachments show a
        // localised placeholder, news and mix show a title or text, position and link get a
        // bracketed prefix, and any other type yields an empty string.
        String allContent = "";
        // 提取消息文字
        if (chat.getContentType() == Chat.CONTENT_TYPE_PLAIN_TEXT) {
            allContent = chat.getContent();
            // The negated inequality reads as "message type equals MESSAGETYPE_SYSTEM". Only an
            // agreed friend-verification system message is replaced by the fixed tip, and
            // getImSysSubtype() and getImFriendVerifyCommand() must be non-null for this test.
            if (!(chat.getMessageType() != Chat.MESSAGETYPE_SYSTEM)
                    && chat.getImSysSubtype().equals("im_friendVerify")) {
                //如果是系统消息。如果是同意添加好友
                if (chat.getImFriendVerifyCommand().equals("agree")) {
                    allContent = mCtx.getResources().getString(
                            R.string.tip_friend_already_system);
                }
            }
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_PHOTO) {
            // Photo and sound each have a plain content type and an IM content type, and both
            // types of each pair map to the same resource string.
            allContent = mCtx.getResources().getString(
                    R.string.chat_content_type_photo);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_SOUND) {
            allContent = mCtx.getResources().getString(
                    R.string.chat_content_type_sound);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_SYSTEM) {
            allContent = mCtx.getResources().getString(
                    R.string.tip_friend_already_system);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            allContent = mCtx.getResources().getString(
                    R.string.chat_content_type_photo);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            allContent = mCtx.getResources().getString(
                    R.string.chat_content_type_sound);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            allContent = mCtx.getResources().getString(
                    R.string.chat_content_type_file);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
            // The preview shows the first article's title, and a null or empty article list falls
            // back to the generic news string. getChatNews() itself must return an object here.
            List<ChatArticle> news = chat.getChatNews().getArticles();
            if (news != null && news.size() > 0) {
                allContent = news.get(0).getTitle();
            } else {
                allContent = mCtx
                        .getResources()
                        .getString(
                                R.string.chat_content_type_news);
            }
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
            // A mix chat without parsed mix content still gets a fixed bracketed label, so its
            // preview is never blank.
            if (chat.getChatMix() == null) {
                allContent = "[公告]";
            } else {
                allContent = chat.getChatMix().getTextContent();
            }
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
            // The preview is a fixed prefix plus the place name. The name is dropped when it is
            // null or equals the default share label: a name "Library" gives the prefix followed
            // by "Library", while a null name gives the prefix alone.
            allContent = "[位置]"
                    + (chat.getChatPosition().getName() == null
                    || chat.getChatPosition().getName().equals("位置分享") ? ""
                    : chat.getChatPosition().getName());
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
            // A non-empty link title is preferred. An empty or null title falls back to the link's
            // href.
            allContent = "[链接]"
                    + (chat.getChatLink().getTitle() != null
                    && chat.getChatLink().getTitle().length() > 0 ? chat
                    .getChatLink().getTitle() : chat
                    .getChatLink().getHref());
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            allContent = "[视频]";
        }
        return allContent;
    }

    /**
     * Works out which micro app handles this message box, first from the persisted cache keyed by
     * box id and otherwise from the server, then opens it through the private overload.
     */
    public static void openAppMsg(final SudyActivity ctx, final Chat chat) {

        // The box id is the path part of the chatter's address. It keys both the cached package
        // name and the server request.
        Address address = new Address(chat.getChatterId());
        final String boxId = address.getPath();
        String saveString = PreferenceUtil
                .getInstance(ctx)
                .queryPersistSysString("APP_PACKAGE_NAME_" + boxId);
        // A cached non-empty package name skips the network entirely. Nothing in this method
        // refreshes the cache, so once a mapping is stored, later server-side changes to it are
        // not seen here.
        if (saveString != null && saveString.length() > 0) {
            openAppMsg(ctx, chat, saveString);
        } else {
            // 本地没有找到,从网络查找

            RequestParams params = new RequestParams();
            // The box id travels in the query string while the body parameters stay empty.
            String url = Urls.GET_MESSAGE_BOX_URL + "?boxId=" + boxId;
            SeuHttpClient
                    .getClient()
                    .post(url, params,
                            new SudyJsonHttpResponseHandler() {
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, JSONObject response) {
                                    // A null body is ignored. Only the result "1" counts as
                                    // success; any other result logs the server's reason instead
                                    // of opening anything.
                                    if (response != null) {
                                        try {
                                            if (response.getString("result")
                                                    .equals("1")) {
                                                JSONObject jo = response
                                                        .getJSONObject("data");
                                                JSONObject attributes = jo
                                                        .getJSONObject("attributes");
                                                String imBoxAppName = "";
                                                // When the attribute is missing, imBoxAppName stays
                                                // empty and nothing is cached. The private overload
                                                // is still called, with an empty package name.
                                                if (attributes
                                                        .has("im_box_appName")) {
                                                    imBoxAppName = attributes
                                                            .getString("im_box_appName");
                                                    PreferenceUtil
                                                            .getInstance(ctx)
                                                            .savePersistSys(
                                                                    "APP_PACKAGE_NAME_"
                                                                            + boxId,
                                                                    imBoxAppName);

                                                    // APP_PACKAGE_NAME_ID keeps every cached box id in
                                                    // one comma-delimited string that has commas at both
                                                    // ends, for example ",b1,b2,". Searching for ",b2,"
                                                    // avoids a false match inside ",b12,", and an empty
                                                    // value is seeded with a single comma so the first
                                                    // id stored becomes ",b1,".
                                                    String saveString = PreferenceUtil
                                                            .getInstance(ctx)
                                                            .queryPersistSysString(
                                                                    "APP_PACKAGE_NAME_ID");
                                                    if (saveString.length() == 0) {
                                                        saveString = ",";
                                                    }
                                                    if (saveString
                                                            .indexOf(","
                                                                    + boxId
                                                                    + ",") == -1) {
                                                        saveString = saveString
                                                                + boxId + ",";
                                                    }
                                                    PreferenceUtil
                                                            .getInstance(ctx)
                                                            .savePersistSys(
                                                                    "APP_PACKAGE_NAME_ID",
                                                                    saveString);
                                                }
                                                // This runs inside the HTTP callback, so the app
                                                // opens only after the response arrives, and never
                                                // when the request fails.
                                                openAppMsg(ctx, chat,
                                                        imBoxAppName);
                                            } else {
                                                SeuLogUtil
                                                        .error(toString(),
                                                                Urls.GET_MESSAGE_BOX_URL
                                                                        + response
                                                                        .getString("reason"));
                                            }
                                        } catch (JSONException e) {
                                            SeuLogUtil.error(e);
                                        }
                                    }
                                    super.onSuccess(statusCode, headers,
                                            response);
                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers,
                                            throwable, errorResponse);
                                }
                            });
        }
    }

    /**
     * Finds the message component registered for this package and business type, then the
     * installed micro app with that package. The app is opened only when both are found and the
     * app's state is non-zero.
     */
    private static void openAppMsg(SudyActivity ctx, Chat chat,
                                   String appPackageName) {
        Dao<MessageComponent, Long> dao;
        MicroApp app = null;
        try {
            dao = DBHelper.getInstance(ctx).getMsgComponentDao();
            QueryBuilder<MessageComponent, Long> queryBuilder = dao
                    .queryBuilder();
            // Matching uses both the package name and the chat's business type, so one package can
            // register different entrances for different business types. Only the first match is
            // used.
            queryBuilder.where().eq("appPackageName", appPackageName).and()
                    .eq("bizType", chat.getBusinessType());
            List<MessageComponent> appList = queryBuilder.query();

            if (appList != null && appList.size() > 0) {
                MessageComponent component = appList.get(0);
                List<MicroApp> appsList = AppOperationUtil
                        .listEqPackage(appPackageName);
                // Only the first app returned for the package is considered; a null or empty list
                // leaves app null, and nothing is opened.
                if (appsList != null && appsList.size() > 0)
                    app = appsList.get(0);

                if (app != null && app.getState() != 0) {
                    User user = SeuMobileUtil.getCurrentUser();
                    // These key-value pairs reach the opened app through setChatParams. The
                    // receiving user's id and uxid become empty strings when no user is logged in,
                    // and recvBoxId is always empty.
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("iportal.im.imid", chat.getId());
                    param.put("iportal.im.recvUid",
                            (user == null) ? "" : ("" + user.getId()));
                    param.put("iportal.im.recvUxid",
                            (user == null) ? "" : ("" + user.getUxid()));
                    param.put("iportal.im.recvBoxId", "");
                    param.put("ucp_sendMsgId",
                            chat.getImAttrbutes("ucp_sendMsgId"));
                    // The component's entrance URL, action-bar flag and orientation overwrite the
                    // corresponding settings on this MicroApp instance just before it is opened.
                    app.setMainUrl(component.getEntrance());
                    app.setHideActionbar(component.getHideActionbar());
                    app.setOrientation(component.getOrientation());
                    app.setChatParams(param);
                    // 打开
                    AppOperationUtil.getInstance(ctx).openAppMethod(app);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 创建本地消息
     *
     * @param mCtx
     * @param content
     * @param contentType
     * @return
     */
    public static Chat refChat(Context mCtx, String content, int contentType) {
        // Builds an outgoing message, saves it at once and returns it. A save failure is only
        // logged, so the returned chat may be missing from the database.
        Chat chat = new Chat();

        // The id is a random long rendered as text. Ids are therefore not sequential, and locally
        // created chats should be ordered by timestamp, not by id.
        chat.setId(RandomUtils.nextLong() + "");

        // 设为发送
        chat.setContentType(contentType);
        chat.setInOut(Chat.OUT);
        chat.setTimeStamp(System.currentTimeMillis());
        chat.setMessageType(Chat.MESSAGETYPE_NORMAL);
        chat.setVersion("1");
        // 暂定为一个字符串
        chat.setContent(content);
        // 初始化为未读
        chat.setImReadtype("0");
        chat.setImLinkUrl(""); // 公众号时，url地址
        // Upload state 0 is the starting value; setResId and setThumbResId later move it to
        // UPLOAD_SUCCESS once an attachment id is stored.
        chat.setUploadState(0);

        try {
            DBHelper.getInstance(mCtx).getChatDao().createOrUpdate(chat);

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return chat;
    }

    /**
     * Builds a "sender : preview" line. When the message has a speaker name, the sender part is
     * "chatter-speaker": chatter "Team" and speaker "Ann" give "Team-Ann : " followed by the
     * preview. getImSpeakerName() must not be null.
     */
    public static CharSequence getOtherMsgTip(Context mCtx, Chat chat) {

        String send = "";
        CharSequence context = "";
        SmileyParser parser = new SmileyParser(mCtx);
        if (chat.getImSpeakerName().length() > 0
                ) {
            send = chat.getChatterName() + "-" + chat.getImSpeakerName();
            context = ChatOperationUtil.getContentFromChat(mCtx, chat);
            // The preview goes through SmileyParser.replace with true when a speaker is present
            // and false otherwise. Keeping the result as a CharSequence preserves any spans the
            // parser adds.
            context = parser.replace(context, true);
        } else {
            send = chat.getChatterName();
            context = ChatOperationUtil.getContentFromChat(mCtx, chat);
            context = parser.replace(context, false);
        }
        // SpannableStringBuilder keeps the spans of the appended preview, which plain String
        // concatenation would drop.
        SpannableStringBuilder builder = new SpannableStringBuilder(send);
        builder.append(" : ");
        builder.append(context);
        return builder;
    }

    public static void startDialog(Context context, Chat chat) {
        chat.getImSpeakerName().length();
    }

    /**
     * 获得AT
     *
     * @param content
     * @return
     */
    public static String getAtUserIds(String content) {
        // Collects the uid attribute of every at tag in the content and returns the values as
        // "u:"-prefixed ids joined by commas. For example, two tags with uid 5 and 9 give
        // "u:5,u:9", and content with no tags gives an empty string.
        String atUserIds = "";
        // This non-greedy pattern runs from "<at" to the nearest "/>" and needs uid, uxid and name
        // to appear in that order. Tags whose attributes come in a different order are not
        // matched.
        String patten = "<at.*?uid.*?uxid.*?name.*?/>";
        Pattern p = Pattern.compile(patten);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String span = m.group();
            // 每个span
            try {
                // A tag that fails to parse is logged and skipped, so one bad tag does not lose
                // the ids from the others.
                atUserIds = atUserIds + "u:" + getDom(span) + ",";
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
        if (atUserIds.length() > 0) {
            // Removes the trailing comma that the loop leaves after the last id.
            return atUserIds.substring(0, atUserIds.length() - 1);
        } else {
            return atUserIds;
        }
    }

    /**
     * Parses one matched tag as a standalone XML document and reads uid from its root element.
     * With the standard DOM API, a missing uid attribute returns an empty string, which makes that
     * entry "u:".
     */
    private static String getDom(String string) throws Exception {
        // The tag is encoded as UTF-8 bytes, which the parser reads by default when no encoding is
        // declared, so non-ASCII names in the tag parse correctly.
        ByteArrayInputStream inStream = new ByteArrayInputStream(
                string.getBytes(Charset.forName("UTF-8")));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStream);
        Element element = document.getDocumentElement();
        return element.getAttribute("uid");
    }

    /**
     * 解析会话列表
     *
     * @param context
     * @param sessions
     */
    public static List<Conversation> analysisConversations(Context context,
                                                           JSONArray sessions) {
        // Converts the server's session array into unsaved Conversation objects, one per element.
        // It applies preview rules similar to getContentFromChat, but works from the raw JSON
        // fields.
        List<Conversation> cons = new ArrayList<Conversation>();
        JSONObject jo = null;
        // The try block wraps the whole loop, so a JSONException on any element stops parsing and
        // returns only the conversations built before it. Failures from parseInt are not caught
        // here and propagate to the caller.
        try {
            for (int i = 0; i < sessions.length(); i++) {
                Conversation conversation = new Conversation();
                jo = sessions.getJSONObject(i);

                // total is read with getString and then parsed, so the server may send it either
                // as a number or as a numeric string.
                conversation.setUnReadCount(Integer.parseInt(jo.getString("total").toString()));

                // isGroupBox is optional; when it is absent, the Conversation keeps its default
                // value.
                if (jo.has("isGroupBox")) {
                    conversation.setIsGroupBox(jo.getInt("isGroupBox"));
                }
                // 获取到最后一条信息
                JSONObject lastMessage = jo.getJSONObject("lastMessage");
                // needSpecialHandle is copied only when present; lastMessage and its attributes
                // object are required, and a missing one ends parsing through the JSONException
                // path.
                if (lastMessage.has("needSpecialHandle")) {
                    conversation.setNeedSpecialHandle(lastMessage.getString("needSpecialHandle"));
                }
                JSONObject attributes = lastMessage.getJSONObject("attributes");
                if (jo.has("atMessage")) {
                    JSONObject atMessage = jo.getJSONObject("atMessage");
                    if (atMessage.has("im_at_msgId")) {
                        conversation.setAtMessageId(atMessage
                                .getString("im_at_msgId"));
                    }
                    if (atMessage.has("im_at_time")) {
                        conversation.setAtMessageTime(atMessage
                                .getString("im_at_time"));
                    }
                }
                // inout 0 means the last message was received, so the other party is its sender;
                // any other value means it was sent, so the other party is its recipient. fromName
                // is required, while toUserName is optional.
                if (Integer.parseInt(lastMessage.getString("inout")) == 0) {
                    //对话在收到消息
                    conversation.setTargetId(lastMessage
                            .getString("fromUserId"));
                    conversation.setTargetName(lastMessage
                            .getString("fromName"));
                } else {
                    //对话在发送消息
                    conversation.setTargetId(lastMessage
                            .getString("toUserId"));
                    if (lastMessage.has("toUserName")) {
                        conversation.setTargetName(lastMessage
                                .getString("toUserName"));
                    }
                }
                // The numeric content type read here selects the preview text; the branches below
                // compare it against literal numbers rather than the Chat constants.
                int type = Integer.parseInt(lastMessage.getString("contentType"));
                String atts = lastMessage.getString("attributes");
                String content = "";
                // This scratch Chat is fed the raw attributes only so their accessors can be used.
                // It is never saved.
                Chat chat = new Chat();
                chat.setAttributes(atts);
                // A recalled message shows the server-supplied content as-is, whatever its content
                // type.
                if (chat.getImSysSubtype().equals("ucp_recall")) {
                    content = lastMessage.getString("content");
                } else {

                    if (type == 0) {
                        content = lastMessage.getString("content");
                        Chat newChat = new Chat();
                        newChat.setAttributes(lastMessage.getString("attributes"));
                        // This is the same test as in getContentFromChat: a system message whose
                        // subtype is a friend verification and whose command is "agree" is
                        // replaced by the fixed tip.
                        if (!(newChat.getMessageType() != Chat.MESSAGETYPE_SYSTEM)
                                && newChat.getImSysSubtype().equals("im_friendVerify")) {
                            if (newChat.getImFriendVerifyCommand().equals("agree")) {
                                content = context.getResources().getString(
                                        R.string.tip_friend_already_system);
                            }
                        }
                    } else if (type == 1) {
                        // Types without a branch leave content empty.
                        content = context.getResources().getString(
                                R.string.chat_content_type_photo);
                    } else if (type == 4) {
                        content = context.getResources().getString(
                                R.string.chat_content_type_sound);
                    } else if (type == 7) {
                        content = context.getResources().getString(
                                R.string.tip_friend_already_system);
                    } else if (type == 10) {
                        content = context.getResources().getString(
                                R.string.chat_content_type_photo);
                    } else if (type == 11) {
                        content = context.getResources().getString(
                                R.string.chat_content_type_sound);
                    } else if (type == 12) {
                        content = context.getResources().getString(
                                R.string.chat_content_type_file);
                    } else if (type == 16) {
                        // News, mix, position and link messages parse the JSON content through a
                        // scratch Chat's content setter, then build the preview the same way
                        // getContentFromChat does.
                        content = lastMessage.getString("content");
                        Chat newChat = new Chat();
                        newChat.setContent(content);
                        List<ChatArticle> news = newChat.getChatNews()
                                .getArticles();
                        if (news != null && news.size() > 0) {
                            content = news.get(0).getTitle();
                        } else {
                            content = context
                                    .getResources()
                                    .getString(
                                            R.string.chat_content_type_news);
                        }
                    } else if (type == 20) {
                        content = lastMessage.getString("content");
                        Chat newChat = new Chat();
                        newChat.setContent(content);
                        if (newChat.getChatMix() == null) {
                            content = "[公告]";
                        } else {
                            content = newChat.getChatMix().getTextContent();
                        }
                    } else if (type == 13) {
                        content = lastMessage.getString("content");
                        Chat newChat = new Chat();
                        newChat.setContent(content);
                        // Unlike getContentFromChat, a null position name leaves the raw content
                        // as the preview instead of showing the bare prefix.
                        if (newChat.getChatPosition().getName() != null) {
                            content = "[位置]"
                                    + (newChat.getChatPosition().getName()
                                    .equals("位置分享") ? "" : newChat
                                    .getChatPosition().getName());
                        }
                    } else if (type == 14) {
                        content = lastMessage.getString("content");
                        Chat newChat = new Chat();
                        newChat.setContent(content);
                        content = "[链接]"
                                + (newChat.getChatLink().getTitle() != null
                                && newChat.getChatLink().getTitle()
                                .length() > 0 ? newChat
                                .getChatLink().getTitle() : newChat
                                .getChatLink().getHref());
                    } else if (type == 15) {
                        content = "[视频]";
                    }
                }

                // Group messages get the speaker's name as a prefix: speaker "Ann" with content
                // "hi" gives "Ann: hi". A null content contributes an empty string instead.
                String speakerName = "";
                if (attributes.has("sys_groupMsg_speakerName")) {
                    speakerName = attributes
                            .getString("sys_groupMsg_speakerName");
                }
                if (speakerName.length() > 0) {
                    content = speakerName + ": " + (content != null ? content : "");
                }
                conversation.setMsgContent(content != null ? content : "");
                // im_mute is copied as the do-not-disturb flag. When absent it becomes 0, which
                // checkTroubleFree treats as not muted.
                if (attributes.has("im_mute")) {
                    conversation.setIsTroubleFree(attributes.getInt("im_mute"));
                } else {
                    conversation.setIsTroubleFree(0);
                }
                // The same server timestamp fills both the message time and the sort time, as
                // updateThisConversation does for local chats.
                conversation.setMsgTimeStamp(Long.parseLong(lastMessage.getString("timeStamp")));
                conversation.setTimeStamp(Long.parseLong(lastMessage.getString("timeStamp")));
                conversation.setLastMessageId(lastMessage.getString("messageId"));
                // The owner id uses the same "u:" prefix that localQueryConvCount filters on, so
                // saved rows are included in later local counts.
                conversation.setUserId("u:" + SeuMobileUtil.getCurrentUserId());
                // Every parsed conversation gets a fresh random id. Existing local rows for the
                // same owner and target are not looked up here.
                conversation.setId(RandomUtils.nextLong());
                cons.add(conversation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return cons;
    }

    /**
     * 对话是否设置了免打扰
     *
     * @param conversation
     * @return
     */
    public static boolean checkTroubleFree(Conversation conversation) {
        // Only the value 1 counts as muted; 0 and any other value do not.
        return conversation.getIsTroubleFree() == 1;
    }

    public static boolean checkTroubleFree(Chat chat) {
        // Same rule, read from the chat's own mute attribute.
        return chat.getImMute() == 1;
    }

    /**
     * 从网上查询对话列表
     *
     * @param mCtx
     * @param currentUserId
     */
    public static void httpQueryCons(final Context mCtx, String currentUserId) {
        PreferenceUtil.getInstance(mCtx).queryCacheUserLong("QUERY_SESSION_LIST");
        // The owner is sent as an Address built from the type "u" and the user id, and the Address
        // object is passed directly as the ownerId value.
        final Address address = new Address("u", currentUserId + "");
        String url = Urls.QUERY_SESSION_LIST_URL;
        RequestParams params = new RequestParams();
        params.put("ownerId", address);
        SeuHttpClient
                .getClient()
                .post(mCtx, url, params,
                        new SudyJsonHttpResponseHandler() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject response) {
                                // The query time is stored whenever a response arrives, whether or
                                // not the result is "1", and again on failure. It therefore
                                // records the last attempt, not the last good fetch.
                                PreferenceUtil.getInstance(mCtx).saveCacheUser("QUERY_SESSION_LIST", System.currentTimeMillis());

                                if (response != null) {
                                    try {
                                        if (response.getString("result").equals(
                                                "1")) {
                                            JSONArray sessions = response.getJSONArray("data");
                                            List<Conversation> list = new ArrayList<Conversation>();
                                            // Parsing happens inside the callback, while the
                                            // database insert is handed to
                                            // MyInsertConversationDBTask through execute, so the
                                            // rows appear asynchronously after this handler
                                            // returns.
                                            list.addAll(analysisConversations(mCtx, sessions));
                                            MyInsertConversationDBTask insert = new MyInsertConversationDBTask(
                                                    mCtx);
                                            insert.execute(list);
                                        } else {
                                            SeuLogUtil
                                                    .error(toString(), Urls.QUERY_SESSION_LIST_URL
                                                            + response
                                                            .getString("reason"));
                                        }
                                    } catch (JSONException e) {
                                        SeuLogUtil.error(e);
                                    }
                                }
                                super.onSuccess(statusCode, headers, response);
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers,
                                        throwable, errorResponse);
                                PreferenceUtil.getInstance(mCtx).saveCacheUser("QUERY_SESSION_LIST", System.currentTimeMillis());
                                // 加载结束
                                HttpQueryConvsEvent event = new HttpQueryConvsEvent();
                                // Only the failure path posts HttpQueryConvsEvent from this
                                // handler; the success path posts no event here.
                                EventBus.getDefault().post(event);
                            }
                        });
    }

    /**
     * 统计本地未读消息数，免打扰的对话不计入
     *
     * @param mCtx
     * @return
     */
    public static long localQueryConvCount(Context mCtx) {
        Dao<Conversation, Long> dao;
        List<Conversation> cons = null;
        long s = 0;
        try {
            String currentUserId = SeuMobileUtil.getCurrentUserId() + "";
            dao = DBHelper.getInstance(mCtx).getConversationDao();
            QueryBuilder<Conversation, Long> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("userId", "u:" + currentUserId);
            cons = queryBuilder.query();

            for (int i = 0; i < cons.size(); i++) {
                Conversation session = cons.get(i);
                if (session.getUnReadCount() > 0
                        ) {
                    // 免打扰不显示数字
                    if (!ChatOperationUtil.checkTroubleFree(session)) {
                        s = s + session.getUnReadCount();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return s;
    }

    /**
     * The callback is invoked once per deleteMsgFromNet call when the request ends, whether it
     * succeeded or failed.
     */
    public interface DeleteMsgListener {
        void onDone();
    }

    /**
     * 删除消息到网络
     *
     * @param mCtx
     * @param messageId
     * @param ownerId
     * @param listener
     */
    public static void deleteMsgFromNet(final Context mCtx,
                                        final String messageId, String ownerId, final DeleteMsgListener listener) {
        // The server is asked first. Local rows are removed only after a successful response with
        // a non-null body, so a failed request leaves local data untouched.
        RequestParams params = new RequestParams();
        params.put("ownerId", ownerId);
        params.put("messageId", messageId);
        SeuHttpClient
                .getClient()
                .post(Urls.DELETE_MSG_URL, params,
                        new SudyJsonHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                // The listener fires on failure too, so onDone alone does not tell
                                // a caller whether anything was deleted.
                                listener.onDone();
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject response) {
                                if (response != null) {
                                    // The message id is passed through unchanged, and
                                    // deleteMsgFromLocal splits it on commas, so one id string can
                                    // remove several local messages.
                                    deleteMsgFromLocal(mCtx, messageId);
                                }
                                listener.onDone();
                                super.onSuccess(statusCode, headers, response);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                        });
    }

    /**
     * 从本地消息列表删除消息
     *
     * @param mCtx
     * @param messageIds
     */
    private static void deleteMsgFromLocal(Context mCtx, String messageIds) {

        Dao<Chat, String> chatDao;
        Dao<FileItem, String> fileItemDao;
        try {
            chatDao = DBHelper.getInstance(mCtx).getChatDao();
            fileItemDao = DBHelper.getInstance(mCtx).getFileItemDao();
            // Blank pieces produced by doubled or leading commas are skipped: "a,,b," deletes a
            // and b only.
            String[] arrayid = messageIds.split(",");
            for (String messageId : arrayid) {
                if (messageId != null && messageId.length() > 0) {
                    // The same id keys both the chat row and its file item, so an attachment's
                    // record is removed together with its message. With ORMLite, deleting an id
                    // that has no row just affects nothing.
                    chatDao.deleteById(messageId);
                    fileItemDao.deleteById(messageId);

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 向服务器提交推送反馈
     *
     * @param extras
     */
    public static void pushFeedback(String extras) {
        // The request is fire-and-forget: the empty handler ignores the response. The device key
        // comes from SeuMobileUtil.getUserSerialNoMd5 using the app context, so no caller context
        // is needed.
        RequestParams requestParams = new RequestParams();
        String url = Urls.PUSH_FEEDBACK_URL;
        requestParams.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
        requestParams.put("extras", extras);
        SeuHttpClient.getClient().post(url, requestParams, new SudyJsonHttpResponseHandler() {
        });
    }
}
