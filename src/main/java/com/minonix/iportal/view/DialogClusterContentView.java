/*
 * Builds the chat input bar: a text field that can switch to a hold-to-talk button, an emoji pager
 * and a "more" pager of actions such as photo, file and link. The listeners share the isEmotion,
 * isVoice, isMore and isClicking flags to decide which of these is shown. A panel opens only after
 * the soft keyboard is told to hide, through a Runnable posted 200 ms later. Group mode, set by
 * setIsGroup, adds @-mention picking and removes a mention whole when its tag is deleted. Callers
 * should set the send and voice listeners and the host activity or fragment before the user can
 * tap the bar.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.msg.cluster.MsgClusterMembersActivity;
import com.minonix.iportal.msg.dialog.DialogLinkActivity;
import com.minonix.iportal.msg.dialog.DialogClusterChatFragment;
import com.minonix.iportal.msg.file.MsgFileSelectActivity;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.ImageSelectionUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SmileyParser;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class DialogClusterContentView extends LinearLayout {
    private Context context;
    private SmileyParser parser;
    private SendListerner sendListener;
    private MoreListerner moreListener;
    private VoiceListener voiceListener;
    public ViewPager mPager;
    /**
     * Emoji grid data for the 100 smileys, each map holding a decoded "icon" bitmap and its index
     * as "textItem"; MyPageAdapter takes it in slices of 20.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private ImageView imEmotion;
    /**
     * True while the emoji pager is open or its opening Runnable is pending; it is flipped at the
     * end of the emoji click handler.
     */
    private boolean isEmotion = false;
    /**
     * True while the hold-to-talk button replaces the text field.
     */
    private boolean isVoice = false;
    /**
     * True while the "more" pager is open or pending, toggled like isEmotion.
     */
    private boolean isMore = false;
    private EditText dialogContent;
    private TextView dialogVoice;
    private ImageView voiceSend;
    private ImageView moreView;
    private CirclePageIndicator cpIndicator;
    private MyPageAdapter mAdapter;
    private List<View> viewPages;
    private SudyActivity activity;
    private SudyFragment fragment;
    private ViewPager moreViewPager;
    private CirclePageIndicator moreIndicator;
    /**
     * Whether releasing the voice button should send; it turns false once the finger drags far
     * enough upward.
     */
    private boolean needSend = true;
    /**
     * Touch coordinates for the voice button; only the Y pair decides cancel mode.
     */
    float oldX = 0, oldY = 0, newX = 0, newY = 0;
    /**
     * Blocks further emoji or "more" taps until the delayed panel Runnable, or the close branch,
     * clears it.
     */
    private boolean isClicking = false;
    /**
     * Turned on only by setIsGroup; it enables the "@" member picker and the removal of whole
     * mention tags.
     */
    private boolean isGroup = false;
    /**
     * Group box id, passed to the member picker.
     */
    private String boxId;

    /**
     * Delegates to the attribute constructor, which inflates and wires everything.
     */
    public DialogClusterContentView(Context context)
    {
        this(context, null);
        this.context = context;
    }

    /**
     * Collapses both the emoji and "more" pagers and restores both button icons; the soft keyboard
     * itself is not touched here.
     */
    public void hideInputSoft(){
        imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
        moreView.setImageResource(R.drawable.more_icon_dialog_msg);
        mPager.setVisibility(View.GONE);
        cpIndicator.setVisibility(View.GONE);
        moreViewPager.setVisibility(View.GONE);
        moreIndicator.setVisibility(View.GONE);
        isEmotion = false;
        isMore = false;
    }

    /**
     * Opens the keyboard over the text field, collapses the emoji pager and clears both the emoji
     * and "more" flags.
     */
    public void openInputSoft(){
        SoftInputUtil.openSoftInput(dialogContent);
        imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
        mPager.setVisibility(View.GONE);
        cpIndicator.setVisibility(View.GONE);
        isEmotion = false;
        isMore = false;
    }
    public DialogClusterContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // findViewById on this view finds them.
        View view = mInflater.inflate(R.layout.dialog_cluster_content_view, this, true);
        // initData must run before initView, because initView hands functionData to the "more"
        // pager adapter.
        initData();
        initView();
        imEmotion = (ImageView)view.findViewById(R.id.dialog_emotion_icon);
        dialogContent = (EditText)view.findViewById(R.id.dialog_content);
        dialogVoice = (TextView)view.findViewById(R.id.dialog_voice_btn);
        voiceSend = (ImageView)view.findViewById(R.id.dialog_voice_send);
        moreView=(ImageView)view.findViewById(R.id.dialog_more_icon);
        // 添加输入框监听
        dialogContent.setOnClickListener(v -> {
            // Tapping the field while a panel is open swaps that panel back to the keyboard and
            // resets its icon and flag.
            if (mPager.getVisibility() == VISIBLE) {
                SoftInputUtil.openSoftInput(dialogContent);
                imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                mPager.setVisibility(GONE);
                cpIndicator.setVisibility(GONE);
                isEmotion = false;
            }
            if (moreViewPager.getVisibility() == VISIBLE) {
                SoftInputUtil.openSoftInput(dialogContent);
                moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                moreViewPager.setVisibility(GONE);
                moreIndicator.setVisibility(GONE);
                isMore = false;
            }
        });
        // Runs the same panel-to-keyboard swap as the click listener, for focus that arrives
        // without a click.
        dialogContent.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus)
            {
                if (mPager.getVisibility() == VISIBLE) {
                    SoftInputUtil.openSoftInput(dialogContent);
                    imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                    mPager.setVisibility(GONE);
                    cpIndicator.setVisibility(GONE);
                    isEmotion = false;
                }
                if (moreViewPager.getVisibility() == VISIBLE) {
                    SoftInputUtil.openSoftInput(dialogContent);
                    moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                    moreViewPager.setVisibility(GONE);
                    moreIndicator.setVisibility(GONE);
                    isMore = false;
                }
            }

        });
        // 表情按钮监听
        imEmotion.setOnClickListener(v -> {
            // Ignores taps while a panel switch is still pending, so a quick second tap cannot
            // toggle the flags twice.
            if (isClicking) {
                return;
            }
            // Panels cannot change during voice recording.
            if(DialogClusterChatFragment.isRecording){
                return;
            }
            // Stays set until showEmotionPanel runs, or is cleared at once in the close branch
            // below.
            isClicking = true;
            if (!isEmotion) {//emotion点击
                // Leaving voice mode first brings back the text field, so the emoji panel has a
                // field to insert into.
                if(isVoice){//voice键盘
                    dialogVoice.setVisibility(GONE);
                    dialogContent.setVisibility(VISIBLE);
                    voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                    dialogContent.requestFocus();
                    isVoice = false;
                }
                SoftInputUtil.hideSoftInput(imEmotion);
                Handler handler = new Handler();
                // The panel is shown 200 ms after the hide-keyboard request, not at once.
                handler.postDelayed(showEmotionPanel, 200);

            } else {//emotion键盘
                // Closing the emoji panel gives focus back to the field and reopens the keyboard.
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);
                imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                mPager.setVisibility(GONE);
                cpIndicator.setVisibility(GONE);
                isClicking = false;
            }
            moreView.setImageResource(R.drawable.more_icon_dialog_msg);
            isMore = false;
            // Flipped after either branch, so on opening the flag is already true before the
            // delayed Runnable runs.
            isEmotion = !isEmotion;
        });
        dialogContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field turns the right button into send; an empty one turns it back
                // into the voice toggle, unless the NanWaiTeacher setting keeps it as send.
                if (dialogContent.getText() != null&&!dialogContent.getText().toString().equals("")) {
                    voiceSend.setImageResource(R.drawable.send_comment_detail);
                    voiceSend.setOnClickListener(_sendListener);
                }else {
                    if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                        voiceSend.setImageResource(R.drawable.send_comment_detail);
                        voiceSend.setOnClickListener(_sendListener);
                    }else {
                        voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                        voiceSend.setOnClickListener(_voiceListener);
                    }
                }
                // Mention handling below applies only in group mode.
                if (!isGroup) {
                    return;
                }
                // Only a single typed "@" (nothing replaced, one character inserted) hides the
                // keyboard and opens the member picker in group mode. Pasted text that contains "@" does not.
                if (before == 0 && count == 1
                        && s.subSequence(start, start + 1).toString().equals("@")) {
                    SoftInputUtil.hideSoftInput(imEmotion);
                    MsgClusterMembersActivity.startActivity(activity, fragment, 1, boxId);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (!isGroup) {
                    return;
                }
                // The range about to be replaced is [start, start+count); a deletion that covers a
                // whole "<at ...>" tag is widened to remove the visible "@name" too.
                int prefix = start + count;
                String sStr = s.subSequence(start, prefix).toString();
                if (sStr.startsWith("<at") && sStr.endsWith(">")) {
                    String nsStr = s.subSequence(0, start).toString();
                    // Searches backward from the tag for its "@" name; for "hi @Ann<at .../>" with
                    // the tag deleted at start 7, index is 3 and the text becomes "hi " plus
                    // whatever followed the tag.
                    int index = nsStr.lastIndexOf("@");
                    if (index != -1) {
                        nsStr = s.subSequence(0, index).toString();
                        String lsStr = s.subSequence(prefix, s.length()).toString();
                        nsStr += lsStr;
                        // The rebuilt text is re-run through the smiley parser, in group mode, so
                        // emoji and the remaining mentions are rendered again.
                        dialogContent.setText(parser.replace(nsStr, isGroup));
                        // The cursor goes to where the removed "@" was.
                        dialogContent.setSelection(index);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 更多按钮监听
        moreView.setOnClickListener(v -> {
            if(isClicking){
                return;
            }
            if(DialogClusterChatFragment.isRecording){
                return;
            }
            isClicking = true;
            // Opening mirrors the emoji button: hide the keyboard, then show the pager 200 ms
            // later through showMorePanel.
            if (!isMore) {
                SoftInputUtil.hideSoftInput(imEmotion);
                Handler handler = new Handler();
                handler.postDelayed(showMorePanel, 200);

            } else {
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);
                moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                moreViewPager.setVisibility(GONE);
                moreIndicator.setVisibility(GONE);
                isClicking = false;
            }
            // Whether it opens or closes the "more" pager, this also leaves voice mode and closes
            // the emoji panel.
            dialogVoice.setVisibility(GONE);
            dialogContent.setVisibility(VISIBLE);
            voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
            imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
            isEmotion = false;
            isVoice = false;
            // Toggled after both branches, in the same way as isEmotion.
            isMore = !isMore;
        });
        // 长按执行录音
        dialogVoice.setOnTouchListener(new OnTouchListener() {
            // Fires the 60-second recording limit; a new one is made on each press.
            Timer timer;
            // Set when the limit has already ended the recording, so the later release does not
            // end it a second time.
            boolean cancelled;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Each press starts a new recording with sending allowed and records the start
                    // point for the drag-to-cancel check.
                    cancelled = false;
                    needSend = true;
                    oldX = event.getX();
                    oldY = event.getY();
                    // The display text below is changed to the release-to-send prompt.
                    voiceListener.setDown(v, event);

                    dialogVoice.setText("松开发送");

                    // java.util.Timer runs its task on a background thread, so the time-limit work
                    // is handed to the main thread through AsyncUtil.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Ends the recording at the 60-second limit with the current needSend
                            // value, as if the finger were lifted.
                            AsyncUtil.runOnMainThread(() -> {
                                // A release handled before this main-thread task runs sets
                                // nothing, but timer.cancel keeps a task that has not started from
                                // running.
                                if(cancelled)
                                    return;
                                voiceListener.setUp(null, null, needSend);
                                dialogVoice.setText("按住说话");
                                // After the time limit, cancelled keeps the later ACTION_UP from
                                // calling setUp again and stops the move updates.
                                cancelled = true;
                            });
                        }
                    }, 60000);

                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Stops a pending time-limit task, so a release before 60 seconds ends the
                    // recording only once.
                    timer.cancel();
                    if(!cancelled) {
                        // ACTION_CANCEL always ends with needSend false, so a gesture taken away
                        // by the system never sends.
                        voiceListener.setUp(v, event, needSend && action == MotionEvent.ACTION_UP);
                        dialogVoice.setText("按住说话");
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // After the time limit, moves are still consumed but no longer reported.
                    if(cancelled)
                        return true;
                    newX = event.getX();
                    newY = event.getY();

                    // An upward drag of more than 150 px switches to cancel mode; a press at y=400
                    // moved to y=200 gives 200 > 150, so needSend becomes false, and moving back
                    // below that distance makes it true again.
                    if( oldY - newY >150){
                        dialogVoice.setText("松开手指，取消发送");
                        needSend = false;
                    }else{
                        dialogVoice.setText("松开发送");
                        needSend = true;
                    };

                    // The listener gets every move with the current send or cancel state.
                    voiceListener.setMove(v, event,needSend);
                }
                return true;
            }
        });
        parser = new SmileyParser(context);
        // With the NanWaiTeacher setting on, the "more" button is hidden and the right button
        // always sends, which the text watcher keeps as is.
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            moreView.setVisibility(GONE);
            voiceSend.setImageResource(R.drawable.send_comment_detail);
            voiceSend.setOnClickListener(_sendListener);
        }else {
            voiceSend.setOnClickListener(_voiceListener);
        }
    }
    /*
     * 添加表情布局
     */
    Runnable showEmotionPanel = new Runnable() {
        @Override
        public void run() {
            moreViewPager.setVisibility(GONE);
            moreIndicator.setVisibility(GONE);
            imEmotion.setImageResource(R.drawable.text_icon_dialog_msg);
            mPager.setVisibility(VISIBLE);
            cpIndicator.setVisibility(VISIBLE);
            // Clearing isClicking here lets the emoji and "more" buttons respond to taps again.
            isClicking = false;
        }
    };
    /*
     * 添加更多操作
     */
    Runnable showMorePanel = new Runnable() {
        @Override
        public void run() {
            mPager.setVisibility(GONE);
            cpIndicator.setVisibility(GONE);
            moreView.setImageResource(R.drawable.text_icon_dialog_msg);
            moreViewPager.setVisibility(VISIBLE);
            moreIndicator.setVisibility(VISIBLE);
            // Same release as showEmotionPanel, for the "more" buttons.
            isClicking = false;
        }
    };
    /**
     * Rebuilds both the emoji items and the "more" actions from scratch; setIsGroup calls it
     * again, and the "more" adapter sees the new entries through the shared functionData list.
     */
    private void initData(){
        items.clear();
        functionData.clear();
        // Loads drawables smiley_0 to smiley_99 by name from the package given by
        // SeuUtil.SUDY_TAG; the position of each matches the same index in the smiles string array
        // used on tap.
        for (int i = 0; i < 100; i++) {
            Map<String, Object> item = new HashMap<>();
            int r=this.getResources().getIdentifier("smiley_" + i,
                    "drawable", SeuUtil.SUDY_TAG);
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), r);
            item.put("icon", bitmap);
            item.put("textItem", String.valueOf(i));
            items.add(item);
        }
        MoreFunction pic = new MoreFunction();
        pic.setTitle("照片");
        pic.setListener(v -> {
            if (DialogClusterChatFragment.isRecording) {
                return;
            }
            // Picks the fragment as the host of the image picker when one is set, so the result
            // goes back to it; otherwise the activity is the host.
            if(fragment != null)
            {
                ImageSelectionUtil.create(fragment, null, 9, 1000);
            } else {
                ImageSelectionUtil.create(activity, null, 9, 1000);
            }
        });
        // The icon is kept as a numeric resource id in string form, which MoreGridAdapter parses
        // with Integer.parseInt.
        pic.setIconUrl("2131230936");
        functionData.add(pic);

        MoreFunction file = new MoreFunction();
        file.setTitle("文件");
        file.setListener(v -> {
            // The file picker always receives the activity; the fragment is passed when set, and
            // null otherwise.
            if (fragment != null) {
                MsgFileSelectActivity.startActivity(activity,
                        1, fragment);
            } else {
                MsgFileSelectActivity.startActivity(activity,
                        1, null);
            }
        });
        file.setIconUrl("2131230933");
        functionData.add(file);

        MoreFunction link = new MoreFunction();
        link.setTitle("链接");
        link.setListener(v -> {
            // The link screen's result goes to the fragment when one is set, otherwise to the
            // activity, using the same request code in both cases.
            if(fragment == null)
            {
                Intent intent = new Intent(activity, DialogLinkActivity.class);
                activity.startActivityForResult(intent, SettingManager.DialogLinkActivity_FORRESULT);
            }
            else {
                Intent intent = new Intent(activity, DialogLinkActivity.class);
                fragment.startActivityForResult(intent, SettingManager.DialogLinkActivity_FORRESULT);
            }
        });
        link.setIconUrl("2131230934");
        functionData.add(link);
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String isOpen = preferenceUtil.queryPersistSysString("videoIsOpen");
        // The video entry is added only when the stored "videoIsOpen" preference is exactly "1"; a
        // missing value leaves it out.
        if (isOpen != null && isOpen.equals("1"))
        {
            //视频
            MoreFunction video = new MoreFunction();
            video.setTitle("视频");
            video.setListener(v -> {

            });
            video.setIconUrl("2131230934");
            functionData.add(video);
        }
        if (!isGroup) {
        }
    }
    /**
     * Sets up both pagers; it needs the inflated layout and the functionData filled in by
     * initData.
     */
    private void initView(){
        viewPages = new ArrayList<>();
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Five placeholder pages fix the emoji pager's count at 5, matching 100 smileys in pages
        // of 20; the pages actually shown are built in instantiateItem.
        for (int i = 0 ; i < 5 ; i++)
        {
            viewPages.add(mInflater.inflate(R.layout.item_view_pager_app, null));
        }
        mAdapter = new MyPageAdapter(viewPages);
        mPager = (ViewPager)findViewById(R.id.dialog_imageview_pager_apps);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        cpIndicator = (CirclePageIndicator) findViewById(R.id.dialog_imageview_indicator_apps);
        cpIndicator.setViewPager(mPager);
        moreViewPager = (ViewPager) this.findViewById(R.id.dialog_view_pager_more);
        // The adapter keeps the functionData list itself, not a copy of it.
        moreViewPager.setAdapter(new MorePageAdapter(getContext(), functionData));
        moreIndicator = (CirclePageIndicator) findViewById(R.id.dialog_indicator_more);
        moreIndicator.setViewPager(moreViewPager);
    }

    /**
     * 设置按钮点击事件
     */
    public void setSendListerner(SendListerner send) {
        this.sendListener = send;
    }
    public void setMoreListerner(MoreListerner more) {
        this.moreListener = more;
    }
    /**
     * Receives the raw field text when the send button is tapped.
     */
    public interface SendListerner {
        public void sendClick(String content);
    }
    public interface MoreListerner {
        public void moreClick();
    }
    /**
     * Send handler for the right button, active whenever the text watcher or the NanWaiTeacher
     * setting selects it.
     */
    View.OnClickListener _sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Text longer than 500 characters after trimming is refused with a toast and stays in
            // the field.
            if(dialogContent.getText().toString().trim().length()>500){
                ToastUtil.show("输入的长度超过最大长度");
                return;
            }
            // The untrimmed text is sent; a null sendListener is not checked, so it must be set
            // first.
            sendListener.sendClick(dialogContent.getText().toString());
            // Clearing the field fires the text watcher, which swaps the button back to the voice
            // toggle unless NanWaiTeacher keeps it as send.
            dialogContent.setText("");
        }
    };
    /**
     * Switches between the text field and the hold-to-talk button, and closes the "more" pager in
     * both directions.
     */
    View.OnClickListener _voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(DialogClusterChatFragment.isRecording){
                return;
            }
            // Returning to text mode refocuses the field and reopens the keyboard.
            if (isVoice) {
                dialogVoice.setVisibility(GONE);
                dialogContent.setVisibility(VISIBLE);
                voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);
            } else {
                // Entering voice mode closes an open emoji panel and hides the keyboard, because
                // the field is about to be hidden.
                if (isEmotion) {
                    imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                    mPager.setVisibility(View.GONE);
                    cpIndicator.setVisibility(View.GONE);
                }
                SoftInputUtil.hideSoftInput(imEmotion);
                dialogVoice.setVisibility(VISIBLE);
                dialogContent.setVisibility(GONE);
                voiceSend.setImageResource(R.drawable.text_icon_dialog_msg);
            }

            moreViewPager.setVisibility(GONE);
            moreIndicator.setVisibility(GONE);
            moreView.setImageResource(R.drawable.more_icon_dialog_msg);
            isEmotion = false;
            isMore = false;
            isVoice = !isVoice;
        }
    };
    public void setVoiceListener(VoiceListener voice){
        this.voiceListener = voice;
    }
    /**
     * Callbacks for the hold-to-talk gesture: setDown on press, setMove on each drag with the
     * current send state, and setUp once per recording, with null view and event when the
     * 60-second limit ends it.
     */
    public interface VoiceListener {
        public void setDown(View v, MotionEvent event);
        public void setMove(View v, MotionEvent event, boolean needSend);
        public void setUp(View v, MotionEvent event, boolean needSend);
    }
    public EditText getEditText(){
        return this.dialogContent;
    }
    public void setActivity(SudyActivity activity) {
        this.activity = activity;
    }
    public void setFragment(SudyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 表情翻页事件
     *
     */
    private class MyPageAdapter extends PagerAdapter {

        /**
         * Used only for getCount; each grid page is built fresh in instantiateItem.
         */
        private List<View> mListViews;

        public MyPageAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(View arg0, final int arg1) {
            List<Map<String, Object>> items_temp = new ArrayList<Map<String, Object>>();

            // Page n shows items n*20 to n*20+19, so page 2 holds smileys 40 to 59; the index
            // check guards a page that runs past the end of the list.
            for (int i = arg1 * 20; i < arg1 * 20 + 20; i++) {
                if (i < items.size()) {
                    items_temp.add(items.get(i));
                }
            }
            Map<String, Object> item = new HashMap<String, Object>();
            int r=DialogClusterContentView.this.getResources().getIdentifier("del_btn_nor",
                    "drawable", SeuUtil.SUDY_TAG);
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), r);
            item.put("icon", bitmap);
            item.put("textItem", "Delete");
            // The delete key is always appended as the 21st cell, at grid position 20.
            items_temp.add(item);
            // Only the GridView is kept from the inflated page layout, and it becomes the page
            // view added to the pager.
            GridView bodyGrid = (GridView) mInflater.inflate(R.layout.item_view_pager_app, null).findViewById(R.id.article_create_emotion);

            SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), items_temp,
                    R.layout.item_app_emotion,
                    new String[] { "icon" }, new int[] { R.id.item_app_emotion_image });
            simpleAdapter.setViewBinder((view, data, textRepresentation) -> {
                if (view instanceof ImageView) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                }
                return true;
            });
            bodyGrid.setAdapter(simpleAdapter);
            bodyGrid.setOnItemClickListener((parent, view, position, id) -> {
                // Maps a cell back to its global smiley index; on page 2, position 5 gives 45.
                int curr = arg1 * 20 + position;
                if (position != 20) {// 添加表情
                    // 获取arrays.xml下的表情数组
                    int num = dialogContent.getSelectionStart();
                    // The code for the tapped smiley is taken from the smiles array at the same
                    // index as its drawable.
                    String[] faces = getResources().getStringArray(R.array.smiles);
                    // The code is inserted at the cursor, the whole text is re-parsed so the
                    // images render, and the cursor moves past the inserted code.
                    String orgin = faces[curr];
                    dialogContent.getText().insert(num, orgin);
                    dialogContent.setText(parser.replace(dialogContent.getText()
                            .toString(), isGroup));
                    dialogContent
                            .setSelection(num + orgin.length());
                } else {// 删除表情
                    // Delete removes the character before the cursor, or a whole smiley code when
                    // the text left of the cursor ends with one.
                    int index = dialogContent.getSelectionStart();
                    String str = dialogContent.getText().toString();
                    if (str != null && str.length() > 0) {
                        String left = str.substring(0, index);
                        if (left != null && left.length() > 0) {
                            String right = str.substring(index, str.length());
                            String[] faces = getResources().getStringArray(R.array.smiles);
                            // Defaults to one character; any code that the left part ends with
                            // replaces it, and the last match in the array wins.
                            int bk = 1;
                            for (String t : faces) {
                                if (left.endsWith(t)) {
                                    bk = t.length();
                                }
                            }
                            // Cuts bk characters before the cursor and joins the rest back on; for
                            // a 7-character code before the cursor, 7 characters go and the cursor
                            // moves back by 7.
                            left = left.substring(0, left.length() - bk);
                            left += right;
                            dialogContent.setText(parser.replace(left, isGroup));
                            dialogContent.setSelection(index
                                    - bk);
                        }
                    }
                }
            });
            ((ViewPager) arg0).addView(bodyGrid, 0);
            return bodyGrid;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
    /**
     * The "more" actions in display order; MorePageAdapter shows them 8 to a page.
     */
    private List<MoreFunction> functionData = new ArrayList<>();
    /**
     * One "more" panel entry: a title, an icon resource id written as a decimal string, and the
     * click action.
     */
    class MoreFunction {
        private String title;
        private String iconUrl;
        private View.OnClickListener listener;
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getIconUrl() {
            return iconUrl;
        }
        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
        public View.OnClickListener getListener() {
            return listener;
        }
        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }
    class MorePageAdapter extends PagerAdapter {

        /**
         * Reads the shared functionData list on every page build, so entries added later appear
         * once the pages are built again.
         */
        private Context ctx;
        private List<MoreFunction> functions;
        private LayoutInflater inflater;
        public MorePageAdapter(Context ctx, List<MoreFunction> functions) {
            this.ctx = ctx;
            this.functions = functions;
            this.inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int size = this.functions.size();
            // Rounds up to whole pages of 8: 3 entries give 1 page, 9 give 2, and an empty list
            // gives one empty page because (-1)/8 truncates to 0.
            return (size - 1) / 8 + 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View)arg1;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            List<MoreFunction> si = new ArrayList<MoreFunction>();
            // Page n takes entries n*8 up to n*8+7, stopping at the end of the list.
            for (int i = position * 8; i < (position + 1) * 8 && i < this.functions.size(); i++) {
                si.add(functions.get(i));
            }
            View view = inflater.inflate(R.layout.item_view_pager_more_func, null);
            GridView gv = view.findViewById(R.id.item_more_func_gridview);
            gv.setAdapter(new MoreGridAdapter(this.ctx, si));
            ((ViewPager) container).addView(view);
            return view;
        }
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

    }
    /**
     * Grid cells for a single "more" page, each built from one MoreFunction.
     */
    class MoreGridAdapter extends BaseAdapter {
        private List<MoreFunction> functions;
        private LayoutInflater inflater;
        public MoreGridAdapter(Context ctx, List<MoreFunction> si) {
            this.functions = si;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return this.functions.size();
        }

        @Override
        public Object getItem(int position) {
            return this.functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MoreFunction mf = this.functions.get(position);
            MoreHolder mh;
            // Standard view-holder reuse: a new cell stores its icon and title views in its tag,
            // and a recycled cell reads them back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_more_func, null, false);
                mh = new MoreHolder();
                convertView.setTag(mh);
                mh.iconView = convertView.findViewById(R.id.item_icon_more);
                mh.titleView = convertView.findViewById(R.id.item_title_more);
            } else {
                mh = (MoreHolder) convertView.getTag();
            }
            mh.titleView.setText(mf.getTitle());
            // The whole cell is the click target for the entry's action.
            convertView.setOnClickListener(mf.getListener());
            // The icon string must be numeric or Integer.parseInt throws NumberFormatException.
            int r= Integer.parseInt(mf.getIconUrl());
            mh.iconView.setImageResource(r);
            convertView.setTag(mh);
            return convertView;
        }

        class MoreHolder {
            ImageView iconView;
            TextView titleView;
        }
    }
    /**
     * Turns on group mode for the given box and rebuilds the panel data; there is no call to turn
     * group mode off again.
     */
    public void setIsGroup(String boxId) {
        this.isGroup = true;
        this.boxId = boxId;
        initData();
        this.requestLayout();
    }
    public void atOther(ArrayList<ClusterMember> list) {
        if (list == null) {
            return;
        }
        // Only the first member replaces the "@" that was typed to open the picker; later members
        // are inserted at the cursor.
        boolean add0 = true;
        for (ClusterMember member : list) {
            int first = dialogContent.getSelectionStart();
            String name = "@" + member.getUserName();
            String uid = "<at uid=\"" + member.getUserId()
                    + "\"" + " uxid=\"" + member.getUxId()
                    + "\"" + " name=\"" + member.getUserName()
                    + "\"/>";
            // Replaces the single character before the cursor, the typed "@", with the mention
            // text.
            if (add0) {
                dialogContent.getText().replace(first - 1,
                        first, name + uid);
            } else {
                dialogContent.getText().insert(first,
                        name + uid);
            }
            dialogContent.setText(parser.replace(dialogContent
                    .getText().toString(), isGroup));
            // One character was replaced, so the cursor ends one short of first plus the added
            // length: with the cursor at 4 after "hi @" and "@Ann" plus a tag of length L, it
            // lands at 3 + 4 + L.
            if (add0) {
                dialogContent
                        .setSelection(first + name.length()
                                + uid.length() - 1);
            } else {
                dialogContent.setSelection(first + name.length()
                        + uid.length());
            }
            add0 = false;
        }
    }
    /**
     * Returns the field's full text as a plain string.
     */
    public String getContent() {
        return dialogContent.getText().toString();
    }
    public void setContent(String content) {
        // Null or empty content is ignored, so this method cannot clear the field; non-empty text
        // puts the cursor at its end.
        if (!TextUtils.isEmpty(content))
        {
            dialogContent.setText(content);
            dialogContent.setSelection(content.length());
        }
    }

}
