/*
 * Hosts a person chat by reusing the group chat fragment. PersonChatFragment lets the base build
 * its view, then puts DialogPersonAdapter on the list and routes the activity's own input bar to
 * the base's send and voice listeners. The activity writes its target into
 * DialogClusterChatFragment's static fields before the fragment is added and again on every
 * resume. It saves the input bar's text as a draft when paused. The fragment is looked up first,
 * so a restored one is reused rather than added a second time.
 */
package com.minonix.iportal.msg.dialog;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.DialogContentView;

import java.io.File;

/**
 * One-to-one chat with targetId: a person ("u:&lt;id&gt;") or a message box that is no group
 * ("b:&lt;id&gt;", e.g. app messages). History, sending (text, photo, voice, file, location, link over
 * XMPP with the server's reply), uploads, resends and receiving are the chat code of
 * DialogClusterChatFragment, hosted here for targetId; its rows are drawn by DialogPersonAdapter and
 * typed in view.DialogContentView, whose input goes to the fragment's handlers.
 * <p>
 * Extras: targetId, targetName, refChat / isNative (read by the fragment: a chat to forward).
 */
public class DialogPersonActivity extends SudyActivity {

    /** A recording is running; the input bar ignores its other buttons meanwhile. */
    public static boolean isRecording = false;

    private String targetId;
    private String targetName;
    /**
     * The activity's own input bar. The fragment's bar is hidden, and this one forwards to the
     * fragment's handlers.
     */
    private DialogContentView emotionView;
    private PersonChatFragment chatFragment;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        // Without a target (one's own card) or without a user there is nobody to talk to.
        if (targetId == null || SeuMobileUtil.getCurrentUser() == null) {
            finish();
            return;
        }
        setTitleBack(true, 0);
        setTitleName(targetName == null ? "" : targetName);
        emotionView = (DialogContentView) findViewById(R.id.dialog_person_content_layout);
        emotionView.setActivity(this);
        // Puts back the draft that onPause saved for this target.
        emotionView.setContent(SeuMobileUtil.queryLastContent(this, targetId));
        // Message boxes only send; as for the group chat, these settings switch sending off.
        if (targetId.startsWith("b:") || Urls.TargetType == ConfigConstant.ClientType_shtvu || Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
            emotionView.setVisibility(View.GONE);
        }
        // After a restore, the fragment is already in the container and is found here; otherwise
        // this is null and a new one is added below.
        chatFragment = (PersonChatFragment) getSupportFragmentManager().findFragmentById(R.id.dialog_person_chat);
        // The target is written before the fragment is added, because the new fragment is given no
        // arguments of its own.
        takeTarget();
        if (chatFragment == null) {
            chatFragment = new PersonChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.dialog_person_chat, chatFragment).commit();
        }
    }

    /** The chat fragment's target is shared by all its instances: this chat takes it when in front. */
    private void takeTarget() {
        DialogClusterChatFragment.targetId = targetId;
        DialogClusterChatFragment.targetName = targetName;
    }

    @Override
    protected void onResume() {
        takeTarget();
        super.onResume();
    }

    /** The unsent text of the input bar is kept as the draft of this chat. */
    @Override
    protected void onPause() {
        // An early finish in onCreate skips onPause, so emotionView is always set when this runs.
        SeuMobileUtil.saveLastMsg(this, targetId, emotionView.getContent());
        super.onPause();
    }

    /** For UploadSpaceListener: the fragment uploads the chat's file. */
    final void uploadToServer(Chat chat, File file) {
        // chatFragment is set from onCreate on, either found after a restore or newly added.
        chatFragment.uploadToServer(chat, file);
    }

    /** The chat fragment with the person rows and the person input bar of the hosting screen. */
    public static class PersonChatFragment extends DialogClusterChatFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The base builds the whole chat view and its data; this override only swaps the
            // adapter and the input bar.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // A null view from the base is passed on with none of the wiring below.
            if (view == null) {
                return null;
            }
            DialogPersonActivity host = (DialogPersonActivity) getActivity();
            ListView listView = (ListView) view.findViewById(R.id.dialogListView);
            // Given the base's chatData and map, the lists the base fills, so both adapters show
            // the same messages.
            DialogPersonAdapter adapter = new DialogPersonAdapter(host, chatData, map, (ViewGroup) view.findViewById(R.id.rootcon));
            adapter.setChatPhotos(photoChatList);
            // The fragment refreshes its own (group) adapter; the person rows follow it.
            listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
            // Setting the person adapter replaces the base adapter on the list; the base adapter
            // still receives its notifications and relays them through the observer above.
            listView.setAdapter(adapter);
            // The fragment's own input bar is hidden; the host's bar takes its place.
            emotionView.setVisibility(View.GONE);
            host.emotionView.setFragment(this);
            // Text typed in the host bar takes the same send path as in the group chat.
            host.emotionView.setSendListerner(content -> sendListener.sendClick(content));
            host.emotionView.setVoiceListener(new DialogContentView.VoiceListener() {
                @Override
                public void setDown(View v, MotionEvent event) {
                    voiceListener.setDown(v, event);
                    // The base's recording flag is copied after it handles the press, so the
                    // host's static flag follows it.
                    DialogPersonActivity.isRecording = DialogClusterChatFragment.isRecording;
                }

                @Override
                public void setMove(View v, MotionEvent event, boolean needSend) {
                    voiceListener.setMove(v, event, needSend);
                }

                @Override
                public void setUp(View v, MotionEvent event, boolean needSend) {
                    voiceListener.setUp(v, event, needSend);
                    // Cleared on release whatever the base did with the recording.
                    DialogPersonActivity.isRecording = false;
                }
            });
            return view;
        }
    }
}
