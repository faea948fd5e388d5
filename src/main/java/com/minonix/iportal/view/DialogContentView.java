/*
 * Builds the chat input bar: a text field, a hold-to-talk voice button, an emoji panel and a paged
 * panel of extra actions, and switches between them. The constructor inflates the layout, fills
 * the emoji and action lists (initData), wires both pagers (initView), then attaches the
 * listeners. The flags isEmotion, isVoice and isMore track which mode is active, and isClicking
 * blocks repeat taps while a panel is waiting to open. The host supplies the send and voice
 * callbacks and an activity or fragment through setters. In group chats the host calls setIsGroup
 * and atOther to insert mention tags, which the text watcher then deletes as one unit.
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

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.msg.dialog.DialogLinkActivity;
import com.minonix.iportal.msg.dialog.DialogMapActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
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
@NBSInstrumented
public class DialogContentView extends LinearLayout {

    private Context context;
    private LayoutInflater mInflater;
    private SmileyParser parser;
    /**
     * Emoji grid data: one map per smiley, with a decoded Bitmap under "icon" and its index as
     * text under "textItem"; initData fills it with 100 entries and MyPageAdapter shows them 20
     * per page.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private SendListerner sendListener;
    private MoreListerner moreListener;
    private VoiceListener voiceListener;
    /**
     * Which bottom mode is active: the emoji panel, the voice button or the actions panel; each
     * toggle handler resets the other two flags when it flips its own.
     */
    private boolean isEmotion = false;
    private boolean isVoice = false;
    private boolean isMore = false;
    /**
     * Whether releasing the voice button should send the recording; it is cleared when the finger
     * slides far enough up.
     */
    private boolean needSend = true;
    /**
     * Touch coordinates of the voice gesture in the button's own coordinates: the down point and
     * the latest move point.
     */
    float oldX = 0, oldY = 0, newX=0, newY=0;
    private EditText dialogContent;
    private ImageView imEmotion;
    private ImageView moreView;
    private TextView dialogVoice;
    private ImageView voiceSend;
    public ViewPager mPager;
    private CirclePageIndicator cpIndicator;
    private ViewPager moreViewPager;
    private CirclePageIndicator moreIndicator;
    private SudyActivity activity;
    private SudyFragment fragment;
    /**
     * Set while a panel toggle is in progress, so a second tap on the emoji or more icon is
     * ignored until the delayed panel runnable, or the close branch, clears it.
     */
    private boolean isClicking = false;
    /**
     * Group mode turns on mention handling in the text watcher, adds the notice action and is
     * passed to the smiley parser whenever text is re-rendered.
     */
    private boolean isGroup = false;
    private String boxId;


    /**
     * Chains to the two-argument constructor, so the full setup below runs with no attributes.
     */
    public DialogContentView(Context context) {
        this(context, null);
        this.context = context;
    }

    public DialogContentView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate布局
        View diaView = mInflater.inflate(R.layout.dialog_content_view, this, true);
        // initData fills the lists that initView's adapters read, and initView finds the pagers
        // with findViewById, which works only after the inflate above has attached the layout to
        // this view.
        initData();
        initView();
        // The input widgets are looked up after initView, and every listener below uses mPager,
        // cpIndicator, moreViewPager and moreIndicator, which initView sets.
        imEmotion = (ImageView) diaView.findViewById(R.id.dialog_emotion_icon);
        dialogContent = (EditText) diaView.findViewById(R.id.dialog_content);
        dialogVoice = ((TextView) diaView.findViewById(R.id.dialog_voice_btn));
        voiceSend = ((ImageView) diaView.findViewById(R.id.dialog_voice_send));
        moreView = ((ImageView) diaView.findViewById(R.id.dialog_more_icon));

        // Tapping the text field while either panel is open switches back to the keyboard: it
        // opens the soft input, hides that panel and its indicator, restores the panel's icon and
        // clears its flag; isClicking is left untouched.
        dialogContent.setOnClickListener(v -> {
            if (mPager.getVisibility() == View.VISIBLE) {
                //隐藏表情
                SoftInputUtil.openSoftInput(dialogContent);
                imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                mPager.setVisibility(View.GONE);
                cpIndicator.setVisibility(View.GONE);
                isEmotion = false;
            }
            if (moreViewPager.getVisibility() == View.VISIBLE) {
                SoftInputUtil.openSoftInput(dialogContent);
                moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                moreViewPager.setVisibility(View.GONE);
                moreIndicator.setVisibility(View.GONE);
                isMore = false;
            }
        });

        // Does the same switch back as the click listener when focus arrives by other means;
        // losing focus does nothing.
        dialogContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (mPager.getVisibility() == View.VISIBLE) {
                    //隐藏表情
                    SoftInputUtil.openSoftInput(dialogContent);
                    imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                    mPager.setVisibility(View.GONE);
                    cpIndicator.setVisibility(View.GONE);
                    isEmotion = false;
                }
                if (moreViewPager.getVisibility() == View.VISIBLE) {
                    SoftInputUtil.openSoftInput(dialogContent);
                    moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                    moreViewPager.setVisibility(View.GONE);
                    moreIndicator.setVisibility(View.GONE);
                    isMore = false;
                }
            }
        });

        // Toggles the emoji panel. The tap is ignored while an earlier toggle is pending or while
        // a voice recording runs (DialogPersonActivity.isRecording); in the recording case
        // isClicking is reset so later taps still work.
        imEmotion.setOnClickListener(v -> {
            if (isClicking) {
                return;
            }
            isClicking = true;
            if (DialogPersonActivity.isRecording) {
                isClicking = false;
                return;
            }
            // Opening: leaves voice mode first so the text field is visible, hides the keyboard,
            // and lets showEmotionPanel show the grid and clear isClicking.
            if (!isEmotion) {
                if (isVoice) {
                    dialogVoice.setVisibility(View.GONE);
                    dialogContent.setVisibility(View.VISIBLE);
                    voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                    dialogContent.requestFocus();
                    isVoice = false;
                }
                SoftInputUtil.hideSoftInput(imEmotion);
                //打开表情，先等关闭键盘
                new Handler().postDelayed(showEmotionPanel, 200);
            } else {
                // Closing: gives the text field its focus and keyboard back and clears isClicking
                // at once, because no delayed runnable follows.
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);
                imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                mPager.setVisibility(View.GONE);
                cpIndicator.setVisibility(View.GONE);
                isClicking = false;
            }
            // Either way the actions panel counts as closed and isEmotion flips; when the emoji
            // panel opens, showEmotionPanel is what hides the actions pager.
            moreView.setImageResource(R.drawable.more_icon_dialog_msg);
            isMore = false;
            isEmotion = !isEmotion;
        });

        // Keeps the send/voice button in step with the text and, in group mode, treats mention
        // tags as single units.
        dialogContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit is applied: s still holds the old text, and the count
                // characters from start are the ones about to be replaced.
                if (!isGroup) {
                    return;
                }
                int end = start + count;
                String curStr = s.subSequence(start, end).toString();
                // When exactly a whole tag like <at .../> is about to be replaced, the text is
                // rebuilt without the span from the nearest @ before it to the tag's end, so the
                // visible @name and its hidden tag go together. Example: in "hi @Ann<at .../>" the
                // @ is at 3, so "hi " is kept and the cursor goes to 3.
                if (curStr.startsWith("<at") && curStr.endsWith(">")) {
                    String front = s.subSequence(0, start).toString();
                    int atIndex = front.lastIndexOf("@");
                    if (atIndex != -1) {
                        String fr = s.subSequence(0, atIndex).toString();
                        String bk = s.subSequence(end, s.length()).toString();
                        String curCon = fr + bk;
                        // parser.replace turns the plain string back into styled text; setText
                        // moves the cursor, so the cursor is put back where the @ was.
                        dialogContent.setText(parser.replace(curCon, isGroup));
                        dialogContent.setSelection(atIndex);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the send icon and wires the button to _sendListener. Empty
                // text turns the button back into the voice toggle, unless the NanWaiTeacher flag
                // is on, in which case it stays a send button.
                if (dialogContent.getText() != null && !dialogContent.getText().toString().equals("")) {
                    voiceSend.setImageResource(R.drawable.send_comment_detail);
                    voiceSend.setOnClickListener(_sendListener);
                } else {
                    if (Urls.NanWaiTeacher==ConfigConstant.NanWaiTeacher_Yes) {
                        voiceSend.setImageResource(R.drawable.send_comment_detail);
                        voiceSend.setOnClickListener(_sendListener);
                    } else {
                        voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                        voiceSend.setOnClickListener(_voiceListener);
                    }
                }
                if (!isGroup) {
                    return;
                }
                // In group mode, a single typed @ (one character added, none replaced) hides the
                // keyboard; the first member atOther inserts replaces the character just before
                // the cursor, which is this @.
                if (before == 0 && count == 1) {
                    String curStr = s.subSequence(start, start + 1).toString();
                    if (curStr.equals("@")) {
                        SoftInputUtil.hideSoftInput(imEmotion);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Toggles the actions panel with the same isClicking and recording guards as the emoji
        // icon; opening hides the keyboard and hands off to showMorePanel.
        moreView.setOnClickListener(v -> {
            if (isClicking) {
                return;
            }
            isClicking = true;
            if (DialogPersonActivity.isRecording) {
                isClicking = false;
                return;
            }
            if (!isMore) {
                SoftInputUtil.hideSoftInput(imEmotion);
                //打开更多功能，先等关闭键盘
                new Handler().postDelayed(showMorePanel, 200);
            } else {
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);
                moreView.setImageResource(R.drawable.more_icon_dialog_msg);
                moreViewPager.setVisibility(View.GONE);
                moreIndicator.setVisibility(View.GONE);
                isClicking = false;
            }
            // Whichever way it toggles, voice and emoji modes end: the text field is shown, the
            // button and emoji icons are reset, and isMore flips.
            dialogVoice.setVisibility(View.GONE);
            dialogContent.setVisibility(View.VISIBLE);
            voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
            imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
            isEmotion = false;
            isVoice = false;
            isMore = !isMore;
        });
        // Hold-to-talk gesture. timer and cancelled belong to this one listener and are reused
        // across gestures, with cancelled reset on each press. voiceListener is called without a
        // null check, so it must be set before the first touch.
        dialogVoice.setOnTouchListener(new OnTouchListener() {
            Timer timer;
            boolean cancelled = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new press starts out sendable and records the down point that MOVE
                        // compares against; the label changes to "release to send".
                        cancelled = false;
                        needSend = true;
                        oldX = event.getX();
                        oldY = event.getY();
                        voiceListener.setDown(v, event);
                        dialogVoice.setText("松开发送");
                        // Caps a recording at 60 seconds: if the finger is still down by then, the
                        // timeout finishes the recording with the current needSend value and a
                        // null view and event.
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The timer thread cannot touch views, so the finish is
                                        // posted to the main thread; it is skipped there if
                                        // ACTION_CANCEL has already ended the gesture.
                                        AsyncUtil.runOnMainThread(() -> {
                                             if (cancelled) {
                                                 return;
                                             }
                                             voiceListener.setUp(null, null, needSend);
                                             dialogVoice.setText("按住说话");
                                             // After the timeout stop, later MOVE and UP events of
                                             // the same gesture call no setUp, so setUp is never
                                             // called twice.
                                             cancelled = true;
                                        });
                                    }
                                }, 60_000);
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // After the 60-second timeout the gesture is over, so later moves are
                        // consumed without reaching the listener.
                        if (cancelled) {
                            return true;
                        }
                        newX = event.getX();
                        newY = event.getY();
                        // Only vertical travel counts. Sliding more than 150 px above the press
                        // point marks the recording for discard: a press at y=400 moved to y=230
                        // gives 170 > 150, so needSend becomes false and the label reads "release
                        // to cancel". Moving back below that line makes it sendable again.
                        if (oldY - newY > 150) {
                            dialogVoice.setText("松开手指，取消发送");
                            needSend = false;

                        } else {
                            dialogVoice.setText("松开发送");
                            needSend = true;
                        }
                        voiceListener.setMove(v, event, needSend);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // UP stops the pending timeout; setUp is skipped when the timeout has
                        // already finished the recording.
                        timer.cancel();
                        if (!cancelled) {
                            voiceListener.setUp(v, event, needSend);
                            dialogVoice.setText("按住说话");
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // The gesture was taken away, so the recording is stopped without sending.
                        timer.cancel();
                        if (!cancelled) {
                            cancelled = true;
                            needSend = false;
                            voiceListener.setUp(v, event, false);
                            dialogVoice.setText("按住说话");
                        }
                        break;
                    }
                }
                // Consumes every event, so the press, the moves and the release all reach this
                // listener.
                return true;
            }
        });

        parser = new SmileyParser(context);

        // With the NanWaiTeacher flag on, the actions icon is hidden and the right-hand button
        // starts as a send button; otherwise it starts as the voice toggle.
        if (Urls.NanWaiTeacher==ConfigConstant.NanWaiTeacher_Yes) {
            moreView.setVisibility(View.GONE);
            voiceSend.setImageResource(R.drawable.send_comment_detail);
            voiceSend.setOnClickListener(_sendListener);
        } else {
            voiceSend.setOnClickListener(_voiceListener);
        }
    }

    /**
     * Closes both panels and resets their icons and flags; the soft keyboard is left as it is.
     */
    public void hideInputSoft() {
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
     * Opens the keyboard on the text field, hides the emoji panel and resets its icon, and clears
     * both panel flags.
     */
    public void openInputSoft() {
        SoftInputUtil.openSoftInput(dialogContent);
        imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
        mPager.setVisibility(View.GONE);
        cpIndicator.setVisibility(View.GONE);
        isEmotion = false;
        isMore = false;
    }

    /**
     * Runs 200 ms after the emoji tap: it hides the actions panel, switches the emoji icon to the
     * text icon so a second tap leads back, shows the emoji pager and ends the isClicking guard.
     */
    Runnable showEmotionPanel = () -> {
        moreViewPager.setVisibility(View.GONE);
        moreIndicator.setVisibility(View.GONE);
        imEmotion.setImageResource(R.drawable.text_icon_dialog_msg);
        mPager.setVisibility(View.VISIBLE);
        cpIndicator.setVisibility(View.VISIBLE);
        isClicking = false;
    };

    /**
     * Mirror of showEmotionPanel for the actions panel.
     */
    Runnable showMorePanel = () -> {
        mPager.setVisibility(View.GONE);
        cpIndicator.setVisibility(View.GONE);
        moreView.setImageResource(R.drawable.text_icon_dialog_msg);
        moreViewPager.setVisibility(View.VISIBLE);
        moreIndicator.setVisibility(View.VISIBLE);
        isClicking = false;

    };

    /**
     * Rebuilds both data lists in place. It runs from the constructor and again from setIsGroup,
     * so clear() prevents duplicate entries, and adapters holding these list references see the
     * new contents.
     */
    private void initData() {
        items.clear();
        functionData.clear();
        // Loads the drawables named smiley_0 to smiley_99 by name from the SeuUtil.SUDY_TAG
        // package and decodes each into a Bitmap; an entry's position in items is the index the
        // grid click uses into R.array.smiles.
        for (int i = 0; i < 100; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            int resource = getResources().getIdentifier("smiley_" + i, "drawable", SeuUtil.SUDY_TAG);
            map.put("icon", NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resource));
            map.put("textItem", String.valueOf(i));
            items.add(map);
        }

        // Actions are added in display order: photo and file first, then location, link, video and
        // notice when their conditions hold; MorePageAdapter shows them 8 per page.
        MoreFunction picFunction = new MoreFunction();
        picFunction.setTitle("照片");
        picFunction.setListener(v -> {
            if (DialogPersonActivity.isRecording) {
                return;
            }
            // Photo picking is blocked during a recording and starts from the fragment when one is
            // set, otherwise from the activity.
            if (fragment != null) {
                ImageSelectionUtil.create(fragment, null, 1, 1000);
                } else {
                ImageSelectionUtil.create(activity, null, 1, 1000);
                }
        });
        // The icon is a drawable resource id kept as a string; MoreGridAdapter parses it back with
        // Integer.parseInt, so it must stay a decimal integer.
        picFunction.setIconUrl("2131230936");
        functionData.add(picFunction);

        MoreFunction fileFunction = new MoreFunction();
        fileFunction.setTitle("文件");
        fileFunction.setListener(v -> {
            // The file picker is always given activity, plus the fragment when one is set.
            if (fragment != null) {
                MsgFileSelectActivity.startActivity(activity, 1, fragment);
            } else {
                MsgFileSelectActivity.startActivity(activity, 1, null);
            }
        });
        fileFunction.setIconUrl("2131230933");
        functionData.add(fileFunction);

        // Location is offered only for these three client types; its result returns to the
        // fragment or activity that started it, under SettingManager.DialogMapActivity_FORRESULT.
        if (Urls.TargetType == ConfigConstant.ClientType_dfxy || Urls.TargetType == ConfigConstant.ClientType_seu || Urls.TargetType == ConfigConstant.ClientType_jssnu) {
            MoreFunction mapFunction = new MoreFunction();
            mapFunction.setTitle("位置");
            mapFunction.setListener(view -> {
                if (fragment != null) {
                    Intent intent = new Intent(activity, DialogMapActivity.class);
                    fragment.startActivityForResult(intent, SettingManager.DialogMapActivity_FORRESULT);
                } else {
                    Intent intent = new Intent(activity, DialogMapActivity.class);
                    activity.startActivityForResult(intent, SettingManager.DialogMapActivity_FORRESULT);
                }
            });
            mapFunction.setIconUrl("2131230937");
            functionData.add(mapFunction);
        }

        MoreFunction linkFunction = new MoreFunction();
        linkFunction.setTitle("链接");
        // Link uses the same fragment-or-activity routing as location, with its own request code.
        linkFunction.setListener(view -> {
            if (fragment != null) {
                Intent intent = new Intent(activity, DialogLinkActivity.class);
                fragment.startActivityForResult(intent, SettingManager.DialogLinkActivity_FORRESULT);
            } else {
                Intent intent = new Intent(activity, DialogLinkActivity.class);
                activity.startActivityForResult(intent, SettingManager.DialogLinkActivity_FORRESULT);
            }
        });
        linkFunction.setIconUrl("2131230934");
        functionData.add(linkFunction);

        // Video appears only when the persisted system string videoIsOpen equals "1"; a missing
        // value counts as off.
        String isOpen = PreferenceUtil.getInstance(context).queryPersistSysString("videoIsOpen");
        if (isOpen != null && isOpen.equals("1")) {
            MoreFunction videoFunction = new MoreFunction();
            videoFunction.setTitle("视频");
            videoFunction.setListener(view -> {
            });
            videoFunction.setIconUrl("2131230934");
            functionData.add(videoFunction);
        }

        // Everything above is shared by one-to-one and group chats; only group mode, set by
        // setIsGroup before its own initData call, reaches the notice entry.
        if (!isGroup) {
            return;
        }
        MoreFunction noticeFunction = new MoreFunction();
        noticeFunction.setTitle("公告");
        noticeFunction.setListener(view -> {
        });
        noticeFunction.setIconUrl("2131230935");
        functionData.add(noticeFunction);
    }

    /**
     * Shared with MorePageAdapter by reference. It is initialised in its declaration, which runs
     * before the constructor body, so initData can fill it.
     */
    private List<MoreFunction> functionData = new ArrayList<DialogContentView.MoreFunction>();

    @NBSInstrumented
    private class MyPageAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyPageAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }


        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View parenter, final int i) {

            List<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
            // Page i covers items i*20 up to i*20+19 and stops early at the end of the list; with
            // 100 items and 5 pages, page 2 shows items 40 to 59.
            int initPosition = i * 20;
            int initMax = (initPosition + 20);

            while ((initPosition < initMax) && initPosition < items.size()) {
                mItems.add(items.get(initPosition));
                initPosition++;
            }

            //增加删除按钮
            Map<String, Object> map = new HashMap<String, Object>();
            // The delete key is appended last, so on a full page it sits at grid position 20,
            // which the click handler checks for.
            int resourceId = getResources().getIdentifier("del_btn_nor", "drawable", SeuUtil.SUDY_TAG);
            Bitmap deleteBtnImg = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resourceId);
            map.put("icon", deleteBtnImg);
            map.put("textItem", "Delete");
            mItems.add(map);

            //Inflate布局
            View moreView = mInflater.inflate(R.layout.item_view_pager_app, null);
            GridView articleCreateEmotion = (GridView) moreView.findViewById(R.id.article_create_emotion);

            // Only the icon key is bound; the binder sets the Bitmap directly and returns true, so
            // SimpleAdapter applies no default binding.
            SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), mItems, R.layout.item_app_emotion,
                    new String[]{"icon"}, new int[]{R.id.item_app_emotion_image});
            simpleAdapter.setViewBinder((view, data, textRepresentation) -> {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    Bitmap bmp = (Bitmap) data;
                    imageView.setImageBitmap(bmp);
                }
                return true;
            });
            articleCreateEmotion.setAdapter(simpleAdapter);

            articleCreateEmotion.setOnItemClickListener((parent, view, position, id) -> {
                // Maps the grid position back to the global smiley index, e.g. position 3 on page
                // 2 gives 43, which indexes R.array.smiles; position 20 is the delete key.
                int index = position + i * 20;
                if (position == 20) {
                    // Delete removes text before the cursor: if that text ends with an entry of
                    // R.array.smiles the whole entry goes, otherwise one character. When several
                    // entries match, the last in array order wins, not the longest. An empty
                    // field, or a cursor at the start, leaves the text unchanged.
                    int index2 = dialogContent.getSelectionStart();
                    String textContent = dialogContent.getText().toString();
                    if (textContent != null && textContent.length() > 0) {
                        String strAfter = textContent.substring(0, index2);
                        if (strAfter != null && strAfter.length() > 0) {
                            String strSec = textContent.substring(index2, textContent.length());
                            String[] emotions = getResources().getStringArray(R.array.smiles);

                            int lastSmileSize = 1;
                            for (String emo : emotions) {
                                if (strAfter.endsWith(emo)) {
                                    lastSmileSize = emo.length();
                                }
                            }
                            // Example: with the cursor at 10 and a 4-character entry ending there,
                            // the field keeps characters 0 to 5 plus everything after the cursor,
                            // and the cursor moves to 6.
                            textContent = strAfter.substring(0, strAfter.length() - lastSmileSize) + strSec;
                            dialogContent.setText(parser.replace(textContent, isGroup));
                            dialogContent.setSelection(index2 - lastSmileSize);
                        }
                    }

                } else {
                    // Inserts the emoticon text at the cursor, re-renders the whole field through
                    // the parser, and places the cursor just after the inserted text, since
                    // setText resets it.
                    int index2 = dialogContent.getSelectionStart();
                    String emotiomArr_ch = getResources().getStringArray(R.array.smiles)[index];
                    dialogContent.getText().insert(index2, emotiomArr_ch);
                    dialogContent.setText(parser.replace(dialogContent.getText().toString(), isGroup));
                    dialogContent.setSelection(index2 + emotiomArr_ch.length());
                }
            });

            ((ViewPager) parenter).addView(articleCreateEmotion, 0);
            // The grid itself is the page key, which matches isViewFromObject's identity check and
            // the removeView call in destroyItem.
            return articleCreateEmotion;
        }

        @Override
        public void destroyItem(View parenter, int index, Object viewInParenter) {
            ((ViewPager) parenter).removeView((View) viewInParenter);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The adapter keeps no state of its own to save.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Sets up both pagers after the layout is inflated: five placeholder views give MyPageAdapter
     * its five pages, the actions pager gets a MorePageAdapter over functionData, and each pager
     * is bound to its circle indicator.
     */
    private void initView() {
        //加载表情资源文件
        viewPages = new ArrayList<View>();
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < 5; i++) {
            View view = mInflater.inflate(R.layout.item_view_pager_app, null);
            viewPages.add(view); //添加view到容器
        }
        mAdapter = new MyPageAdapter(viewPages);
        mPager = (ViewPager) findViewById(R.id.dialog_imageview_pager_apps);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);

        cpIndicator = (CirclePageIndicator) findViewById(R.id.dialog_imageview_indicator_apps);
        cpIndicator.setViewPager(mPager);

        //加载更多功能
        moreViewPager = (ViewPager) findViewById(R.id.dialog_view_pager_more);
        // The adapter keeps the functionData reference, so when setIsGroup makes initData rebuild
        // the list, it changes what the adapter reads.
        moreViewPager.setAdapter(new MorePageAdapter(getContext(), functionData));
        moreIndicator = (CirclePageIndicator) findViewById(R.id.dialog_indicator_more);
        moreIndicator.setViewPager(moreViewPager);
    }

    private MyPageAdapter mAdapter;

    private List<View> viewPages;

    /**
     * sendListener and voiceListener are called without null checks, so hosts set them before the
     * send button or the voice button is used.
     */
    public void setSendListerner(SendListerner sendListener) {
        this.sendListener = sendListener;
    }

    public void setMoreListerner(MoreListerner moreListener) {
        this.moreListener = moreListener;
    }

    public void setVoiceListener(VoiceListener listener) {
        this.voiceListener = listener;
    }

    /**
     * Send button: text longer than 500 characters after trimming is rejected with a toast ("input
     * exceeds maximum length") and kept. Otherwise the untrimmed text goes to sendListener and the
     * field is cleared, and that clearing makes the watcher switch the button back.
     */
    OnClickListener _sendListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each return path closes the instrumentation click event opened here.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (dialogContent.getText().toString().trim().length() > 500) {
                ToastUtil.show("输入的长度超过最大长度");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            sendListener.sendClick(dialogContent.getText().toString());
            dialogContent.setText("");
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Voice/text toggle; it does nothing during a recording. Leaving voice mode restores the text
     * field with focus and keyboard; entering it closes the emoji panel, hides the keyboard and
     * shows the hold-to-talk button. In both cases the actions panel closes and isVoice flips.
     */
    OnClickListener _voiceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (DialogPersonActivity.isRecording) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (isVoice) {
                dialogVoice.setVisibility(View.GONE);
                dialogContent.setVisibility(View.VISIBLE);
                voiceSend.setImageResource(R.drawable.audio_icon_dialog_msg);
                dialogContent.requestFocus();
                SoftInputUtil.openSoftInput(dialogContent);

            } else {
                if (isEmotion) {
                    imEmotion.setImageResource(R.drawable.emotion_icon_dialog_msg);
                    mPager.setVisibility(View.GONE);
                    cpIndicator.setVisibility(View.GONE);
                }
                SoftInputUtil.hideSoftInput(imEmotion);
                dialogVoice.setVisibility(View.VISIBLE);
                dialogContent.setVisibility(View.GONE);
                voiceSend.setImageResource(R.drawable.text_icon_dialog_msg);
            }
            moreViewPager.setVisibility(View.GONE);
            moreIndicator.setVisibility(View.GONE);
            moreView.setImageResource(R.drawable.more_icon_dialog_msg);
            isEmotion = false;
            isMore = false;
            isVoice = !isVoice;
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Called by the send button with the raw field text.
     */
    public interface SendListerner {
        public void sendClick(String content);
    }

    public interface MoreListerner {
        public void moreClick();
    }

    /**
     * Voice gesture callbacks. setUp gets a null view and event when the 60-second timeout ends
     * the recording, and needSend false after a cancel or an upward swipe.
     */
    public interface VoiceListener {
        public void setDown(View v,MotionEvent event);
        public void setMove(View v,MotionEvent event,boolean needSend);
        public void setUp(View v,MotionEvent event,boolean needSend);
    }

    public EditText getEditText() {
        return dialogContent;
    }

    /**
     * Either host may be set: photo, location and link prefer the fragment, while the file picker
     * always gets the activity.
     */
    public void setActivity(SudyActivity activity) {
        this.activity = activity;
    }

    public void setFragment(SudyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Switches to group mode and re-runs initData, which clears and refills both lists and now
     * appends the notice action.
     */
    public void setIsGroup(String boxId) {
        isGroup = true;
        this.boxId = boxId;
        initData();
        requestLayout();
    }

    public void atOther(ArrayList<ClusterMember> members) {
        if (null == members) {
            return;
        }
        int i = 1;
        for (ClusterMember clusterMember : members) {
            int index = dialogContent.getSelectionStart();
            String clusterName = "@" + clusterMember.getUserName();
            String clusterContent = "<at uid=\"" + clusterMember.getUserId() + "\" uxid=\""
                    + clusterMember.getUxId() + "\" name=\"" + clusterMember.getUserName() + "\"/>";

            // The first member replaces the character just before the cursor, normally the @ the
            // user typed, so the cursor must not be at position 0; later members are inserted at
            // the cursor the previous one left.
            if (i == 1) {
                dialogContent.getText().replace(index - 1, index, clusterName + clusterContent);
            } else {
                dialogContent.getText().insert(index, clusterName + clusterContent);
            }

            String curContent = dialogContent.getText().toString();
            dialogContent.setText(parser.replace(curContent, isGroup));

            if (i == 1) {
                //覆盖@符号，所以确定span是用的第二个参数初始位置+1
                dialogContent.setSelection(index + clusterName.length() + clusterContent.length() - 1);
            } else {
                // Later members add their full length, since nothing is replaced. Example: cursor
                // at 5 after a typed @, name "Ann" and a 30-character tag: the first insert ends
                // at 5+4+30-1 = 38, where the next member starts.
                dialogContent.setSelection(index + clusterName.length() + clusterContent.length());
            }

            // Clears the first-member marker, so only the first insertion replaces the @.
            i = 0;
        }
    }

    public String getContent() {
        return dialogContent.getText().toString();
    }

    /**
     * Null or empty content is ignored and the current text stays; otherwise the cursor moves to
     * the end.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            dialogContent.setText(content);
            dialogContent.setSelection(content.length());
        }
    }

    /**
     * One actions-panel entry: its title text, its drawable id as a decimal string, and its click
     * handler.
     */
    class MoreFunction {
        private String title;
        private String iconUrl;
        private OnClickListener listener;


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

        public OnClickListener getListener() {
            return listener;
        }

        public void setListener(OnClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Grid of up to 8 actions for one page, with a view holder stored in each row's tag.
     */
    class MoreGridAdapter extends BaseAdapter {
        private List<MoreFunction> functions;
        private LayoutInflater inflater;

        public MoreGridAdapter(Context context, List<MoreFunction> functions) {
            this.functions = functions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return functions.size();
        }

        @Override
        public Object getItem(int position) {
            return functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreFunction function = functions.get(position);
            MoreHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_more_func, null, false);
                holder = new MoreHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon_more);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title_more);
            } else {
                holder = (MoreHolder) convertView.getTag();
            }

            holder.titleView.setText(function.getTitle());
            // The listener is set again on every bind, because a recycled row may have shown
            // another action.
            convertView.setOnClickListener(function.getListener());
            // Integer.parseInt throws NumberFormatException if iconUrl is not a decimal integer.
            holder.iconView.setImageResource(Integer.parseInt(function.getIconUrl()));
            convertView.setTag(holder);

            return convertView;
        }


        class MoreHolder {
            ImageView iconView;
            TextView titleView;
        }
    }

    class MorePageAdapter extends PagerAdapter {
        private Context ctx;
        private List<MoreFunction> functions;
        private LayoutInflater inflater;

        public MorePageAdapter(Context ctx, List<MoreFunction> functions) {
            this.ctx = ctx;
            this.functions = functions;

            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            //将每页放入8个功能
            return (functions.size() - 1) / 8 + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            //每一页内容
            List<MoreFunction> pageContent = new ArrayList<DialogContentView.MoreFunction>();
            // Page p takes actions 8p to 8p+7 and stops at the end of the list.
            for (int i = 8 * position; i < 8 * (position + 1) && i < functions.size(); i++) {
                pageContent.add(functions.get(i));
            }
            View pageView = inflater.inflate(R.layout.item_view_pager_more_func, null);
            GridView gridView = (GridView) pageView.findViewById(R.id.item_more_func_gridview);
            gridView.setAdapter(new MoreGridAdapter(ctx, pageContent));
            ((ViewPager) container).addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }
}
