package com.minonix.iportal.msg.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.buihha.audiorecorder.Mp3Recorder;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.ChatPhoto;
import com.minonix.iportal.db.msg.content.ChatPosition;
import com.minonix.iportal.db.msg.content.ChatSound;
import com.minonix.iportal.db.msg.content.ChatVideo;
import com.minonix.iportal.db.msg.content.obj.ChatAudio;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.MsgAdapterEvent;
import com.minonix.iportal.event.ProgressEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.IQResponseHandler;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.FileMetaUtil;
import com.minonix.iportal.util.HtmlUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ZipUtil;
import com.minonix.iportal.view.DialogContentView;
import com.minonix.iportal.xlistview.DownMoreListView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.RandomUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat with targetId: a person ("u:&lt;id&gt;") or a message box that is no group
 * ("b:&lt;id&gt;", e.g. app messages). History is read from t_m_chat page by page, each page first
 * topped up from the server (QUERY_MSG_LIST_URL). Text, photo, voice, file, location and link chats
 * go out over XMPP and take the server's message id from its reply. Rows are drawn by
 * DialogPersonAdapter, typed in view.DialogContentView.
 * <p>
 * Extras: targetId, targetName, refChat (a chat to forward at once) with isNative (1 = upload the
 * document again from its local path). userId is always the current user's address.
 */
@SuppressLint("UseSparseArrays")
public class DialogPersonActivity extends SudyActivity implements DownMoreListView.IDListViewListener {

    /** A recording is running; the input bar ignores its other buttons meanwhile. */
    public static boolean isRecording = false;

    private String targetId;
    private String targetName;
    private String userId;
    private String userName;

    private DownMoreListView listView;
    private DialogContentView emotionView;
    private DialogPersonAdapter dialogAdapter;
    private final List<Chat> chatData = new ArrayList<Chat>();
    private final ArrayList<Chat> photoChatList = new ArrayList<Chat>();
    private final Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
    private Dao<Chat, String> chatDao;

    private LinearLayout areaCancel;
    private ImageView voiceImage;
    private TextView voiceTip;
    private TextView otherMsgView;
    private TextView unreadMsgView;

    // Paging: rows older than lastMsgTime are the next page, messageId (the oldest row shown) is
    // the server's cursor; newMsgTime is the newest row shown.
    private long lastMsgTime = System.currentTimeMillis();
    private long newMsgTime = System.currentTimeMillis();
    private String messageId = "";
    private long pageSize = 10;
    private boolean isLoadingMore = false;
    private boolean fromPause = false;
    // render(): isLastRow scrolls to the end, otherwise the first row of the old view stays on top.
    private boolean isLastRow = true;
    private int position = 0;

    private Mp3Recorder mRecorder;
    private long startTime = 0l;
    private boolean isStopped;
    private boolean isError = false;
    private String fullPath;

    private Chat refChat;
    private int isNative;

    private final Handler hideHandler = new Handler();
    private final Runnable hideOtherTip = new Runnable() {
        @Override
        public void run() {
            otherMsgView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        targetName = intent.getStringExtra("targetName");
        User user = SeuMobileUtil.getCurrentUser();
        // Without a target (one's own card) or without a user there is nobody to talk to.
        if (targetId == null || user == null) {
            finish();
            return;
        }
        userId = new Address("u", "" + user.getId()).toString();
        userName = user.getUserName();
        SeuMobileUtil.boxId = targetId;

        setTitleBack(true, 0);
        setTitleName(targetName == null ? "" : targetName);

        listView = (DownMoreListView) findViewById(R.id.dialogListView);
        listView.setPullLoadMoreEnable(true);
        listView.setDListViewListener(this);
        FrameLayout rootCon = (FrameLayout) findViewById(R.id.rootcon);
        dialogAdapter = new DialogPersonAdapter(this, chatData, map, rootCon);
        listView.setAdapter(dialogAdapter);

        areaCancel = (LinearLayout) findViewById(R.id.dialog_cancel_layout);
        voiceImage = (ImageView) findViewById(R.id.dilaog_voice_volumn_img);
        voiceTip = (TextView) findViewById(R.id.chat_sound_tip);
        otherMsgView = (TextView) findViewById(R.id.other_msg_tip);
        unreadMsgView = (TextView) findViewById(R.id.dialog_unread_msg_tip);
        areaCancel.setVisibility(View.INVISIBLE);
        otherMsgView.setVisibility(View.GONE);
        unreadMsgView.setVisibility(View.GONE);

        emotionView = (DialogContentView) findViewById(R.id.dialog_person_content_layout);
        emotionView.setActivity(this);
        emotionView.setContent(SeuMobileUtil.queryLastContent(this, targetId));
        // Message boxes only send; as for the group chat, these settings switch sending off.
        if (targetId.startsWith("b:") || Urls.TargetType == 241 || Urls.SendMsg == 0) {
            emotionView.setVisibility(View.GONE);
        }
        emotionView.setSendListerner(content -> {
            if (content.trim().length() == 0) {
                toast(getResources().getString(R.string.tip_gmsg_nocontent));
            } else {
                sendChat(saveChat(content, 0), "");
            }
        });
        emotionView.setVoiceListener(voiceListener);

        mRecorder = new Mp3Recorder();
        mRecorder.setOnRecordListener(new Mp3Recorder.OnRecordListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRecording(int volume, double db) {
                updateDisplay(db);
            }
        });

        try {
            chatDao = DBHelper.getInstance(this).getChatDao();
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        refChat = (Chat) intent.getSerializableExtra("refChat");
        if (refChat != null) {
            isNative = intent.getIntExtra("isNative", 0);
            new Handler().postDelayed(refSend, 2000);
        }
        // More than a page unread: the first page holds them all and a tip leads to the oldest.
        int unreadCount = MessageSaveUtil.getUnreadCount(userId, targetId, this);
        if (unreadCount > 10) {
            pageSize = unreadCount;
            unreadMsgView.setText((unreadCount > 999 ? 999 : unreadCount) + "条未读");
            unreadMsgView.setVisibility(View.VISIBLE);
            unreadMsgView.setOnClickListener(v -> {
                listView.setSelection(0);
                unreadMsgView.setVisibility(View.GONE);
            });
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageSaveUtil.setCurrentConversation(userId, targetId);
        FileDownMngr.getInstance().addListenner(progressChange);
        MNotification.clearNotification(this);
        EventBus.getDefault().register(this);
        if (fromPause) {
            readNewChats();
        } else {
            initData();
        }
        fromPause = false;
    }

    @Override
    protected void onPause() {
        MessageSaveUtil.setCurrentConversation("", "");
        FileDownMngr.getInstance().removeListenner(progressChange);
        EventBus.getDefault().unregister(this);
        SeuMobileUtil.saveLastMsg(this, targetId, emotionView.getContent());
        fromPause = true;
        if (getCurrentFocus() != null) {
            InputMethodManager inputMngr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMngr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onPause();
    }

    // ------------------------------------------------------------------ history

    /**
     * Starts again from the newest page. Sends still pending (1) after 50 seconds never got a reply
     * and are marked failed (3).
     */
    private void initData() {
        chatData.clear();
        lastMsgTime = System.currentTimeMillis();
        messageId = "";
        isLastRow = true;
        try {
            chatDao.executeRaw("update t_m_chat set deliverStatus = ? where deliverStatus = ? and timeStamp < ?",
                    "3", "1", String.valueOf(System.currentTimeMillis() - 50 * 1000));
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        loadPage();
    }

    @Override
    public void onLoadMore() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        isLastRow = false;
        loadPage();
    }

    /** Tops the next page up from the server when online, then shows it from the database. */
    private void loadPage() {
        if (!NetWorkHelper.isNetworkAvailable(this)) {
            readPage();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ownerId", userId);
        params.put("targetId", targetId);
        params.put("count", pageSize);
        params.put("messageId", messageId);
        SeuHttpClient.getClient().post(Urls.QUERY_MSG_LIST_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                readPage();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null && response.getString("result").equals("1")) {
                        storeServerPage(response.getJSONArray("data"));
                    } else if (response != null) {
                        SeuLogUtil.error(TAG, response.getString("reason"));
                    }
                } catch (JSONException | SQLException e) {
                    SeuLogUtil.error(e);
                }
                readPage();
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Stores a server page (newest first) as delivered chats. Each row points at the next one as
     * its predecessor; a row stored before keeps its own link.
     */
    private void storeServerPage(JSONArray data) throws JSONException, SQLException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            Chat chat = new Chat();
            chat.setId(object.getString("messageId"));
            chat.setPreMessageId(i + 1 < data.length() ? data.getJSONObject(i + 1).getString("messageId") : "");
            chat.setContent(object.getString("content"));
            chat.setContentType(Integer.parseInt(object.getString("contentType")));
            String businessType = object.optString("businessType", "0");
            chat.setBusinessType(businessType.length() > 0 && !businessType.equals("null") ? Integer.parseInt(businessType) : 0);
            if (object.has("businessTypeName")) {
                chat.setBusinessTypeName(object.getString("businessTypeName"));
            }
            chat.setMessageType(object.has("messageType") ? object.getInt("messageType") : 0);
            chat.setDeal("0".equals(object.optString("isRecent")));
            int inout = Integer.parseInt(object.getString("inout"));
            chat.setInOut(inout);
            if (inout == 0) {
                chat.setMyId(object.getString("toUserId"));
                chat.setChatterId(object.getString("fromUserId"));
                chat.setChatterName(object.getString("fromName"));
            } else {
                chat.setMyId(object.getString("fromUserId"));
                chat.setChatterId(object.getString("toUserId"));
                chat.setChatterName(object.optString("toUserName"));
            }
            if (object.has("attributes")) {
                chat.setAttributes(object.getString("attributes"));
            }
            if (object.has("contentVersion")) {
                chat.setVersion(object.get("contentVersion").toString());
            }
            chat.setDeliverStatus(2);
            chat.setUploadState(1);
            chat.setTimeStamp(Long.parseLong(object.getString("timeStamp")));
            Chat old = chatDao.queryForId(chat.getId());
            if (old != null && old.getPreMessageId() != null && old.getPreMessageId().length() > 0) {
                chat.setPreMessageId(old.getPreMessageId());
            }
            chatDao.createOrUpdate(chat);
        }
    }

    /**
     * Shows the next pageSize rows older than lastMsgTime above the rows shown. A short page ends
     * the history.
     */
    private void readPage() {
        List<Chat> result = new ArrayList<Chat>();
        try {
            result = chatDao.queryBuilder().limit(pageSize).orderBy("timeStamp", false).where()
                    .lt("timeStamp", lastMsgTime).and().eq("myId", userId).and().eq("chatterId", targetId).query();
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        listView.setPullLoadMoreEnable(result.size() >= pageSize);
        pageSize = 10;
        for (Chat chat : result) {
            chatData.add(0, chat);
        }
        position = result.size();
        if (result.size() > 0) {
            lastMsgTime = result.get(result.size() - 1).getTimeStamp();
            messageId = result.get(result.size() - 1).getId();
            newMsgTime = Math.max(newMsgTime, chatData.get(chatData.size() - 1).getTimeStamp());
            String[] ids = new String[chatData.size()];
            for (int i = 0; i < chatData.size(); i++) {
                ids[i] = new Address(chatData.get(i).getChatterId()).getPath();
            }
            map.putAll(ShowHeadUtil.getInstance(this).queryShowHeadResult(ids));
        }
        render();
    }

    /** Back from another screen: appends the rows stored meanwhile. */
    private void readNewChats() {
        try {
            List<Chat> result = chatDao.queryBuilder().orderBy("timeStamp", true).where()
                    .gt("timeStamp", newMsgTime).and().eq("myId", userId).and().eq("chatterId", targetId).query();
            if (result.size() > 0) {
                chatData.addAll(result);
                newMsgTime = result.get(result.size() - 1).getTimeStamp();
                isLastRow = true;
                render();
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }

    /** Redraws the rows, marks the conversation read and scrolls (see isLastRow). */
    public void render() {
        MessageSaveUtil.updateCurrentConversation(userId, targetId, this);
        listView.stopLoadMore();
        runOnUiThread(() -> {
            photoChatList.clear();
            for (Chat chat : chatData) {
                if (chat.getContentType() == 1 || chat.getContentType() == 10) {
                    photoChatList.add(chat);
                }
            }
            dialogAdapter.setChatPhotos(photoChatList);
            dialogAdapter.notifyDataSetChanged();
            if (isLastRow) {
                listView.setSelection(chatData.size() - 1);
            } else if (position < chatData.size()) {
                listView.setSelection(position);
            }
        });
        isLoadingMore = false;
    }

    // ------------------------------------------------------------------ receiving

    /**
     * A chat of this conversation is appended; one of another conversation shows a tip for 5
     * seconds (not for muted ones) that opens it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveChat(ReceiveChatMsgEvent chatEvent) {
        final Chat chat = chatEvent.chat;
        if (chat == null) {
            return;
        }
        if (chat.getMyId().equals(userId) && chat.getChatterId().equals(targetId)) {
            boolean shown = false;
            for (Chat c : chatData) {
                shown = shown || c.getId().equals(chat.getId());
            }
            if (!shown) {
                chatData.add(chat);
            }
            newMsgTime = chat.getTimeStamp();
            isLastRow = true;
            render();
        } else if (!ChatOperationUtil.checkTroubleFree(chat)) {
            hideHandler.removeCallbacks(hideOtherTip);
            otherMsgView.setText(ChatOperationUtil.getOtherMsgTip(this, chat));
            otherMsgView.setVisibility(View.VISIBLE);
            otherMsgView.setOnClickListener(v -> ChatOperationUtil.startDialog(this, chat));
            hideHandler.postDelayed(hideOtherTip, 5000);
        }
    }

    /** From the adapter: 0 = the newest row changed (a deletion), 1 = resend a chat. */
    @Subscribe
    public void acceptAdapterEvent(MsgAdapterEvent entity) {
        if (entity.type == 0) {
            newMsgTime = entity.timeStamp;
        } else if (entity.type == 1) {
            Chat item = entity.chat;
            String path = entity.filePath;
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (item.getContentType() == 11) {
                    SeuMobileUtil.checkLimitAndSpace(file.length(), new UploadSpaceListener(this, item, file));
                } else {
                    checkFileExist(item, file);
                }
            } else {
                sendChat(item, "");
            }
        }
    }

    // ------------------------------------------------------------------ sending

    /**
     * A new outgoing chat (random id until the server gives its own, status 1 = sending), shown at
     * once and stored.
     */
    private Chat saveChat(String content, int contentType) {
        return saveChat(content, "" + RandomUtils.nextLong(), contentType);
    }

    private Chat saveChat(String content, String id, int contentType) {
        Chat chat = new Chat();
        chat.setId(id);
        chat.setContentType(contentType);
        chat.setInOut(1);
        chat.setMyId(userId);
        chat.setChatterId(targetId);
        chat.setChatterName(targetName);
        chat.setDeliverStatus(1);
        chat.setTimeStamp(System.currentTimeMillis());
        chat.setMessageType(1);
        chat.setVersion("1");
        chat.setContent(content);
        chat.setImReadtype("0");
        chat.setImLinkUrl("");
        chat.setUploadState(0);
        onSendChat(chat, 1);
        try {
            chatDao.createOrUpdate(chat);
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        return chat;
    }

    /** Status 1 appends the chat; any other status is written to the rows with its id. */
    public void onSendChat(Chat chat, int deliverStatus) {
        if (deliverStatus == 1) {
            chatData.add(chat);
        } else {
            for (Chat data : chatData) {
                if (data.getId().equals(chat.getId())) {
                    data.setDeliverStatus(deliverStatus);
                    data.setUploadState(chat.getUploadState());
                }
            }
        }
        newMsgTime = Math.max(newMsgTime, chat.getTimeStamp());
        isLastRow = true;
        render();
    }

    /** Forwards refChat to this person: delivered files are referenced by their resId. */
    private final Runnable refSend = new Runnable() {
        @Override
        public void run() {
            refChat.setMyId(userId);
            refChat.setChatterId(targetId);
            refChat.setChatterName(targetName);
            if (isNative == 1) {
                ChatFile chatFile = refChat.getChatDocument().getFile();
                if (chatFile != null) {
                    chatFile.setLocalNet(0);
                    sendFiles(chatFile);
                }
                return;
            }
            refChat.setId("" + RandomUtils.nextLong());
            refChat.setInOut(1);
            refChat.setTimeStamp(System.currentTimeMillis());
            if (refChat.getDeliverStatus() == 2) {
                refChat.setUploadState(1);
                refChat.setDeliverStatus(1);
                onSendChat(refChat, 1);
                sendChat(refChat, resIdOf(refChat));
            } else {
                refChat.setDeliverStatus(1);
                onSendChat(refChat, 1);
                String path = "";
                if (refChat.getContentType() == 10) {
                    path = refChat.getChatPhoto().getThumb().getPath();
                } else if (refChat.getContentType() == 11) {
                    path = refChat.getChatSound().getAudio().getPath();
                } else if (refChat.getContentType() == 12) {
                    path = refChat.getChatDocument().getFile().getPath();
                } else if (refChat.getContentType() == 15) {
                    path = refChat.getChatVideo().getVideo().getPath();
                }
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (!file.exists()) {
                        toast("获取文件失败");
                        return;
                    }
                    checkFileExist(refChat, file);
                } else {
                    sendChat(refChat, "");
                }
            }
        }
    };

    /** The server file of a photo (10), voice (11), file (12) or video (15) chat, else "". */
    private static String resIdOf(Chat chat) {
        if (chat.getContentType() == 10) {
            return chat.getChatPhoto().getPic().getResId();
        } else if (chat.getContentType() == 11) {
            return chat.getChatSound().getAudio().getResId();
        } else if (chat.getContentType() == 12) {
            return chat.getChatDocument().getFile().getResId();
        } else if (chat.getContentType() == 15) {
            return chat.getChatVideo().getVideo().getResId();
        }
        return "";
    }

    /**
     * A local file (localNet 0) goes up as a new document; a file already on the server is
     * referenced as "ref:&lt;chatId&gt;:&lt;resId&gt;".
     */
    private void sendFiles(final ChatFile file) {
        ChatDocument document = new ChatDocument();
        if (file.getLocalNet() == 0) {
            File toUpload = new File(file.getPath());
            document.setFile(file);
            document.setName(toUpload.getName());
            Chat chat = saveChat(ReflectUtil.toJsonString(document), 12);
            checkFileExist(chat, toUpload);
        } else {
            if (file.getResId().length() > 0 && !file.getResId().startsWith("ref")) {
                file.setResId("ref:" + file.getChatId() + ":" + file.getResId());
            }
            document.setFile(file);
            document.setName(file.getName());
            final Chat chat = saveChat(ReflectUtil.toJsonString(document), 12);
            chat.setUploadState(1);
            SeuMobileUtil.checkLimitAndSpace(file.getSize(), new SeuMobileUtil.CheckLimitSpaceListener() {
                @Override
                public void checkDone() {
                    sendChat(chat, file.getResId());
                }

                @Override
                public void checkFail() {
                }
            });
        }
    }

    /**
     * After the size and space check, a file the server holds already (same MD5) is linked, any
     * other is uploaded.
     */
    private void checkFileExist(final Chat chat, final File file) {
        SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {
            @Override
            public void checkDone() {
                SeuMobileUtil.checkFileExist(file, new SeuMobileUtil.CheckFileExistListener() {
                    @Override
                    public void doUpload() {
                        uploadToServer(chat, file);
                    }

                    @Override
                    public void doSecondUpload(String fileId) {
                        ChatOperationUtil.setResId(chat, fileId);
                        secondUploadToServer(chat, file);
                    }
                });
            }

            @Override
            public void checkFail() {
            }
        });
    }

    /**
     * Uploads the file of a photo, voice, file or video chat (photos and videos with their
     * thumbnail); the chat is sent once ProgressEvent state 1 arrives.
     */
    final void uploadToServer(final Chat chat, final File file) {
        final int type = chat.getContentType();
        RequestParams params = new RequestParams();
        try {
            params.put("upload", file, "application/octet-stream");
            ChatThumb thumb = type == 10 ? chat.getChatPhoto().getThumb() : type == 15 ? chat.getChatVideo().getThumb() : null;
            if (thumb != null) {
                params.put("thumb", thumb.getEmbed());
                params.put("thumbFormat", "jpg");
                params.put("thumbWidth", thumb.getWidth());
                params.put("thumbHeight", thumb.getHeight());
            }
            int index = file.getName().lastIndexOf(".");
            params.put("format", index != -1 ? file.getName().substring(index + 1) : "");
            params.put("fileName", file.getName());
            params.put("toUserId", targetId);
            params.put("fromUserId", userId);
        } catch (FileNotFoundException e) {
            SeuLogUtil.error(e);
        }
        SeuHttpClient.getClient().post(Urls.MSG_FILE_UPLOAD_URL, params, new UploadHandler(chat));
    }

    /** Links a file the server already holds (matched by its MD5s) instead of sending the bytes. */
    private void secondUploadToServer(final Chat chat, final File file) {
        RequestParams params = new RequestParams();
        JSONObject fileSign = new JSONObject();
        try {
            fileSign.put("fullMD5", FileMetaUtil.getFileMeta(file).getMd5());
            fileSign.put("headMD5", FileMetaUtil.getFileMeta(file).getHeader());
            fileSign.put("tailMD5", FileMetaUtil.getFileMeta(file).getTail());
            int index = file.getName().lastIndexOf(".");
            fileSign.put("format", index != -1 ? file.getName().substring(index) : "");
            fileSign.put("name", file.getName());
        } catch (JSONException e) {
            SeuLogUtil.error(e);
        }
        params.put("fileSign", fileSign.toString());
        params.put("thumb", "{}");
        SeuHttpClient.getClient().post(Urls.MSG_FILE_SECOND_UPLOAD_URL, params, new UploadHandler(chat));
    }

    /**
     * Reply of an upload: data {resId, thumbId} goes into the chat (the embedded thumbnail is then
     * dropped) and ProgressEvent state 1 sends it; a failure marks the chat failed (3).
     */
    private class UploadHandler extends SudyJsonHttpResponseHandler {
        private final Chat chat;

        UploadHandler(Chat chat) {
            this.chat = chat;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            if (chat.getContentType() == 12 && totalSize > 0) {
                SettingManager.FILE_PROCESS.put(chat.getId(), (int) (bytesWritten * 100 / totalSize));
                EventBus.getDefault().post(new ProgressEvent(chat.getId(), 0));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            failed();
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            SettingManager.FILE_PROCESS.remove(chat.getId());
            if (response != null) {
                try {
                    if (response.getString("result").equals("1")) {
                        JSONObject dataObject = response.getJSONObject("data");
                        ChatOperationUtil.setResId(chat, dataObject.getString("resId"));
                        ChatOperationUtil.setThumbResId(chat, dataObject.getString("thumbId"));
                        if (chat.getContentType() == 10) {
                            ChatPhoto photo = chat.getChatPhoto();
                            photo.getThumb().setEmbed("");
                            chat.setChatPhoto(photo);
                        } else if (chat.getContentType() == 15) {
                            ChatVideo video = chat.getChatVideo();
                            video.getThumb().setEmbed("");
                            chat.setChatVideo(video);
                        }
                        EventBus.getDefault().post(new ProgressEvent(chat, 1));
                    } else {
                        failed();
                        SeuLogUtil.error(TAG, response.getString("reason"));
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
            }
            super.onSuccess(statusCode, headers, response);
        }

        private void failed() {
            chat.setDeliverStatus(3);
            try {
                chatDao.createOrUpdate(chat);
            } catch (SQLException e) {
                SeuLogUtil.error(e);
            }
            onSendChat(chat, 3);
        }
    }

    /** Upload progress of a file chat (0), upload done: send it (1), hide the bar (2). */
    @Subscribe
    public void acceptProgressEvent(ProgressEvent entity) {
        if (entity.state == 0 || entity.state == 2) {
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(entity.id);
            if (progressBar != null) {
                Integer percent = SettingManager.FILE_PROCESS.get(entity.id);
                progressBar.setVisibility(entity.state == 0 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(percent == null ? 100 : percent);
            }
        } else if (entity.state == 1) {
            sendChat(entity.chat, resIdOf(entity.chat));
        }
    }

    /** Download progress of file rows, found by the file name as view tag. */
    private final FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange() {
        @Override
        public void onSuccess(String fileName) {
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(fileName);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChange(String fileName, int percent) {
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(fileName);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFailure(String fileName) {
        }
    };

    /**
     * Sends the chat over XMPP (with fileId as its attachment). The server answers (xmpptype 3)
     * result 1 with its timeStamp and messageid, which then replaces the temporary id in the
     * database, the file name and the rows; else a code: 20004 counts as sent, 20005 refused (6),
     * 20001 receiver not found (7), any other failed (3).
     */
    private void sendChat(final Chat chat, final String fileId) {
        Message message = new Message();
        message.setId(chat.getId());
        message.setFrom(chat.getMyId());
        message.setTo(chat.getChatterId());
        message.setFromName(userName);
        message.setToName(chat.getChatterName());
        message.setMessageType(chat.getMessageType());
        message.setBusinessType(chat.getBusinessType());
        message.setBusinessTypeName(chat.getBusinessTypeName());
        message.setContentType(chat.getContentType());
        message.setContent(chat.getContent());
        message.setTimeStamp(chat.getTimeStamp());
        message.setContentVersion(Integer.parseInt(chat.getVersion()));
        if (fileId != null && !fileId.equals("")) {
            message.addAttachment(fileId);
        }
        try {
            message.setAttributes(new JSONObject(chat.getAttributes()));
        } catch (JSONException e) {
            SeuLogUtil.error(e);
        }
        XMPPManager.getInstance().sendMessage(message, new IQResponseHandler() {
            private String info = "";

            @Override
            protected void onRecieveResponse(String _response) {
                try {
                    JSONObject response = new JSONObject(_response);
                    if (response.length() == 0) {
                        return;
                    }
                    boolean sent = response.getString("result").equals("1");
                    if (sent) {
                        chat.setDeliverStatus(2);
                        chat.setTimeStamp(response.has("timeStamp")
                                ? Long.parseLong(response.getString("timeStamp")) : System.currentTimeMillis());
                    } else {
                        int code = response.optInt("code");
                        chat.setDeliverStatus(code == 20005 ? 6 : code == 20004 ? 2 : code == 20001 ? 7 : 3);
                        chat.setTimeStamp(System.currentTimeMillis());
                        if (code == 2003 || code == 2004 || code == 2005 || code == 2006
                                || code == 30001 || code == 30002 || code == 30003) {
                            info = response.optString("reason");
                        }
                        SeuLogUtil.error(TAG, _response);
                        chat.setPreMessageId("failed");
                    }
                    chatDao.createOrUpdate(chat);
                    String serverId = sent ? response.optString("messageid") : "";
                    if (serverId.length() > 0 && !serverId.equals("0")) {
                        chatDao.executeRaw("update t_m_chat set id=? where id=?", serverId, chat.getId());
                        if (chat.getContentType() == 11) {
                            ZipUtil.renameFile(SettingManager.DIALOG_VOICE_PATH + "/" + chat.getId() + ".mp3",
                                    SettingManager.DIALOG_VOICE_PATH + "/" + serverId + ".mp3");
                        } else if (chat.getContentType() == 10) {
                            ZipUtil.renameFile(SettingManager.DIALOG_IMAGE_PATH + "/" + chat.getId() + ".jpg",
                                    SettingManager.DIALOG_IMAGE_PATH + "/" + serverId + ".jpg");
                        }
                        for (Chat c : chatData) {
                            if (c.getId().equals(chat.getId())) {
                                c.setId(serverId);
                            }
                        }
                        chat.setId(serverId);
                    }
                    ChatOperationUtil.updateThisConversation(DialogPersonActivity.this, chat);
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                }
            }

            @Override
            protected void success(String response) {
                if (info.length() > 0) {
                    toast(info);
                }
                int status = chat.getDeliverStatus();
                onSendChat(chat, status == 3 || status == 6 || status == 7 ? status : 2);
            }

            @Override
            protected void failure(int errCode, String errMsg) {
                chat.setDeliverStatus(3);
                try {
                    chatDao.createOrUpdate(chat);
                } catch (SQLException e) {
                    SeuLogUtil.error(e);
                }
                ChatOperationUtil.updateThisConversation(DialogPersonActivity.this, chat);
                onSendChat(chat, 3);
            }
        });
    }

    // ------------------------------------------------------------------ attachments

    /**
     * 1000 photos, 999 files, 0x139b (5019) a location, 0x139c (5020) a link; 3004 / 3031 come back
     * from the photo viewer and the file screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 1000 && intent != null) {
            for (LocalMedia localMedia : PictureSelector.obtainSelectorList(intent)) {
                String filePath;
                if (Build.VERSION.SDK_INT >= 29) {
                    filePath = localMedia.getCompressPath() != null && localMedia.getCompressPath().length() > 0
                            ? localMedia.getCompressPath() : localMedia.getRealPath();
                } else if (localMedia.getPath().startsWith("content://")) {
                    filePath = SeuMobileUtil.getRealPathFromURI(this, Uri.parse(localMedia.getPath()));
                } else {
                    filePath = localMedia.getRealPath();
                }
                sendPhoto(filePath);
            }
        } else if (resultCode == RESULT_OK && requestCode == 999 && intent != null) {
            ArrayList<ChatFile> fileList = (ArrayList<ChatFile>) intent.getSerializableExtra("fileItemSelectList");
            if (fileList != null) {
                for (ChatFile file : fileList) {
                    sendFiles(file);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 0x139b && intent != null) {
            sendPosition(intent);
        } else if (resultCode == RESULT_OK && requestCode == 0x139c && intent != null) {
            HtmlUtil html = new HtmlUtil(intent.getStringExtra("linkUrl"));
            sendChat(saveChat(ReflectUtil.toJsonString(html.grabLink()), 14), "");
        } else if (requestCode == 3004 || requestCode == 3031) {
            dialogAdapter.notifyDataSetChanged();
        }
    }

    /** A photo chat carries its thumbnail inline until the upload gives it a server copy. */
    private void sendPhoto(String filePath) {
        Bitmap srcBitmap = filePath == null ? null : ImageUtil.readBitmapAutoSize(filePath);
        if (srcBitmap == null) {
            toast("获取图片失败");
            return;
        }
        ChatPhoto photo = new ChatPhoto();
        ChatThumb thumb = new ChatThumb();
        thumb.setEmbed(ImageUtil.imgToBase64(srcBitmap));
        thumb.setWidth(srcBitmap.getWidth());
        thumb.setHeight(srcBitmap.getHeight());
        photo.setThumb(thumb);
        Chat chat = saveChat(ReflectUtil.toJsonString(photo), 10);
        thumb.setPath(filePath);
        chat.setChatPhoto(photo);
        try {
            chatDao.createOrUpdate(chat);
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        checkFileExist(chat, new File(filePath));
    }

    /** From DialogMapActivity: the place (chatPosition), its map picture (realUrl) and the chat id. */
    private void sendPosition(Intent intent) {
        ChatPosition place = (ChatPosition) intent.getSerializableExtra("chatPosition");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap srcBitmap = BitmapFactory.decodeFile(intent.getStringExtra("realUrl"), options);
        if (place == null || srcBitmap == null) {
            toast("获取地图照片失败");
            return;
        }
        ChatThumb thumb = new ChatThumb();
        thumb.setEmbed(ImageUtil.imgToBase64(srcBitmap));
        thumb.setWidth(srcBitmap.getWidth());
        thumb.setHeight(srcBitmap.getHeight());
        place.setThumb(thumb);
        String id = intent.getStringExtra("chatId");
        Chat chat = saveChat(ReflectUtil.toJsonString(place), id != null ? id : "" + RandomUtils.nextLong(), 13);
        chat.setChatPosition(place);
        try {
            chatDao.createOrUpdate(chat);
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        sendChat(chat, "");
    }

    // ------------------------------------------------------------------ voice

    /** Hold to record; moving up to the cancel area and releasing drops the recording. */
    private final DialogContentView.VoiceListener voiceListener = new DialogContentView.VoiceListener() {
        @Override
        public void setDown(View v, MotionEvent event) {
            if (ContextCompat.checkSelfPermission(DialogPersonActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show("请到设置中手动授予麦克风权限");
                return;
            }
            voiceTip.setText(getResources().getString(R.string.chat_sound_tip_1));
            voiceTip.setBackgroundDrawable(null);
            areaCancel.setVisibility(View.VISIBLE);
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                toast("内存卡不可用！");
                return;
            }
            if (!isRecording) {
                isRecording = true;
                isError = false;
                startRecording();
            }
        }

        @Override
        public void setMove(View v, MotionEvent event, boolean needSend) {
            if (needSend) {
                voiceTip.setText(getResources().getString(R.string.chat_sound_tip_1));
                voiceTip.setBackgroundDrawable(null);
            } else {
                voiceTip.setText(getResources().getString(R.string.chat_sound_tip_2));
                voiceTip.setBackgroundResource(R.drawable.corner_view_dialog_tip_cancel);
            }
        }

        @Override
        public void setUp(View v, MotionEvent event, boolean needSend) {
            areaCancel.setVisibility(View.INVISIBLE);
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            if (isError) {
                File file = new File(fullPath);
                if (file.exists()) {
                    file.delete();
                }
                isStopped = true;
                isRecording = false;
            } else {
                stopRecording(needSend);
            }
        }
    };

    private void startRecording() {
        isStopped = false;
        if (!mRecorder.isRecording()) {
            try {
                startTime = System.currentTimeMillis();
                fullPath = SettingManager.DIALOG_VOICE_PATH + "/" + startTime + ".mp3";
                mRecorder.startRecording(SettingManager.DIALOG_VOICE_PATH + "/", startTime + ".mp3");
            } catch (IOException e) {
                isError = true;
                toast(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Ends a recording once: under a second it is dropped, else (when sendAudio) it becomes a voice
     * chat whose file is named after the chat id and uploaded.
     */
    private void stopRecording(final boolean sendAudio) {
        if (isStopped) {
            return;
        }
        isStopped = true;
        AsyncUtil.execute(() -> {
            final long voiceLength = System.currentTimeMillis() - startTime;
            isRecording = false;
            final File file = new File(SettingManager.DIALOG_VOICE_PATH, startTime + ".mp3");
            if (voiceLength < 1000) {
                runOnUiThread(() -> toast("录音时间太短！"));
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            runOnUiThread(() -> {
                if (!file.exists()) {
                    return;
                }
                if (!sendAudio) {
                    file.delete();
                    return;
                }
                ChatSound chatSound = new ChatSound();
                ChatAudio chatAudio = new ChatAudio();
                chatAudio.setTimeLength((int) voiceLength);
                chatSound.setAudio(chatAudio);
                Chat chat = saveChat(ReflectUtil.toJsonString(chatSound), 11);
                File renamed = ZipUtil.renameFile(file, chat.getId() + ".mp3");
                chatAudio.setPath(renamed.getAbsolutePath());
                chat.setChatSound(chatSound);
                try {
                    chatDao.createOrUpdate(chat);
                } catch (SQLException e) {
                    SeuLogUtil.error(e);
                }
                SeuMobileUtil.checkLimitAndSpace(renamed.length(), new UploadSpaceListener(this, chat, renamed));
            });
        });
    }

    /** Recording level: one of seven pictures, two dB steps each. */
    private void updateDisplay(double dB) {
        int[] levels = {R.drawable.recordingbkg0012x, R.drawable.recordingbkg0022x, R.drawable.recordingbkg0032x,
                R.drawable.recordingbkg0042x, R.drawable.recordingbkg0052x, R.drawable.recordingbkg0062x,
                R.drawable.recordingbkg0072x};
        int level = (int) dB / 2;
        voiceImage.setImageResource(levels[level < 0 || level > 6 ? 6 : level]);
    }
}
