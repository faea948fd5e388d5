/*
 * Runs the chat screen for one group conversation between the signed-in user and the group whose
 * id and name sit in the static targetId and targetName. The chatData list is kept oldest first
 * and backs the adapter. It is filled from the local chat table a page at a time; when the network
 * is up and no cursor is set yet, or a page comes back short, the next page is also fetched from
 * the server, stored and then re-read. An outgoing message is built by saveChat, which adds it to
 * the list and stores it as SENDING. Media first goes through the space and existence checks and
 * an upload, whose success posts a ProgressEvent that leads to sendChat. sendChat sends the
 * message over XMPP, then records the delivery result and the server's message id. EventBus is
 * registered in onResume and unregistered in onPause, so incoming messages and adapter or progress
 * events arrive only while the screen is in front.
 */
package com.minonix.iportal.msg.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.buihha.audiorecorder.Mp3Recorder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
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
import com.minonix.iportal.db.msg.content.obj.ChatVideoObj;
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
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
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
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ZipUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.DialogClusterContentView;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.xlistview.DownMoreListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.math.RandomUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list's load-more listener, so a pull on the list calls onLoadMore, which reads
 * the next page of older history.
 */
@SuppressLint({"InflateParams", "UseSparseArrays"})
@NBSInstrumented
public class DialogClusterChatFragment extends SudyFragment implements DownMoreListView.IDListViewListener {

    // Both fields are static, so the latest newInstance call sets the group for every instance;
    // the hosting screens set them again when they come to the front.
    static String targetId;// 群组ID
    static String targetName;// 群组NAME
    public NBSTraceUnit _nbs_trace;
    public DialogClusterContentView emotionView;
    // Rebuilt on every render from all chatData rows whose content type is a photo type, then
    // handed to the adapter; it is cleared in onDestroy.
    public ArrayList<Chat> photoChatList = new ArrayList<Chat>();
    private SudyActivity mCtx;
    // Head results keyed by Long, shared by reference with the adapter and filled through putAll
    // after each history read, so entries from earlier reads are kept.
    Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
    private DialogClusterChatAdapter dialogAdapter;
    private DownMoreListView listView;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    private String userId;
    private String userName;
    private String filePath;
    // Timestamp of the newest row shown. MyReadNewChatTask asks only for rows stamped strictly
    // later, so resuming after a pause adds nothing twice.
    private long newMsgTime = System.currentTimeMillis();
    // Paging cursor for older history. MyReadChatTask reads rows stamped strictly earlier and then
    // moves it to the oldest row of that page.
    private long lastMsgTime = System.currentTimeMillis();
    private Dao<Chat, String> chatDao = null;
    // When true and isLastRow is false, render scrolls so the rows just prepended sit above the
    // previous top row. Live incoming messages clear it so the list does not jump.
    private boolean needToPosition = true;
    // When true at the moment the record button is released, the file at fullPath is deleted and
    // the recorder is not stopped through stopRecording.
    private boolean isError = false;
    // Anchor index for render: the size of the last page prepended by handlerChats, or the list
    // size after onSendChat.
    private int position = 0;
    // True makes render scroll to the last row. onLoadMore clears it so a loaded page keeps the
    // reader's place, and onSendChat sets it again.
    private boolean isLastRow = true;

    private LinearLayout areaCancel;

    private ImageView voiceImage;

    // Static guard so that repeated press events start only one recording; it is cleared when
    // recording stops or is aborted.
    public static boolean isRecording = false;

    private Mp3Recorder mRecorder;
    // Absolute path of the recording in progress, built in startRecording and used by the abort
    // branch of setUp to delete the file.
    private String fullPath;

    private String audioFileName;

    private TextView voiceTip;
    private TextView otherMsgView;

    // Backing list shared with the adapter. Older pages are inserted at index 0 and new or sent
    // messages are appended, so index 0 is the oldest row loaded.
    List<Chat> chatData = new ArrayList<Chat>();
    // The input handlers, also driven by the one-to-one chat's input bar (DialogPersonActivity).
    DialogClusterContentView.SendListerner sendListener;
    DialogClusterContentView.VoiceListener voiceListener;

    /**
     * 别人的消息提示
     */
    private TextView unreadMsgView;
    // Set in onPause so that the next onResume loads only newer rows instead of rebuilding the
    // whole list.
    private boolean fromPause = false;

    // Unread count for this conversation, read off the main thread by QueryUnreadTask.
    private int unreadCount;
    // Id of the oldest row of the last local page, passed to the server as the paging cursor.
    // Empty means no page has been recorded yet, and MyInsertChatDBTask compares against it.
    private String messageId = "";
    // Set when a server page is requested, so that the following MyReadChatTask replaces the rows
    // it showed earlier instead of asking the server again.
    private boolean useNetMethod = false;

    // Length of the last recording in milliseconds, computed in stopRecording and stored on the
    // ChatAudio.
    private long voiceLength = 0l;

    private Handler mHandler = new Handler();
    private long startTime = 0l;
    private long endTime = 0l;

    private FrameLayout rootCon;

    // Stays true until the first scroll-state change, so the onScroll call that comes with the
    // initial layout at row 0 does not hide the unread banner.
    private boolean isFirst = true;

    // Rows per history page. QueryUnreadTask raises it to the unread count when that exceeds 10 so
    // the first page covers every unread message, and the read tasks set it back to 10 afterwards.
    private long pageSize = 10;

    // Permissions checked before the view is built and again on each press of the record button.
    private String[] DANGEROUS_PERMISSIONS =
            new String[]{Manifest.permission.RECORD_AUDIO};

    // Stores the group in the shared static fields before building the fragment, so every instance
    // reads the same group.
    public static DialogClusterChatFragment newInstance(String targetId, String targetName) {
        DialogClusterChatFragment.targetId = targetId;
        DialogClusterChatFragment.targetName = targetName;
        return new DialogClusterChatFragment();
    }

    // Start time for the timing log lines written during onCreateView.
    long start = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SudyActivity; any other activity makes this cast throw.
        mCtx = (SudyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reports a page event for this screen to analytics, with tracing calls placed around the
        // create step.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> values = new HashMap<>();
        values.put("className", "DialogClusterChatFragment");
        values.put("eventId", "clusterChatFt");
        values.put("value", "群组会话页面");
        MobclickAgent.onEventObject(mCtx, "clusterChatFt", values);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterChatFragment", container);
        start = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.activity_dialog_cluster_chat, container, false);
        // Asks for the microphone permission up front; setDown checks it again and only shows a
        // toast if it is still missing.
        checkPermissions();
        // Publishes the group id in SeuMobileUtil.boxId for code outside this class.
        SeuMobileUtil.boxId = DialogClusterChatFragment.targetId;
        Log.e("end-start0", "_____" + (System.currentTimeMillis() - start));
        listView = (DownMoreListView) view.findViewById(R.id.dialogListView);
        // Load-more starts enabled; handlerChats turns it off once a page comes back shorter than
        // pageSize or empty.
        listView.setPullLoadMoreEnable(true);
        listView.setDListViewListener(this);
        rootCon = (FrameLayout) view.findViewById(R.id.rootcon);

        // The adapter gets chatData and map by reference, so any later change to them shows after
        // notifyDataSetChanged.
        dialogAdapter = new DialogClusterChatAdapter(mCtx, chatData, map, rootCon);
        dialogAdapter.setFragment(this);
        listView.setAdapter(dialogAdapter);
        Log.e("end-start1", "_____" + (System.currentTimeMillis() - start));
        emotionView = (DialogClusterContentView) view.findViewById(R.id.dialog_content_layout);

        // Hides the whole input bar for this client type, or when the configuration says messages
        // need not be sent, which leaves the screen read-only.
        if (Urls.TargetType == ConfigConstant.ClientType_shtvu || Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
            emotionView.setVisibility(View.GONE);
        }

        if (mRecorder == null)
            mRecorder = new Mp3Recorder();

        // Restores the unsent draft text saved for this group.
        String content = SeuMobileUtil.queryLastContent(mCtx, DialogClusterChatFragment.targetId);
        emotionView.setContent(content);
        emotionView.setFragment(DialogClusterChatFragment.this);
        emotionView.setActivity(mCtx);
        emotionView.setIsGroup(new Address(DialogClusterChatFragment.targetId).getPath());

        emotionView.setSendListerner(sendListener = new DialogClusterContentView.SendListerner() {

            @Override
            public void sendClick(String content) {
                // Input that is only whitespace is refused. Otherwise saveChat shows and stores
                // the row, the ids of any mentioned users are attached and saved again, and the
                // message is sent without an attachment.
                if (content.trim().length() == 0) {
                    toast(getResources().getString(R.string.tip_gmsg_nocontent));
                } else {
                    Chat chat = saveChat(content, 0);
                    String atUserIds = ChatOperationUtil.getAtUserIds(content);
                    if (atUserIds.length() > 0) {
                        chat.setImAt(atUserIds);
                        try {
                            chatDao.createOrUpdate(chat);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                    sendChat(chat, "");
                }
            }
        });

        emotionView.setVoiceListener(voiceListener = new DialogClusterContentView.VoiceListener() {

            @Override
            public void setDown(View v, MotionEvent event) {
                // Without the microphone permission nothing is recorded; the user is told to grant
                // it in settings.
                if (ContextCompat.checkSelfPermission(activity,
                        DANGEROUS_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show("请到设置中手动授予麦克风权限");
                } else {
                    voiceTip.setText(getResources().getString(R.string.chat_sound_tip_1));
                    voiceTip.setBackgroundDrawable(null);
                    areaCancel.setVisibility(View.VISIBLE);
                    // Recordings are written under SettingManager.DIALOG_VOICE_PATH, so recording
                    // is refused unless external storage is mounted.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        toast("内存卡不可用！");
                        return;
                    }
                    // Starts only when no recording is running, then clears isError so the release
                    // path stops and saves the recording instead of discarding it.
                    if (!isRecording) {
                        isRecording = true;
                        startRecording();
                        isError = false;
                    }
                }
            }

            @Override
            public void setUp(View v, MotionEvent event, boolean sendAudio) {
                // Release always hides the cancel area. The saving work is skipped when storage
                // went away during the press.
                areaCancel.setVisibility(View.INVISIBLE);
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                // Abort path: removes the partial file and marks the recording stopped directly,
                // so a later stopRecording call returns at once.
                if (isError) {
                    // 新建错误的删除
                    File file = new File(fullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    isStopped = true;
                    isRecording = false;
                } else {
                    // sendAudio carries the finger position at release; when it is false,
                    // stopRecording deletes the file instead of sending it.
                    stopRecording(sendAudio);
                }
            }

            @Override
            public void setMove(View v, MotionEvent event, boolean sendAudio) {
                // While the finger moves, the tip switches between the normal text and a
                // highlighted cancel warning, matching what release will do.
                if (sendAudio) {
                    voiceTip.setText(getResources().getString(R.string.chat_sound_tip_1));
                    voiceTip.setBackgroundDrawable(null);
                } else {
                    voiceTip.setText(getResources().getString(R.string.chat_sound_tip_2));
                    voiceTip.setBackgroundResource(R.drawable.corner_view_dialog_tip_cancel);
                }
            }
        });

        // Only the volume callback is used: each level reported during recording picks a meter
        // image through updateDisplay.
        mRecorder.setOnRecordListener(new Mp3Recorder.OnRecordListener() {

            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onRecording(int volume, double db) {
                updateDisplay(db);
            }
        });
        Log.e("end-start2", "_____" + (System.currentTimeMillis() - start));
        // These views are looked up after the listeners are attached, which works because the
        // listeners read them only when the user touches the record button.
        areaCancel = (LinearLayout) view.findViewById(R.id.dialog_cancel_layout);
        voiceImage = (ImageView) view.findViewById(R.id.dilaog_voice_volumn_img);
        voiceTip = (TextView) view.findViewById(R.id.chat_sound_tip);

        emptyView = (GifMovieView) view.findViewById(R.id.dialog_empty_view);
        // Loading animation for the empty state. It stays hidden and is hidden again by every
        // render.
        emptyView.setMovieResource(R.drawable.native_app_state_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.dialog_empty_layout);
        otherMsgView = (TextView) view.findViewById(R.id.other_msg_tip);
        unreadMsgView = (TextView) view.findViewById(R.id.dialog_unread_msg_tip);
        emptyLayout.setVisibility(View.GONE);

        Log.e("end-start3", "_____" + (System.currentTimeMillis() - start));
        try {
            // If the DAO cannot be opened, chatDao stays null and later database calls throw.
            chatDao = DBHelper.getInstance(mCtx).getChatDao();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        User user = SeuMobileUtil.getCurrentUser();
        // With no signed-in user the fragment returns no view, so user id, forwarding and unread
        // setup are all skipped.
        if (user == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                    "com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
            return null;
        }
        // userId becomes an Address built from the "u" prefix and the numeric id. This string is
        // the myId in every query and the fromUserId of uploads.
        userId = "" + user.getId();
        userId = new Address("u", userId).toString();
        userName = user.getUserName();
        Log.e("end-start4", "_____" + (System.currentTimeMillis() - start));
        // A chat forwarded into this group arrives as the "refChat" extra. It is sent by refSend
        // two seconds later, after the first data load has had time to run. The intent must carry
        // extras or this line throws.
        refChat = (Chat) mCtx.getIntent().getExtras().get("refChat");
        if (refChat != null) {
            isNative = mCtx.getIntent().getExtras().getInt("isNative");
            Handler handler = new Handler();
            handler.postDelayed(refSend, 2000);
        }
        Log.e("end-start5", "_____" + (System.currentTimeMillis() - start));
        // Reads the unread count in the background; its result sets pageSize and the unread
        // banner.
        new QueryUnreadTask().execute();
        Log.e("end-start6", "_____" + (System.currentTimeMillis() - start));
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
        return view;
    }

    // Collects every listed permission that is not yet granted and requests them together with
    // request code 1000. Nothing happens when all are granted.
    private void checkPermissions() {
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < DANGEROUS_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity,
                    DANGEROUS_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(DANGEROUS_PERMISSIONS[i]);
            }
        }
        if (permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            ActivityCompat.requestPermissions(activity, permissions, 1000);
        }
    }

    // Sends the forwarded chat as the current user to this group. A native file goes through the
    // upload path of sendFiles. A chat already delivered elsewhere reuses the server resource id
    // of its attachment. Any other chat is re-uploaded from its local path through sendMsg.
    Runnable refSend = new Runnable() {

        @Override
        public void run() {
            refChat.setMyId(userId);
            refChat.setChatterId(DialogClusterChatFragment.targetId);
            refChat.setChatterName(DialogClusterChatFragment.targetName);
            refChat.setImSpeakerId(userId);
            refChat.setImSpeakerName(userName);
            // isNative 1 marks a local document. localNet 0 makes sendFiles save it as a new chat
            // and upload the file instead of referencing a server copy.
            if (isNative == 1) {
                ChatFile chatFile = refChat.getChatDocument().getFile();
                if (chatFile != null) {
                    chatFile.setLocalNet(0);
                }
                sendFiles(chatFile);
            } else {
                // SENT means the attachment already exists on the server. The chat is shown as
                // uploaded, and sendChat gets the resource id taken from its photo, sound, file or
                // video part, or an empty id for other types.
                int deliverStatus = refChat.getDeliverStatus();
                if (deliverStatus == Chat.SENT) {
                    refChat.setUploadState(Chat.UPLOAD_SUCCESS);
                    onSendChat(refChat, Chat.SENDING);
                    String resId = "";
                    if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                        resId = refChat.getChatPhoto().getPic().getResId();
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                        resId = refChat.getChatSound().getAudio().getResId();
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                        resId = refChat.getChatDocument().getFile().getResId();
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                        resId = refChat.getChatVideo().getVideo().getResId();
                    }
                    sendChat(refChat, resId);
                } else {
                    // Not yet delivered: the attachment is uploaded again from the photo thumbnail
                    // path, audio path, document path or video path. Other content types go out as
                    // plain messages.
                    onSendChat(refChat, Chat.SENDING);
                    if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                        sendMsg(refChat, refChat.getChatPhoto().getThumb().getPath());
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                        sendMsg(refChat, refChat.getChatSound().getAudio().getPath());
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                        sendMsg(refChat, refChat.getChatDocument().getFile().getPath());
                    } else if (refChat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                        sendMsg(refChat, refChat.getChatVideo().getVideo().getPath());
                    } else {
                        sendMsg(refChat, "");
                    }
                }
            }

        }
    };

    // An empty or null path means no attachment, so the chat is sent as is. A missing file stops
    // with a toast and no send. Sound files skip the server existence check and upload directly
    // once the size check passes. A failed size check does nothing, so the row stays in the
    // SENDING state.
    private void sendMsg(Chat chat, String path) {
        if (path != null && path.length() > 0) {
            final File file = new File(path);
            if (!file.exists()) {
                toast("获取文件失败");
                return;
            }
            if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {

                    @Override
                    public void checkDone() {
                        uploadToServer(chat, file);
                    }

                    @Override
                    public void checkFail() {

                    }
                });
            } else {
                checkFileExist(chat, file);
            }
        } else {
            sendChat(chat, "");
        }
    }

    // Full reload: empties the list, then rewrites any row with deliverStatus 1 stamped more than
    // 50 seconds ago to 3. For example, at now = 100000 ms a row stamped 40000 changes and one
    // stamped 60000 does not. After that it reads the first page.
    private void initData() {
        chatData.clear();
        try {
            chatDao = DBHelper.getInstance(mCtx).getChatDao();
            chatDao.executeRaw("update t_m_chat set deliverStatus = ? where deliverStatus = ? and timeStamp < ?", String.valueOf(3), String.valueOf(1), String.valueOf((System.currentTimeMillis() - 50 * 1000)));
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        new MyReadChatTask().execute();
    }

    private boolean isLoadingMore = false;

    // Ignored while a page is still loading; render clears the flag. isLastRow false keeps the
    // reader's place, and useNetMethod false lets this page consult the server again.
    @Override
    public void onLoadMore() {
        if (isLoadingMore)
            return;
        isLoadingMore = true;
        isLastRow = false;
        useNetMethod = false;
        new MyReadChatTask().execute();
    }

    // Number of local rows shown just before a server fetch; the next MyReadChatTask removes that
    // many rows from the top before adding the re-read page.
    private int length = 0;

    // Pages arrive newest first. Inserting each at index 0 reverses them above existing rows:
    // [t5,t4,t3] yields [t3,t4,t5,...]. position is set to the page size so render can anchor at
    // the old top row. A page shorter than pageSize turns load-more off, and an empty page stops
    // loading without calling render.
    private void handlerChats(final List<Chat> local) {
        if (local.size() == 0) {
            // 没有任何历史记录
            listView.setSelection(0);
            dialogAdapter.notifyDataSetChanged();
            listView.setPullLoadMoreEnable(false);
            listView.stopLoadMore();
            return;
        }
        for (Chat chat : local) {
            chatData.add(0, chat);
        }
        position = local.size();
        if (position != 0) {
            render();
        }
        if (local.size() < pageSize) {
            listView.setPullLoadMoreEnable(false);
        } else {
            listView.setPullLoadMoreEnable(true);
        }
        this.needToPosition = true;
    }

    // useNetMethod is set before the request so the read that follows, on failure or after
    // storing, replaces the local rows. An empty cursor asks for the newest pageSize messages. A
    // failure falls back to the local read alone.
    private void getMsgDataFromNet(final String _messageId) {
        useNetMethod = true;
        if (userId.equals(""))
            return;
        RequestParams params = new RequestParams();
        params.put("ownerId", userId);
        params.put("targetId", DialogClusterChatFragment.targetId);
        params.put("count", pageSize);
        params.put("messageId", _messageId);
        SeuHttpClient.getClient().post(Urls.QUERY_MSG_LIST_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        new MyReadChatTask().execute();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                // Only result "1" is parsed. Any other result logs the reason and
                                // triggers no reread.
                                if (result.equals("1")) {
                                    JSONArray data = response.getJSONArray("data");
                                    final List<Chat> list = new ArrayList<Chat>();
                                    for (int i = 0; i < data.length(); i++) {
                                        Chat chat = new Chat();
                                        JSONObject object = data.getJSONObject(i);
                                        // Each message's preMessageId is set to the id of the
                                        // entry that follows it in the server array; the last
                                        // entry gets "". The rows are then linked in the order the
                                        // server returns them.
                                        if (i + 1 < data.length()) {
                                            JSONObject nextObject = data.getJSONObject(i + 1);
                                            chat.setPreMessageId(nextObject.getString("messageId"));
                                        } else {
                                            chat.setPreMessageId("");
                                        }
                                        chat.setContent(object.getString("content"));
                                        chat.setContentType(Integer.parseInt(object
                                                .getString("contentType")));
                                        chat.setDeliverStatus(Chat.SENT);
                                        chat.setId(object.getString("messageId"));
                                        // A missing value, given as the text "null", defaults
                                        // businessType to 0.
                                        chat.setBusinessType(object.getString("businessType") != null && !object.getString("businessType").equals("null") ? Integer
                                                .parseInt(object.getString("businessType")) : 0);
                                        if (object.has("businessTypeName")) {
                                            chat.setBusinessTypeName(object.getString("businessTypeName"));
                                        }
                                        if (object.has("messageType")) {
                                            chat.setMessageType(object.getInt("messageType"));
                                        } else {
                                            chat.setMessageType(Chat.MESSAGETYPE_SYSTEM);
                                        }
                                        // isRecent "0" marks the chat as dealt with. inout decides
                                        // which side is the current user: for an incoming chat the
                                        // sender becomes the chatter, for an outgoing one the
                                        // receiver does.
                                        chat.setDeal(object.getString("isRecent") != null && object.getString("isRecent").equals("0") ? true : false);
                                        int inout = Integer.parseInt(object.getString("inout"));
                                        chat.setInOut(inout);
                                        if (inout == Chat.IN) {
                                            chat.setMyId(object.getString("toUserId"));
                                            chat.setChatterId(object.getString("fromUserId"));
                                            chat.setChatterName(object.getString("fromName"));
                                        } else {
                                            chat.setMyId(object.getString("fromUserId"));
                                            chat.setChatterId(object.getString("toUserId"));
                                            chat.setChatterName(object.getString("toUserName"));
                                        }
                                        if (object.has("attributes")) {
                                            chat.setAttributes(object.getString("attributes"));
                                        }
                                        if (object.has("contentVersion")) {
                                            chat.setVersion(object.get("contentVersion").toString());
                                        }
                                        chat.setUploadState(Chat.UPLOAD_SUCCESS);

                                        chat.setTimeStamp(Long.parseLong(object
                                                .getString("timeStamp")));
                                        list.add(chat);
                                    }
                                    // 保存数据库
                                    new MyInsertChatDBTask().execute(list, _messageId);
                                } else {
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    // Runs as one DAO batch. When the cursor is non-empty, the stored row msgId gets the first
    // returned id as its preMessageId, linking the oldest local row to the new page. Each returned
    // chat keeps any non-empty preMessageId already stored for its id and is then inserted or
    // replaced.
    private void insertChatDB(final List<Chat> list, final String msgId) throws Exception {
        chatDao.callBatchTasks(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                if (messageId.length() > 0) {
                    Chat chat = chatDao.queryForId(msgId);
                    if (chat != null) {
                        if (list.size() > 0) {
                            chat.setPreMessageId(list.get(0).getId());
                            chatDao.update(chat);
                        }
                    }
                }
                for (Chat chat : list) {
                    Chat oldChat = chatDao.queryForId(chat.getId());

                    if (oldChat != null && oldChat.getPreMessageId() != null && !oldChat.getPreMessageId().equals("") && oldChat.getPreMessageId().length() > 0) {
                        chat.setPreMessageId(oldChat.getPreMessageId());
                    }
                    chatDao.createOrUpdate(chat);
                }
                return null;
            }
        });
    }

    // params[0] is the parsed page and params[1] the cursor it was requested with. After storing,
    // a cursor still equal to messageId means the page follows the current list, so MyReadChatTask
    // reads it. If the cursor has moved since the request, BackReadChatTask reloads the whole list
    // instead.
    class MyInsertChatDBTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected String doInBackground(Object... params) {
            List<Chat> list = (List<Chat>) params[0];
            String messageId = (String) params[1];
            try {
                chatDao = DBHelper.getInstance(mCtx).getChatDao();
                insertChatDB(list, messageId);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return messageId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals(messageId)) {
                //新数据
                new MyReadChatTask().execute();
            } else {
                new BackReadChatTask().execute();
            }
            super.onPostExecute(result);
        }
    }

    // Uses a random long as a temporary id; sendChat later swaps it for the server's message id.
    private Chat saveChat(String content, int contentType) {
        return saveChat(content, "" + RandomUtils.nextLong(), contentType);
    }

    // Builds an outgoing chat to this group in the SENDING state, stamped now, with version "1"
    // (sendChat parses this as an int) and upload state 0. onSendChat appends it and scrolls to
    // the bottom before it is stored. Callers attach the content object and store it again.
    private Chat saveChat(final String content, String id, int contentType) {
        final Chat chat = new Chat();
        chat.setId(id);
        chat.setContentType(contentType);
        chat.setInOut(Chat.OUT);
        chat.setMyId(userId);
        chat.setChatterId(DialogClusterChatFragment.targetId);
        chat.setChatterName(DialogClusterChatFragment.targetName);
        chat.setDeliverStatus(Chat.SENDING);
        chat.setTimeStamp(System.currentTimeMillis());
        chat.setMessageType(Chat.MESSAGETYPE_NORMAL);
        chat.setVersion("1");
        chat.setContent(content);
        chat.setImReadtype("0");
        chat.setImLinkUrl("");
        chat.setUploadState(0);
        chat.setImSpeakerId(userId);
        chat.setImSpeakerName(userName);
        try {
            onSendChat(chat, Chat.SENDING);
            chatDao.createOrUpdate(chat);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return chat;
    }

    // Marks this conversation as current, listens for download progress, clears notifications and
    // registers for events. After a pause only rows newer than newMsgTime are added; otherwise the
    // list is rebuilt. Each register here is paired with the unregister in onPause, because
    // EventBus refuses a second registration.
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
        MobclickAgent.onPageStart("DialogClusterChatFragment");
        MessageSaveUtil.setCurrentConversation(userId, DialogClusterChatFragment.targetId);
        FileDownMngr.getInstance().addListenner(progressChange);
        MNotification.clearNotification(mCtx);
        EventBus.getDefault().register(this);
        if (fromPause) {
            new MyReadNewChatTask().execute();
        } else {
            initData();
        }
        fromPause = false;
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
    }

    // Undoes each step of onResume, sets fromPause for the next resume, and hides the keyboard if
    // a view has focus.
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(
                this.getClass().getName(), this.isVisible());
        MobclickAgent.onPageEnd("DialogClusterChatFragment");
        MessageSaveUtil.setCurrentConversation("", "");
        FileDownMngr.getInstance().removeListenner(progressChange);
        EventBus.getDefault().unregister(this);
        fromPause = true;
        if (mCtx.getCurrentFocus() != null) {
            InputMethodManager inputMngr = (InputMethodManager) mCtx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMngr.hideSoftInputFromWindow(mCtx.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        super.onPause();
    }

    // SENDING appends the given object. Any other status is copied onto every list entry with the
    // same id, together with its upload state. In both cases the view scrolls to the last row.
    public void onSendChat(Chat chat, int deliverStatus) {
        if (deliverStatus == Chat.SENDING) {
            chatData.add(chat);
        } else {
            for (Chat data : chatData) {
                if (data.getId().equals(chat.getId())) {
                    data.setDeliverStatus(deliverStatus);
                    data.setUploadState(chat.getUploadState());
                }
            }
        }
        newMsgTime = chat.getTimeStamp();
        needToPosition = true;
        position = chatData.size();
        isLastRow = true;
        render();
    }

    // Runs on the main thread. A message for this user and group is appended without changing the
    // scroll position. Any other message shows a clickable tip for five seconds, unless
    // checkTroubleFree returns true, and a new message restarts the five seconds.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveChat(ReceiveChatMsgEvent chatEvent) {
        final Chat chat = chatEvent.chat;
        needToPosition = false;
        if (chat.getMyId().equals(userId)
                && chat.getChatterId().equals(targetId)) {
            chatData.add(chat);
            newMsgTime = chat.getTimeStamp();
            render();
        } else {
            if (ChatOperationUtil.checkTroubleFree(chat)) {
                return;
            }
            hideHandler.removeCallbacks(runnable);
            final CharSequence tipText = ChatOperationUtil.getOtherMsgTip(mCtx, chat);
            mCtx.runOnUiThread(() -> {
                otherMsgView.setText(tipText);
                otherMsgView.setVisibility(View.VISIBLE);
            });
            otherMsgView.setOnClickListener((View v) -> ChatOperationUtil.startDialog(mCtx, chat));
            hideHandler.postDelayed(runnable, 5000);
        }
    }

    private Handler hideHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            otherMsgView.setVisibility(View.GONE);
        }
    };

    // Refreshes the adapter on the UI thread. With isLastRow the view jumps to the last row.
    // Otherwise, when needToPosition is set and a row follows the anchor, row position+1 is placed
    // 90 dp from the top if it and the anchor row fall within fifteen minutes of each other, else
    // 60 dp. For example, after a 10-row page, row 10 is the previous top. The photo list is
    // rebuilt, and the load-more flag is cleared.
    public void render() {
        MessageSaveUtil.updateCurrentConversation(userId, DialogClusterChatFragment.targetId, mCtx);
        listView.stopLoadMore();
        mCtx.runOnUiThread(() -> {
            dialogAdapter.notifyDataSetChanged();
            if (isLastRow) {
                listView.setSelection(chatData.size() - 1);
            } else {
                if (needToPosition) {
                    if (position + 1 < chatData.size()) {
                        int offset;
                        if (DateUtil.isInFifteenMinutes(chatData.get(position).getTimeStamp(), chatData.get(position + 1).getTimeStamp())) {
                            offset = UICommonUtil.dp2px(mCtx, 90);
                        } else {
                            offset = UICommonUtil.dp2px(mCtx, 60);
                        }
                        listView.setSelectionFromTop(position + 1, offset);
                    } else {
                        listView.setSelection(chatData.size() - 1);
                    }
                }
            }
            emptyLayout.setVisibility(View.GONE);
            // Gathered here so the adapter always has the current set of photos, in chat order.
            photoChatList.clear();
            for (Chat chat : chatData) {
                if (chat.getContentType() == Chat.CONTENT_TYPE_PHOTO || chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                    photoChatList.add(chat);
                }
            }
            dialogAdapter.setChatPhotos(photoChatList);
        });
        isLoadingMore = false;

    }

    private Chat refChat;

    private int isNative;

    // Dispatches each picker result. Several branches check resultCode, but 3031 and the members
    // picker act even when the user cancelled.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Picture picker. The file path is chosen per item, a size-limited bitmap is decoded for
        // the thumbnail, and each photo becomes a type-10 chat that goes through the existence
        // check and upload. A bitmap that cannot be decoded ends the loop, so the remaining items
        // are not sent.
        if (resultCode == mCtx.RESULT_OK && requestCode == 1000) {
            if (intent == null) {
                return;
            }
            List<LocalMedia> data = PictureSelector.obtainSelectorList(intent);
            for (LocalMedia localMedia : data) {
                // Compress new PictureSelector API, Be sure to deal with the compressed path
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (localMedia.getCompressPath() != null && localMedia.getCompressPath().length() > 0) {
                        filePath = localMedia.getCompressPath();
                    } else {
                        filePath = localMedia.getRealPath();
                    }
                } else {
                    // < 29
                    if (localMedia.getPath().startsWith("content://")) {
                        filePath = SeuMobileUtil.getRealPathFromURI(activity, Uri.parse(localMedia.getPath()));
                    } else {
                        filePath = localMedia.getRealPath();
                    }
                }
                try {
                    final ChatPhoto photo = new ChatPhoto();
                    ChatThumb thumb = new ChatThumb();
                    String base64 = "";
                    // The base64 thumbnail and its size go into the chat content, so the message
                    // can be shown before the full image is uploaded.
                    Bitmap srcBitmap = ImageUtil.readBitmapAutoSize(filePath);
                    if (srcBitmap == null) {
                        toast("获取图片失败");
                        return;
                    }
                    base64 = ImageUtil.imgToBase64(srcBitmap);
                    thumb.setEmbed(base64);
                    thumb.setWidth(srcBitmap.getWidth());
                    thumb.setHeight(srcBitmap.getHeight());
                    photo.setThumb(thumb);
                    mCtx.runOnUiThread(() -> {
                        // The content JSON is built before the thumbnail path is set, so it
                        // carries no local path. The path is then set on the photo object itself,
                        // and the chat is stored again.
                        Chat chat = saveChat(ReflectUtil.toJsonString(photo), 10);
                        File file = new File(filePath);
                        thumb.setPath(filePath);
                        chat.setChatPhoto(photo);
                        try {
                            chatDao.createOrUpdate(chat);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        checkFileExist(chat, file);
                    });
                } catch (Exception e) {
                    toast("手机内存不够，获取图片失败");
                    SeuLogUtil.error(e);
                }
            }
        } else if (resultCode == mCtx.RESULT_OK && requestCode == SettingManager.FILE_SELECTED_WITH_DATA) {
            // Each selected document goes through sendFiles, which chooses between an upload and a
            // reference to a file already on the server.
            ArrayList<ChatFile> fileList = (ArrayList<ChatFile>) intent
                    .getSerializableExtra("fileItemSelectList");
            for (ChatFile file : fileList) {
                Log.e("RESULT_OK", JSON.toJSONString(file));
                sendFiles(file);
            }
        } else if (requestCode == 3031) {
            // Redraws the list when returning from the 3031 screen, whatever its result.
            dialogAdapter.notifyDataSetChanged();
        } else if (requestCode == SettingManager.MsgClusterMembersActivity_FORRESULT) {
            // 获取到@的人
            if (intent != null) {
                // Mentioned members are added to the input, and the keyboard reopens after 500 ms
                // so the window has settled first.
                ArrayList contactChooseItemList = (ArrayList) intent
                        .getSerializableExtra("dataSelect");
                emotionView.atOther(contactChooseItemList);
            }
            Handler handler = new Handler();
            handler.postDelayed(() -> emotionView.openInputSoft(), 500);
        } else if (resultCode == mCtx.RESULT_OK && requestCode == 5005) {
            // 处理返回聊天的情况
            fromPause = false;
            // Returning from chat code 5005: the cursors are reset and fromPause is cleared, so
            // the onResume that follows rebuilds the list from the newest rows.
            lastMsgTime = System.currentTimeMillis();
            useNetMethod = false;
            messageId = "";
        } else if (requestCode == SettingManager.DialogMapActivity_FORRESULT && resultCode == mCtx.RESULT_OK) {
            // Location share. The map snapshot is decoded at half width and height (inSampleSize
            // 2) into an embedded thumbnail. The chat uses the id supplied by the map screen and
            // type 13, and it is sent with no upload.
            filePath = intent.getStringExtra("realUrl");
            try {
                ChatPosition position = (ChatPosition) intent.getExtras().get("chatPosition");
                String id = intent.getStringExtra("chatId");
                String base64 = "";
                ChatThumb thumb = new ChatThumb();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                Bitmap srcBitmap = NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);
                if (srcBitmap == null) {
                    toast("获取地图照片失败");
                    return;
                }
                base64 = ImageUtil.imgToBase64(srcBitmap);
                thumb.setEmbed(base64);
                thumb.setWidth(srcBitmap.getWidth());
                thumb.setHeight(srcBitmap.getHeight());
                position.setThumb(thumb);
                Chat chat = saveChat(ReflectUtil.toJsonString(position), id, 13);
                chat.setChatPosition(position);
                try {
                    chatDao.createOrUpdate(chat);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                sendChat(chat, "");
            } catch (Exception e) {
                toast("手机内存不够，获取地图照片失败");
                SeuLogUtil.error(e);
            }
        } else if (requestCode == SettingManager.DialogLinkActivity_FORRESULT && resultCode == mCtx.RESULT_OK) {
            // Link share. The page at linkUrl is turned into a preview object, stored as a type-14
            // chat under a random id, and sent without an attachment.
            String linkUrl = intent.getStringExtra("linkUrl");
            String id = "" + RandomUtils.nextLong();
            HtmlUtil html = new HtmlUtil(linkUrl);
            Chat chat = saveChat(ReflectUtil.toJsonString(html.grabLink()), id, 14);
            try {
                chatDao.createOrUpdate(chat);
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            sendChat(chat, "");
        } else if (requestCode == SettingManager.DialogVideoActivity_FORRESULT && resultCode == mCtx.RESULT_OK) {
            String path = intent.getStringExtra("filePath");
            Log.e("path", "path:" + path);
            // Thumbnail creation and encoding go to VideoTask, off the main thread.
            new VideoTask().execute(path);
        }
    }

    // Builds a video chat off the main thread. A MINI_KIND thumbnail, scaled by resizeImage with
    // 200, is embedded as base64, and the format is fixed to "mp4". Saving the chat, the existence
    // check and upload are posted to the UI thread.
    class VideoTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String path = (String) params[0];

            final File file = new File(path);

            final ChatVideo chatVideo = new ChatVideo();

            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            bitmap = ImageUtil.resizeImage(bitmap, 200);
            String base64 = ImageUtil.imgToBase64(bitmap);
            ChatThumb chatThumb = new ChatThumb();
            chatThumb.setEmbed(base64);
            chatThumb.setWidth(bitmap.getWidth());
            chatThumb.setHeight(bitmap.getHeight());
            chatVideo.setThumb(chatThumb);

            ChatVideoObj chatVideoObj = new ChatVideoObj();
            chatVideoObj.setFormat("mp4");
            chatVideoObj.setPath(path);
            chatVideo.setVideo(chatVideoObj);

            // saveChat changes chatData and renders, so storing the chat and starting the upload
            // run on the UI thread.
            mCtx.runOnUiThread(() -> {
                final Chat chat = saveChat(ReflectUtil.toJsonString(chatVideo), 15);
                try {
                    chatDao.createOrUpdate(chat);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                checkFileExist(chat, file);
            });
            return null;
        }
    }

    // localNet 0 means a device file: it is stored as a type-12 document and goes through the
    // existence check and upload. Otherwise the file is already on the server and its resource id
    // is sent directly once the size check passes.
    private void sendFiles(final ChatFile file) {
        if (file.getLocalNet() == 0) {
            String path = file.getPath();
            final File toUpload = new File(path);
            file.setPath(path);
            ChatDocument document = new ChatDocument();
            document.setFile(file);
            document.setName(toUpload.getName());
            final Chat chat = saveChat(
                    ReflectUtil.toJsonString(document), 12);
            try {
                chatDao.createOrUpdate(chat);
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            checkFileExist(chat, toUpload);
        } else {
            ChatDocument document = new ChatDocument();
            // A server resource is sent as a reference "ref:<chatId>:<resId>"; for example chatId
            // c1 and resId r9 give "ref:c1:r9". Ids that are empty or already start with "ref" are
            // left unchanged.
            if (file.getResId().length() > 0 && !file.getResId().startsWith("ref")) {
                file.setResId("ref:" + file.getChatId() + ":" + file.getResId());
            }
            document.setFile(file);
            document.setName(file.getName());
            final Chat chat = saveChat(
                    ReflectUtil.toJsonString(document), 12);
            // Marked as uploaded in memory only; the stored row keeps the state saveChat wrote.
            chat.setUploadState(Chat.UPLOAD_SUCCESS);

            SeuMobileUtil.checkLimitAndSpace(file.getSize(),
                    new SeuMobileUtil.CheckLimitSpaceListener() {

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

    // First checks the size limit and free space. Then SeuMobileUtil.checkFileExist either asks
    // for a full upload or returns an existing file id. In the second case that id becomes the
    // chat's resource id and only the file signature is posted. A failed size check leaves the
    // chat in SENDING.
    private void checkFileExist(final Chat chat, final File file) {
        SeuMobileUtil.checkLimitAndSpace(file.length(),
                new SeuMobileUtil.CheckLimitSpaceListener() {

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

    // Makes stopRecording run at most once per recording; startRecording clears it.
    private boolean isStopped;

    // Stops the recorder, then times and checks the file off the main thread. The file is found
    // again as <startTime>.mp3. Under one second it is deleted with a toast: start 5000 and end
    // 5800 give 800 ms, which is dropped. Otherwise the UI thread sends it when sendAudio is true
    // and deletes it when false.
    private void stopRecording(final boolean sendAudio) {
        if (isStopped) {
            return;
        }
        isStopped = true;
        try {
            mRecorder.stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        AsyncUtil.execute(() -> {
            endTime = System.currentTimeMillis();
            voiceLength = endTime - startTime;

            // Cleared on the background thread, after the recorder has stopped, so a new press can
            // start recording again.
            isRecording = false;
            String audioPath = SettingManager.DIALOG_VOICE_PATH + "/";
            File file = new File(audioPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, startTime + ".mp3");
            if (voiceLength < 1000) {
                mCtx.runOnUiThread(() -> toast("录音时间太短！"));
                if (file.exists())
                    file.delete();
                return;
            }
            final File file2 = file;
            mCtx.runOnUiThread(() -> {
                if (!file2.exists())
                    return;
                if (sendAudio) {
                    final ChatSound chatSound = new ChatSound();
                    ChatAudio chatAudio = new ChatAudio();
                    chatAudio.setTimeLength((int) voiceLength);
                    chatSound.setAudio(chatAudio);
                    final Chat chat = saveChat(
                            ReflectUtil.toJsonString(chatSound), 11);
                    // The file is renamed to <chat id>.mp3 to match the chat id. sendChat relies
                    // on this name when it renames the file to the server message id.
                    File file1 = ZipUtil.renameFile(file2, chat.getId() + ".mp3");
                    chatAudio.setPath(file1.getAbsolutePath());
                    try {
                        chat.setChatSound(chatSound);
                        chatDao.createOrUpdate(chat);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                    SeuMobileUtil.checkLimitAndSpace(file1.length(), new SeuMobileUtil.CheckLimitSpaceListener() {

                        @Override
                        public void checkDone() {
                            uploadToServer(chat, file1);
                        }

                        @Override
                        public void checkFail() {

                        }
                    });
                } else {
                    file2.delete();
                }
            });
        });
    }

    // The file name comes from startTime, which lets stopRecording rebuild the path from startTime
    // alone. An IOException from the recorder is shown as a toast and no recording starts.
    private void startRecording() {
        isStopped = false;
        if (mRecorder == null)
            mRecorder = new Mp3Recorder();
        if (!mRecorder.isRecording()) {
            try {
                startTime = System.currentTimeMillis();
                audioFileName = startTime + ".mp3";
                fullPath = SettingManager.DIALOG_VOICE_PATH + "/" + audioFileName;
                mRecorder.startRecording(SettingManager.DIALOG_VOICE_PATH + "/", startTime + ".mp3");
            } catch (IOException e) {
                e.printStackTrace();
                toast(e.getLocalizedMessage());
            }
        }
    }

    // Level read by mPollTask and turned into a meter value.
    private double dB;

    // The level is truncated to an int, and pairs of values share one of seven meter images. For
    // example, 4.7 becomes 4 and picks the third image. Values from -0.99 up to 1.99 give the
    // first image, while 12 or more, or anything below -0.99, give the last.
    private void updateDisplay(double dB) {
        switch ((int) dB) {
            case 0:
            case 1:
                voiceImage.setImageResource(R.drawable.recordingbkg0012x);
                break;
            case 2:
            case 3:
                voiceImage.setImageResource(R.drawable.recordingbkg0022x);
                break;
            case 4:
            case 5:
                voiceImage.setImageResource(R.drawable.recordingbkg0032x);
                break;
            case 6:
            case 7:
                voiceImage.setImageResource(R.drawable.recordingbkg0042x);
                break;
            case 8:
            case 9:
                voiceImage.setImageResource(R.drawable.recordingbkg0052x);
                break;
            case 10:
            case 11:
                voiceImage.setImageResource(R.drawable.recordingbkg0062x);
                break;
            default:
                voiceImage.setImageResource(R.drawable.recordingbkg0072x);
                break;
        }
    }

    // Maps the dB field to a meter value of |dB - 40| / 2, so 30 gives 5, and posts itself again
    // every 500 ms on mHandler.
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = Math.abs(dB - 40) / 2.0;
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, 500);
        }
    };

    // Reads this conversation's rows stamped after newMsgTime, oldest first, appends them, and
    // moves newMsgTime to the last row. It renders only when something was found and keeps the
    // scroll position as it is.
    class MyReadNewChatTask extends AsyncTask<Object, Integer, List<Chat>> {

        @Override
        protected List<Chat> doInBackground(Object... params) {
            List<Chat> result = new ArrayList<Chat>();
            try {
                chatDao = DBHelper.getInstance(mCtx).getChatDao();
                QueryBuilder<Chat, String> qb = chatDao.queryBuilder();
                qb.orderBy("timeStamp", true).where().gt("timeStamp", newMsgTime)
                        .and()
                        .eq("myId", userId).and().eq("chatterId", DialogClusterChatFragment.targetId);
                result = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Chat> result) {
            for (Chat chat : result) {
                chatData.add(chat);
            }
            if (chatData != null && chatData.size() > 0) {
                newMsgTime = chatData.get(chatData.size() - 1).getTimeStamp();
            }
            needToPosition = false;
            if (result.size() != 0) {
                render();
            }
            super.onPostExecute(result);
        }

    }

    private class QueryUnreadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Reads the field userId, so this task needs onCreateView to have set it before it
            // starts.
            unreadCount = MessageSaveUtil.getUnreadCount(userId, targetId, mCtx);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Above 10 unread, the first page is widened to cover them all and a banner shows the
            // count, capped at 999, so 1500 shows as 999. Tapping the banner jumps to the top and
            // hides it.
            if (unreadCount > 10) {
                pageSize = unreadCount;
                if (unreadCount > 999) {
                    unreadMsgView.setText("999" + "条未读");
                } else
                    unreadMsgView.setText(unreadCount + "条未读");
                unreadMsgView.setVisibility(View.VISIBLE);
                unreadMsgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        listView.setSelection(0);
                        unreadMsgView.setVisibility(View.GONE);
                    }
                });
                // Hides the banner once the user has scrolled and the first row is visible.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        isFirst = false;
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                        // 滑动到第一个，隐藏未读提示
                        if (first == 0 && !isFirst) {
                            unreadMsgView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // With 10 or fewer unread, the page size stays at 10 and no banner is shown.
                pageSize = 10;
                unreadMsgView.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

    }

    // doInBackground does nothing. The query runs in onPostExecute on the main thread: up to
    // pageSize rows older than lastMsgTime, newest first, for this user and group.
    class MyReadChatTask extends AsyncTask<Object, Integer, List<Chat>> {

        @Override
        protected List<Chat> doInBackground(Object... params) {
            return new ArrayList<Chat>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Chat> _result) {
            List<Chat> result = new ArrayList<Chat>();
            try {
                chatDao = DBHelper.getInstance(mCtx).getChatDao();
                QueryBuilder<Chat, String> qb = chatDao.queryBuilder();
                qb.limit(pageSize);
                qb.orderBy("timeStamp", false).where()
                        .lt("timeStamp", lastMsgTime).and()
                        .eq("myId", userId).and().eq("chatterId", DialogClusterChatFragment.targetId);
                result = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            // First pass: the network is up, this read does not follow a server fetch, and the
            // page is short or no cursor is set yet. The local rows are shown at once, their count
            // is kept in length, and the server is asked for the page after messageId. For
            // example, 4 local rows are shown, then replaced by the re-read page once the server
            // page is stored.
            if (!useNetMethod && NetWorkHelper.isNetworkAvailable(mCtx) && (result.size() < pageSize || messageId.equals(""))) {
                length = result.size();
                if (result.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                }
                handlerChats(result);
                getMsgDataFromNet(messageId);
            } else {
                // Second pass, or offline: the page size goes back to 10. After a server fetch the
                // length rows shown in the first pass are removed from the top, because this page
                // contains them again.
                pageSize = 10;
                if (useNetMethod) {
                    for (int i = 0; i < length; i++) {
                        if (chatData.size() > 0) {
                            chatData.remove(0);
                        }
                    }
                }
                emptyLayout.setVisibility(View.GONE);
                handlerChats(result);
                // 获取对方头像
                String[] userIds = new String[chatData.size()];
                // Looks up head results for the chatterId path of every loaded row and merges them
                // into map.
                for (int i = 0; i < chatData.size(); i++) {
                    userIds[i] = new Address(chatData.get(i).getChatterId())
                            .getPath();
                }
                map.putAll(ShowHeadUtil.getInstance(mCtx).queryShowHeadResult(
                        userIds));
                // Moves the cursors: lastMsgTime and messageId come from the oldest row of this
                // page, and newMsgTime from the newest row in the list.
                if (result != null && result.size() > 0 && chatData != null
                        && chatData.size() > 0) {
                    // 刷新最新的记录
                    lastMsgTime = result.get(result.size() - 1).getTimeStamp();
                    messageId = result.get(result.size() - 1).getId();
                    newMsgTime = chatData.get(chatData.size() - 1).getTimeStamp();
                }
            }
            super.onPostExecute(result);
        }

    }

    // Reloads the newest rows of the conversation, as many as the list currently holds, which
    // keeps the list the same size after stored server rows have moved timestamps or links.
    class BackReadChatTask extends AsyncTask<Object, Integer, List<Chat>> {

        @Override
        protected List<Chat> doInBackground(Object... params) {
            List<Chat> result = new ArrayList<Chat>();
            try {
                chatDao = DBHelper.getInstance(mCtx).getChatDao();
                QueryBuilder<Chat, String> qb = chatDao.queryBuilder();
                qb.limit(Long.valueOf(chatData.size()));
                qb.orderBy("timeStamp", false).where()
                        .lt("timeStamp", System.currentTimeMillis()).and()
                        .eq("myId", userId).and().eq("chatterId", DialogClusterChatFragment.targetId);
                result = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Chat> list) {
            // The list is replaced, not merged. An empty result turns off load-more and leaves the
            // list empty.
            chatData.clear();
            if (list.size() == 0) {
                // 没有任何历史记录
                listView.setSelection(0);
                dialogAdapter.notifyDataSetChanged();
                listView.setPullLoadMoreEnable(false);
                listView.stopLoadMore();
                return;
            }
            // Rows come newest first, so inserting each at index 0 makes the list oldest first
            // again. Only the adapter is refreshed: render is not called, so the scroll position
            // is not changed.
            pageSize = 10;
            for (Chat chat : list) {
                chatData.add(0, chat);
            }
            dialogAdapter.notifyDataSetChanged();
            if (list != null && list.size() > 0 && chatData != null
                    && chatData.size() > 0) {
                // 刷新最新的记录
                lastMsgTime = list.get(list.size() - 1).getTimeStamp();
                messageId = list.get(list.size() - 1).getId();
                newMsgTime = chatData.get(chatData.size() - 1).getTimeStamp();
            }
            super.onPostExecute(list);
        }

    }

    // type 0 only moves newMsgTime. type 1 resends a chat from the adapter: filePath holds the
    // local attachment path, sound files upload after the size check alone, other files go through
    // the existence check, and chats without a path are sent directly.
    @Subscribe
    public void acceptAdapterEvent(MsgAdapterEvent entity) {
        if (entity.type == 0) {
            newMsgTime = entity.timeStamp;
        } else if (entity.type == 1) {
            final String speakerId = entity.filePath;
            final Chat item = entity.chat;
            if (speakerId != null && speakerId.length() > 0) {
                final File file = new File(speakerId);
                if (item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                    SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {

                        @Override
                        public void checkDone() {
                            uploadToServer(item, file);
                        }

                        @Override
                        public void checkFail() {

                        }
                    });
                } else {
                    checkFileExist(item, file);
                }
            } else {
                sendChat(item, "");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The photo list is emptied with the fragment; chatData and map are left as they are.
        photoChatList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Posts a multipart upload. Photo (10), sound (11), document (12) and video (15) chats attach
    // the file, and photo and video also add the base64 thumbnail as jpg with its size. Other
    // types send only the form fields. format is the text after the last dot, so a.b.mp3 gives
    // mp3, and a name with no dot gives "".
    final void uploadToServer(final Chat chat, final File file) {
        final int type = chat.getContentType();
        RequestParams params = new RequestParams();
        try {
            if (type == 10) {
                params.put("upload", file, "application/octet-stream");
                ChatThumb thumb = chat.getChatPhoto().getThumb();
                params.put("thumb", thumb.getEmbed());
                params.put("thumbFormat", "jpg");
                params.put("thumbWidth", thumb.getWidth());
                params.put("thumbHeight", thumb.getHeight());
            } else if (type == 11) {
                params.put("upload", file, "application/octet-stream");
            } else if (type == 12) {
                params.put("upload", file, "application/octet-stream");
            } else if (type == 15) {
                params.put("upload", file, "application/octet-stream");
                ChatThumb chatThumb = chat.getChatVideo().getThumb();
                params.put("thumb", chatThumb.getEmbed());
                params.put("thumbFormat", "jpg");
                params.put("thumbWidth", chatThumb.getWidth());
                params.put("thumbHeight", chatThumb.getHeight());
            }
            int index = file.getName().lastIndexOf(".");
            if (index != -1) {
                params.put("format", file.getName().substring(index + 1));
            } else {
                params.put("format", "");
            }
            params.put("fileName", file.getName()); // 添加文件名
            params.put("toUserId", targetId);
            params.put("fromUserId", userId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        SeuHttpClient.getClient().post(Urls.MSG_FILE_UPLOAD_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        // A failed upload marks the chat SEND_FAIL, stores it and redraws.
                        // onSendChat is not called.
                        chat.setDeliverStatus(Chat.SEND_FAIL);
                        dialogAdapter.notifyDataSetChanged();
                        try {
                            chatDao.createOrUpdate(chat);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    // Upload progress is tracked for documents only. The percentage, for example
                    // 512 of 2048 bytes giving 25, is stored under the chat id and announced with
                    // a state-0 ProgressEvent.
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        if (type == 12) {
                            int progress = (int) (bytesWritten * 100 / totalSize);
                            SettingManager.FILE_PROCESS.put(chat.getId(), progress);
                            EventBus.getDefault().post(new ProgressEvent(chat.getId(), 0));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        // Whatever the result, the progress entry is removed, so later state-0
                        // events for this chat show 100.
                        if (SettingManager.FILE_PROCESS.containsKey(chat.getId())) {
                            SettingManager.FILE_PROCESS.remove(chat.getId());
                        }
                        if (object != null) {
                            try {
                                String result = object.getString("result");
                                if (result.equals("1")) {
                                    // On success the server resource and thumbnail ids are set on
                                    // the chat, and the embedded base64 thumbnail is emptied. A
                                    // state-1 ProgressEvent then lets acceptProgressEvent send the
                                    // message.
                                    JSONObject dataObject = object.getJSONObject("data");
                                    String resId = dataObject.getString("resId");
                                    String thumbResId = dataObject.getString("thumbId");
                                    ChatOperationUtil.setResId(chat, resId);
                                    ChatOperationUtil.setThumbResId(chat, thumbResId);
                                    if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                        ChatPhoto photo = chat.getChatPhoto();
                                        ChatThumb thumb = photo.getThumb();
                                        thumb.setEmbed("");
                                        photo.setThumb(thumb);
                                        chat.setChatPhoto(photo);
                                    } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                        ChatVideo chatVideo = chat.getChatVideo();
                                        ChatThumb chatThumb = chatVideo.getThumb();
                                        chatThumb.setEmbed("");
                                        chatVideo.setThumb(chatThumb);
                                        chat.setChatVideo(chatVideo);
                                    }
                                    EventBus.getDefault().post(new ProgressEvent(chat, 1));
                                } else {
                                    // A non-"1" result is handled like a transport failure:
                                    // SEND_FAIL is stored and the list is redrawn.
                                    chat.setDeliverStatus(Chat.SEND_FAIL);
                                    try {
                                        chatDao.createOrUpdate(chat);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    dialogAdapter.notifyDataSetChanged();
                                    SeuLogUtil.error(TAG, object.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, object);
                    }
                });
    }

    // Posts only a signature of the file: full, head and tail MD5 from FileMetaUtil plus the name.
    // The server answers with resource ids the same way a full upload does, and the response
    // handling below matches uploadToServer.
    private void secondUploadToServer(final Chat chat, final File file) {
        final int type = chat.getContentType();
        RequestParams params = new RequestParams();
        String fullMD5 = FileMetaUtil.getFileMeta(file).getMd5();
        String headMD5 = FileMetaUtil.getFileMeta(file).getHeader();
        String tailMD5 = FileMetaUtil.getFileMeta(file).getTail();
        JSONObject fileSign = new JSONObject();
        try {
            fileSign.put("fullMD5", fullMD5);
            fileSign.put("headMD5", headMD5);
            fileSign.put("tailMD5", tailMD5);
            int index = file.getName().lastIndexOf(".");
            if (index != -1) {
                // Unlike uploadToServer, format here keeps the dot, so a.mp3 gives .mp3.
                fileSign.put("format", file.getName().substring(index));
            } else {
                fileSign.put("format", "");
            }
            fileSign.put("name", file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        params.put("fileSign", NBSJSONObjectInstrumentation.toString(fileSign));
        // No thumbnail is sent with a signature upload.
        params.put("thumb", "{}");
        SeuHttpClient.getClient().post(Urls.MSG_FILE_SECOND_UPLOAD_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        chat.setDeliverStatus(Chat.SEND_FAIL);
                        dialogAdapter.notifyDataSetChanged();
                        try {
                            chatDao.createOrUpdate(chat);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        if (type == 12) {
                            int progress = (int) (bytesWritten * 100 / totalSize);
                            SettingManager.FILE_PROCESS.put(chat.getId(), progress);
                            EventBus.getDefault().post(new ProgressEvent(chat.getId(), 0));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (SettingManager.FILE_PROCESS.containsKey(chat.getId())) {
                            SettingManager.FILE_PROCESS.remove(chat.getId());
                        }
                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                if (result.equals("1")) {
                                    JSONObject dataObject = response.getJSONObject("data");
                                    String resId = dataObject.getString("resId");
                                    String thumbResId = dataObject.getString("thumbId");
                                    ChatOperationUtil.setResId(chat, resId);
                                    ChatOperationUtil.setThumbResId(chat, thumbResId);
                                    if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                        ChatPhoto photo = chat.getChatPhoto();
                                        ChatThumb thumb = photo.getThumb();
                                        thumb.setEmbed("");
                                        photo.setThumb(thumb);
                                        chat.setChatPhoto(photo);
                                    } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                        ChatVideo chatVideo = chat.getChatVideo();
                                        ChatThumb chatThumb = chatVideo.getThumb();
                                        chatThumb.setEmbed("");
                                        chatVideo.setThumb(chatThumb);
                                        chat.setChatVideo(chatVideo);
                                    }
                                    EventBus.getDefault().post(new ProgressEvent(chat, 1));
                                } else {
                                    chat.setDeliverStatus(Chat.SEND_FAIL);
                                    try {
                                        chatDao.createOrUpdate(chat);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    dialogAdapter.notifyDataSetChanged();
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }

    // 实时获取进度条
    FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange() {

        @Override
        public void onSuccess(String fileName) {
            // Download progress is drawn on the ProgressBar whose tag is the file name. Rows that
            // are scrolled off screen have no view, so their updates are dropped.
            final ProgressBar progressBar = (ProgressBar) listView
                    .findViewWithTag(fileName);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChange(String fileName, int percent) {
            final ProgressBar progressBar = (ProgressBar) listView
                    .findViewWithTag(fileName);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
            }
        }

        @Override
        public void onFailure(String fileName) {

        }
    };

    // state 0 draws upload progress on the bar tagged with the chat id, using 100 when no
    // percentage is stored. state 1 means the upload is done: it takes the resource id from the
    // photo, sound, file or video part and sends the message. state 2 hides the bar.
    @Subscribe
    public void acceptProgressEvent(ProgressEvent entity) {
        if (entity.state == 0) {
            String chatId = entity.id;
            int percent = 100;
            if (SettingManager.FILE_PROCESS.containsKey(chatId)) {
                percent = SettingManager.FILE_PROCESS.get(chatId);
            }
            final ProgressBar progressBar = (ProgressBar) listView
                    .findViewWithTag(chatId);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
            }
        } else if (entity.state == 1) {
            // For content types outside these four, resId stays null and the message is sent
            // without an attachment.
            Chat chat = entity.chat;
            String resId = null;
            if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                resId = chat.getChatDocument().getFile().getResId();
            } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                resId = chat.getChatPhoto().getPic().getResId();
            } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                resId = chat.getChatSound().getAudio().getResId();
            } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                resId = chat.getChatVideo().getVideo().getResId();
            }
            sendChat(chat, resId);
        } else if (entity.state == 2) {
            String chatId = entity.id;
            final ProgressBar progressBar = (ProgressBar) listView
                    .findViewWithTag(chatId);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // Maps the chat onto an XMPP Message. contentVersion comes from the version string. The file
    // id is attached only when non-empty. If the stored attributes are not valid JSON, the message
    // is sent without them.
    private void sendChat(final Chat chat, final String fileId) {
        Message message = new Message();
        message.setId(String.valueOf(chat.getId()));
        message.setFrom(chat.getMyId());
        message.setTo(chat.getChatterId());
        message.setFromName(this.userName);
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
            JSONObject attr = new JSONObject(chat.getAttributes());
            message.setAttributes(attr);
        } catch (JSONException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
        }
        XMPPManager.getInstance().sendMessage(message,
                new IQResponseHandler() {
                    private String info = "";

                    protected void onRecieveResponse(String _response) {
                        try {
                            JSONObject response = new JSONObject(_response);
                            // An empty reply is ignored, leaving the chat as it was.
                            if (response.length() == 0)
                                return;
                            String result = response.getString("result");
                            // Result "1" means delivered, and the server timestamp replaces the
                            // local one.
                            if (result.equals("1")) {
                                chat.setDeliverStatus(Chat.SENT);
                                // 更新timeStamp
                                if (response.getString("timeStamp") != null) {
                                    chat.setTimeStamp(Long.parseLong(response
                                            .getString("timeStamp")));
                                } else {
                                    chat.setTimeStamp(System.currentTimeMillis());
                                }
                            } else {
                                int code = response.getInt("code");
                                // Error codes map to statuses: the first group becomes SEND_FAIL
                                // and keeps the server reason for a toast, 20005 becomes refused,
                                // 20004 counts as sent, 20001 as not found, and any other code as
                                // SEND_FAIL. Each of them is stamped now.
                                if (code == 2003 || code == 2004 || code == 2005
                                        || code == 2006 || code == 30001
                                        || code == 30002 || code == 30003) {
                                    chat.setDeliverStatus(Chat.SEND_FAIL);
                                    chat.setTimeStamp(System.currentTimeMillis());
                                    info = response.getString("reason");
                                } else if (code == 20005) {
                                    chat.setDeliverStatus(Chat.FAIL_SENDING_REFUSED);
                                    chat.setTimeStamp(System.currentTimeMillis());
                                } else if (code == 20004) {
                                    chat.setDeliverStatus(Chat.SENT);
                                    chat.setTimeStamp(System.currentTimeMillis());
                                } else if (code == 20001) {
                                    chat.setDeliverStatus(Chat.FAIL_NOT_FOUND);
                                    chat.setTimeStamp(System.currentTimeMillis());
                                } else {
                                    chat.setDeliverStatus(Chat.SEND_FAIL);
                                    chat.setTimeStamp(System.currentTimeMillis());
                                }
                                String content;
                                // At most the first 20 characters of the content are logged with
                                // the raw reply.
                                if (chat.getContent().length() > 20) {
                                    content = chat.getContent().substring(0, 20);
                                } else
                                    content = chat.getContent();
                                SeuLogUtil.error(
                                        SeuUtil.SUDY_TAG, _response
                                                + "消息内容"
                                                + content);
                                // Failed chats get preMessageId "failed" before the row is stored.
                                chat.setPreMessageId("failed");
                            }
                            chatDao.createOrUpdate(chat);

                            if (result.equals("1")) {
                                String messageId;
                                if (response.getString("messageid") != null) {
                                    messageId = response.getString("messageid");
                                } else {
                                    messageId = "";
                                }
                                // The row's primary key changes from the temporary id to the
                                // server message id, unless the server returned "0".
                                if (messageId != null
                                        && !messageId.equals("0")) {
                                    chatDao.executeRaw("update t_m_chat set id=? where id=?", messageId, chat.getId() + "");
                                    // Local files named after the old id are renamed to the new id
                                    // before the chat's id changes: sound .mp3 and photo .jpg stay
                                    // in their folders, while a video is moved to the file folder
                                    // as <messageId>.mp4.
                                    if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                        ZipUtil.renameFile(SettingManager.DIALOG_VOICE_PATH
                                                + "/" + chat.getId() + ".mp3", SettingManager.DIALOG_VOICE_PATH
                                                + "/" + messageId + ".mp3");
                                    } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                        ZipUtil.renameFile(SettingManager.DIALOG_IMAGE_PATH
                                                + "/" + chat.getId() + ".jpg", SettingManager.DIALOG_IMAGE_PATH
                                                + "/" + messageId + ".jpg");
                                    } else if (chat.getContentType() != Chat.CONTENT_TYPE_IM_FILE && chat.getContentType() != Chat.CONTENT_TYPE_IM_NEWS
                                            && chat.getContentType() != Chat.CONTENT_TYPE_IM_POSITION) {
                                        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                            String path = chat.getChatVideo().getVideo().getPath();
                                            if (path != null && path.length() > 0 && new File(path).exists()) {
                                                ZipUtil.renameFile(path, SettingManager.DIALOG_FILE_PATH + "/" + messageId + ".mp4");
                                            }
                                        }
                                    }
                                    // The list entries are renamed too, so onSendChat can still
                                    // find them by id.
                                    for (Chat c : chatData) {
                                        if (c.getId().equals(chat.getId())) {
                                            c.setId(messageId);
                                        }
                                    }
                                    chat.setId(messageId);
                                }
                            }
                            ChatOperationUtil.updateThisConversation(mCtx, chat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }


                    // Reads the status left on the chat by the response handler and passes it to
                    // onSendChat, which updates the list row. Only a status from the first error
                    // group brings a toast with the server's reason.
                    @Override
                    protected void success(String response) {
                        if (info != null && info.length() > 0) {
                            toast(info);
                        }
                        if (chat.getDeliverStatus() == Chat.SEND_FAIL) {
                            onSendChat(chat, Chat.SEND_FAIL);
                        } else if (chat.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED) {
                            onSendChat(chat, Chat.FAIL_SENDING_REFUSED);
                        } else if (chat.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                            onSendChat(chat, Chat.FAIL_NOT_FOUND);
                        } else {
                            onSendChat(chat, Chat.SENT);
                        }
                    }

                    // A transport failure updates the conversation summary and marks the row
                    // SEND_FAIL in the list only; the stored row is not updated here.
                    @Override
                    protected void failure(int errCode, String errMsg) {
                        ChatOperationUtil.updateThisConversation(mCtx, chat);
                        onSendChat(chat, Chat.SEND_FAIL);
                    }
                });
    }

    // Only adds tracing calls around the platform start.
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.msg.dialog.DialogClusterChatFragment");
    }

    // Reports visibility changes to tracing before passing them on.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
