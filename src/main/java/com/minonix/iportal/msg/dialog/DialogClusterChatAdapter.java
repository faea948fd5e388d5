/*
 * Binds a list of Chat records to chat rows in an Android list and picks one of three row layouts
 * for each record: a bare tip row, a full-width complex card for news or mix content drawn without
 * a bubble, or a normal bubble row. In a normal row, the alignment, avatar, background and
 * delivery indicators depend on the message's direction and status. getView fills a
 * GroupViewHolder cached in the row's tag, then showByContentType shows one content sub-view and
 * openChat attaches a tap action. Long presses, and taps on the failed-send icon, open a floating
 * QQTipView menu to copy, forward, resend or delete. Deletes go through deleteMsgFromNet or
 * deleteMsgFromLocal, which edit the database and the shared chatList, and resends and deletes are
 * announced to the rest of the app by posting MsgAdapterEvent on the default EventBus.
 */
package com.minonix.iportal.msg.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.mix.ItemDialogMixLayout;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.MsgAdapterEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.UserDetailActivity;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.LinkMovementClickMethod;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SmileyParser;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.ItemDialogFileLayout;
import com.minonix.iportal.view.ItemDialogLinkLayout;
import com.minonix.iportal.view.ItemDialogNewsLayout;
import com.minonix.iportal.view.ItemDialogPositionLayout;
import com.minonix.iportal.view.ItemDialogSoundLayout;
import com.minonix.iportal.view.ItemDialogVideoLayout;
import com.minonix.iportal.view.MyURLSpan;
import com.minonix.iportal.view.QQTipItem;
import com.minonix.iportal.view.QQTipView;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogClusterChatAdapter extends BaseAdapter {

    /**
     * The hosting activity. It is used to inflate rows, resolve resources and system services,
     * start activities (startActivityForResult for the picture viewer) and build menus and
     * dialogs.
     */
    private SudyActivity ctx;
    /**
     * Held by reference, not copied. deleteMsgFromLocal removes entries from it directly, so
     * whoever passed it in sees the same removals. Order matters because each normal row's time
     * header is decided by comparing it with the entry before it.
     */
    private List<Chat> chatList;
    private LayoutInflater mInflater;
    /**
     * Head-image data keyed by the numeric user id parsed from an incoming speaker address. The
     * lookup result, which is null for an id with no entry, is passed straight to
     * ShowHeadUtil.showListHead.
     */
    private Map<Long, ShowHeadResult> map;
    /**
     * Turns text content into styled text for the bubble. Its output can carry URLSpans, which
     * showByContentType replaces with MyURLSpan.
     */
    private SmileyParser parser;
    /**
     * Only used to launch the file-detail screen with request code 3031, so setFragment must be
     * called before a file row can be tapped.
     */
    private SudyFragment fragment;
    /**
     * Row view types. They must stay within 0..2 because getViewTypeCount returns 3 and ListView
     * uses the type as an index into its recycle bins.
     */
    private final static int TIP = 0;
    private final static int COMPLEX_MSG = 1;
    private final static int NORMAL_MSG = 2;
    /**
     * Passed as the photos extra to DialogPictureActivity when a photo row is tapped. It stays
     * null until setChatPhotos is called.
     */
    private ArrayList<Chat> photos;
    /**
     * Container handed to QQTipView.Builder for every floating menu this adapter opens.
     */
    private ViewGroup rootCon;

    /**
     * Only stores references and builds the SmileyParser and the inflater; no views are made until
     * getView runs.
     */
    public DialogClusterChatAdapter(SudyActivity ctx, List<Chat> chatList, Map<Long, ShowHeadResult> map, ViewGroup rootCon) {
        this.ctx = ctx;
        this.chatList = chatList;
        this.map = map;
        parser = new SmileyParser(ctx);
        mInflater = LayoutInflater.from(this.ctx);
        this.rootCon = rootCon;
    }

    public void setFragment(SudyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    public void setChatPhotos(ArrayList<Chat> photos) {
        this.photos = photos;
    }

    /**
     * Must cover every value getItemViewType can return: TIP, COMPLEX_MSG and NORMAL_MSG.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Classifies a row so that ListView only hands back a recycled view built from the same
     * layout. A system message is a tip only when its subtype is im_friendVerify and its command
     * is agree; any other system message falls through to the content checks. News whose bubble
     * flag is 0, or mix content with a decoration that is not a bubble, gets the complex card.
     * Everything else is a normal row.
     */
    @Override
    public int getItemViewType(int position) {
        Chat item = (Chat) getItem(position);
        if (item.getMessageType() == Chat.MESSAGETYPE_SYSTEM) {
            if (item.getImSysSubtype().equals("im_friendVerify") && item.getImFriendVerifyCommand().equals("agree")) {
                return TIP;
            }
        }
        if (item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS && item.getChatNews().getBubble() == 0) {
            return COMPLEX_MSG;
        } else {
            if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                if (item.getChatMix() != null && item.getChatMix().getDecoration() != null && !item.getChatMix().getDecoration().isBubble()) {
                    return COMPLEX_MSG;
                }
            }
        }
        return NORMAL_MSG;
    }

    /**
     * The id is just the position, so ids shift when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the layout from getItemViewType and reuses the holder stored in the tag of convertView
     * when one is given; otherwise it inflates and looks up each child once. Since ListView only
     * recycles a view of the same type, a reused holder has the fields its branch reads. Each
     * branch then resets every visibility, text and listener it touches, because a recycled row
     * still shows whatever the previous message set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        final Chat item = (Chat) getItem(position);
        // Built on every call and bound to this item. The same instance goes on each
        // long-pressable view of the row, so a press always acts on the message currently shown.
        MsgOnLongClickListener listener = new MsgOnLongClickListener(item);
        if (getItemViewType(position) == TIP) {
            if (convertView != null) {
                holder = (GroupViewHolder) convertView.getTag();
            } else {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.item_dialog_text, parent, false);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.msg_system_time_layout);
                holder.timeView = (TextView) convertView.findViewById(R.id.msg_system_time);
                holder.refusedTipTextView = (TextView) convertView.findViewById(R.id.msg_system_accept);
            }
            // Tip rows never show a time header.
            holder.timeLayout.setVisibility(View.GONE);
        } else if (getItemViewType(position) == COMPLEX_MSG) {
            if (convertView != null) {
                holder = (GroupViewHolder) convertView.getTag();
            } else {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.item_dialog_complex, parent, false);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.msg_complex_time_layout);
                holder.timeView = (TextView) convertView.findViewById(R.id.msg_complex_time);
                holder.itemNewsLayout = (ItemDialogNewsLayout) convertView.findViewById(R.id.msg_complex_news_layout);
                holder.itemMixLayout = (ItemDialogMixLayout) convertView.findViewById(R.id.msg_complex_mix_layout);
            }
            // Complex cards always set their formatted time. The visibility of the time layout is
            // left as inflated and is not recomputed here.
            Date date = new Date();
            date.setTime(item.getTimeStamp());
            holder.timeView.setText(DateUtil.getDateStr2(date));
            if (item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                holder.itemNewsLayout.setVisibility(View.VISIBLE);
                holder.itemMixLayout.setVisibility(View.GONE);
                holder.itemNewsLayout.setChatData(item, false);
            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                holder.itemNewsLayout.setVisibility(View.GONE);
                holder.itemMixLayout.setVisibility(View.VISIBLE);
                holder.itemMixLayout.setMixText(item.getChatMix());
            }
        } else {
            if (convertView != null) {
                holder = (GroupViewHolder) convertView.getTag();
            } else {
                holder = new GroupViewHolder();
                convertView = mInflater.inflate(R.layout.item_dialog_normal, parent, false);

                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.msg_dialog_time_layout);
                holder.timeView = (TextView) convertView.findViewById(R.id.msg_dialog_time);
                holder.headView = (ImageView) convertView.findViewById(R.id.msg_dialog_other);
                holder.dialogTextView = (TextView) convertView.findViewById(R.id.msg_dialog_detail_text);
                holder.dialogImageView = (ImageView) convertView.findViewById(R.id.msg_dialog_detail_img);
                holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.msg_dialog_content_img_layout);

                holder.itemSoundLayout = (ItemDialogSoundLayout) convertView.findViewById(R.id.msg_dialog_sound_layout);
                holder.itemFileLayout = (ItemDialogFileLayout) convertView.findViewById(R.id.msg_dialog_file_layout);
                holder.itemNewsLayout = (ItemDialogNewsLayout) convertView.findViewById(R.id.msg_dialog_news_layout);
                holder.itemMixLayout = (ItemDialogMixLayout) convertView.findViewById(R.id.msg_dialog_mix_layout);
                holder.itemPositionLayout = (ItemDialogPositionLayout) convertView.findViewById(R.id.msg_dialog_position_layout);
                holder.itemLinkLayout = (ItemDialogLinkLayout) convertView.findViewById(R.id.msg_dialog_link_layout);
                holder.itemVideoLayout = (ItemDialogVideoLayout) convertView.findViewById(R.id.msg_dialog_video_layout);

                holder.footView = (ImageView) convertView.findViewById(R.id.msg_dialog_my);

                holder.layout = (LinearLayout) convertView.findViewById(R.id.msg_dialog_detail_layout);

                holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.chat_state_layout);
                holder.blankView = convertView.findViewById(R.id.chat_blank_view);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.dialog_content_view);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progress_bar);
                holder.sendFail = (ImageView) convertView.findViewById(R.id.chat_send_fail);
                holder.refusedTipTextView = (TextView) convertView.findViewById(R.id.msg_refused_tip);
                holder.nameView = (TextView) convertView.findViewById(R.id.msg_dialog_detail_other_name);
            }
            Date date = new Date();
            date.setTime(item.getTimeStamp());
            holder.timeView.setText(DateUtil.getDateStr2(date));
            // The first row always shows its time. Any later row hides it when
            // DateUtil.isInFifteenMinutes returns true for the previous row's timestamp and this
            // one, so a run of close messages shares one header above its first entry.
            if (position == 0) {
                holder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                long time = item.getTimeStamp();
                Chat chat = (Chat) getItem(position - 1);
                long preTime = chat.getTimeStamp();
                if (DateUtil.isInFifteenMinutes(preTime, time)) {
                    holder.timeLayout.setVisibility(View.GONE);
                } else {
                    holder.timeLayout.setVisibility(View.VISIBLE);
                }
            }
            // Outgoing rows show the own avatar (footView) instead of the speaker's head, hide the
            // speaker name and show the delivery-state strip.
            if (item.getInOut() == Chat.OUT) {
                // 隐藏名字
                holder.nameView.setVisibility(View.GONE);
                holder.headView.setVisibility(View.GONE);
                holder.footView.setVisibility(View.VISIBLE);
                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.blankView.setVisibility(View.GONE);

                if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                    // Mix messages may carry a bubble colour, and the drawable is found by name: a
                    // colour of red, for example, looks up my_dialog_bg_red in package
                    // SeuUtil.SUDY_TAG. If no drawable has that name, getIdentifier returns 0 and
                    // setBackgroundResource(0) clears the background. An absent or empty colour,
                    // and every other content type, use the default outgoing bubble.
                    if (item.getChatMix() != null && item.getChatMix().getDecoration() != null && null != item.getChatMix().getDecoration().getBubbleColor()
                            && item.getChatMix().getDecoration().getBubbleColor().length() > 0) {
                        int d = ctx.getResources().getIdentifier("my_dialog_bg_" + item.getChatMix().getDecoration().getBubbleColor(), "drawable",
                                SeuUtil.SUDY_TAG);
                        holder.contentLayout.setBackgroundResource(d);
                    } else {
                        holder.contentLayout.setBackgroundResource(R.drawable.my_dialog_bg);
                    }
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.my_dialog_bg);
                }

                // Tapping the own avatar hides the soft keyboard, then opens the own-profile
                // screen.
                holder.footView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftInputUtil.hideSoftInput(v);
                        Intent intent = new Intent(ctx, UserDetailActivity.class);
                        ctx.startActivity(intent);
                    }
                });
                // With no current user the image is cleared, so a recycled row does not keep a
                // previous avatar.
                User user = SeuMobileUtil.getCurrentUser();
                if (user != null) {
                    ShowHeadUtil.getInstance(ctx).showContactListHead(user, holder.footView);
                } else {
                    holder.footView.setImageDrawable(null);
                }
                holder.layout.setGravity(Gravity.RIGHT);
                // The delivery status shows at most one of the progress bar, the failure icon or
                // the refusal text. Only SEND_FAIL makes the failure icon clickable, through a
                // FailClick bound to this item. The refused and not-found statuses show different
                // string resources in the same TextView.
                if (item.getDeliverStatus() == Chat.SENDING) {
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.sendFail.setVisibility(View.GONE);
                } else if (item.getDeliverStatus() == Chat.SEND_FAIL) {
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.VISIBLE);
                    holder.sendFail.setOnClickListener(new FailClick(item));
                } else if (item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                    holder.refusedTipTextView.setVisibility(View.VISIBLE);
                    holder.refusedTipTextView.setText(ctx.getResources().getString(R.string.msg_unrecive));
                } else if (item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                    holder.refusedTipTextView.setVisibility(View.VISIBLE);
                    holder.refusedTipTextView.setText(ctx.getResources().getString(R.string.msg_unrecive_not_found));
                } else {
                    // 其它状态不显示提示信息
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                }
            } else {
                // 显示名字
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.getImSpeakerName());
                // Incoming rows never show delivery state, so the refusal text, the own avatar and
                // the state strip are hidden and the blank spacer view is shown instead.
                holder.refusedTipTextView.setVisibility(View.GONE);
                holder.headView.setVisibility(View.VISIBLE);
                holder.footView.setVisibility(View.GONE);
                holder.stateLayout.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.VISIBLE);

                // Same colour lookup as for outgoing rows, but with the other_dialog_bg_ prefix
                // and other_dialog_bg as the default.
                if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                    if (item.getChatMix() != null && item.getChatMix().getDecoration() != null && null != item.getChatMix().getDecoration().getBubbleColor()
                            && item.getChatMix().getDecoration().getBubbleColor().length() > 0) {
                        int d = ctx.getResources().getIdentifier("other_dialog_bg_" + item.getChatMix().getDecoration().getBubbleColor(), "drawable",
                                SeuUtil.SUDY_TAG);
                        holder.contentLayout.setBackgroundResource(d);
                    } else {
                        holder.contentLayout.setBackgroundResource(R.drawable.other_dialog_bg);
                    }
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.other_dialog_bg);
                }
                // Protocol u marks a user speaker, whose address path is parsed with
                // Long.parseLong. That id is used both for the profile extra and for the head
                // lookup in map, so a path that is not a number throws NumberFormatException while
                // binding.
                Address address = new Address(item.getImSpeakerId());
                if (address.getProtocol().equals("u")) {
                    holder.headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the speaker id equals the own id, the own profile opens;
                            // otherwise the contact profile opens with the speaker's name and
                            // numeric id as extras.
                            if (item.getMyId().equals(item.getImSpeakerId())) {
                                SoftInputUtil.hideSoftInput(v);
                                Intent intent = new Intent(ctx, UserDetailActivity.class);
                                ctx.startActivity(intent);
                            } else {
                                SoftInputUtil.hideSoftInput(v);
                                Intent intent = new Intent(ctx, ContactUserDetailActivity.class);
                                intent.putExtra("fromType", "user");
                                intent.putExtra("fromActivity", "DialogNewActivity");
                                intent.putExtra("haveSearchIcon", false);
                                intent.putExtra("userName", item.getImSpeakerName());
                                intent.putExtra("user", Long.parseLong(new Address(item.getImSpeakerId()).getPath()));
                                ctx.startActivity(intent);
                            }
                        }
                    });
                    // The parsed id is both the key into map and the id passed to showListHead,
                    // which receives whatever map holds for it.
                    long id = Long.parseLong(new Address(item.getImSpeakerId()).getPath());
                    ShowHeadUtil.getInstance(ctx).showListHead(map.get(id), holder.headView, id);
                } else {
                    // Speakers that are not users: the exact id b:0 gets a fixed drawable URI, and
                    // any other gets a round icon fetched from GET_MESSAGE_BOX_URL with type=icon
                    // and the address path as boxId.
                    if (item.getImSpeakerId().equals("b:0")) {
                        ImageUtil.showNetWorkRoundImage("drawable://2131231182", holder.headView);
                    } else {
                        ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL + "?type=icon&boxId=" + address.getPath(), holder.headView);
                    }
                }
                holder.layout.setGravity(Gravity.LEFT);
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFail.setVisibility(View.GONE);
            }
            // Only normal rows are bound here. Complex cards set their own content above and get
            // no tap or long-press wiring, and tip rows get neither.
            showByContentType(item, holder, listener);
            openChat(item, holder);
        }
        // Tip holders never look up a mix layout, so the field stays null for them. Complex and
        // normal rows pass the message id on to it.
        if (holder.itemMixLayout != null) {
            holder.itemMixLayout.setMsgId(item.getId());
        }

        // The tag is stored on every pass, including reuse, so the next recycle of this view finds
        // its holder.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 根据消息类型隐藏掉其他类型，显示出自己需要显示的
     */
    private void showByContentType(Chat chat, GroupViewHolder holder, View.OnLongClickListener listener) {
        // Each branch hides every other content view and shows exactly one, because a recycled row
        // may still show the previous message's sub-view. Each branch also puts the long-press
        // listener on contentLayout. Text rows add it to the TextView as well, and the sound
        // layout gets it after the branches for every type.
        if (chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setOnLongClickListener(listener);
            // Image loading is handed to the chat's photo object, which receives the target view,
            // the context and the message id.
            chat.getChatPhoto().showImage(holder.dialogImageView, ctx, chat.getId());
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            holder.itemSoundLayout.setChatData(chat);
            holder.contentLayout.setOnLongClickListener(listener);
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.VISIBLE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            holder.itemFileLayout.setChatData(chat);
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.VISIBLE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.contentLayout.setOnLongClickListener(listener);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.VISIBLE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setChatData(chat, true);
            holder.contentLayout.setOnLongClickListener(listener);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.VISIBLE);
            holder.itemMixLayout.setMixText(chat.getChatMix());
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.contentLayout.setOnLongClickListener(listener);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.VISIBLE);
            holder.itemPositionLayout.setChatData(chat);
            holder.contentLayout.setOnLongClickListener(listener);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.VISIBLE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setChatData(chat);
            holder.contentLayout.setOnLongClickListener(listener);
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.VISIBLE);
            holder.itemVideoLayout.setChatData(chat);
            holder.contentLayout.setOnLongClickListener(listener);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.dialogTextView.setVisibility(View.VISIBLE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            // Content of two or more characters is shown through the SmileyParser and then has its
            // links rewrapped. Shorter content skips the link step. In both cases, a parsed result
            // shorter than two characters is padded with four leading spaces: a parsed result of a
            // shows as four spaces followed by a. parser.replace runs up to three times per bind
            // for the same content.
            String content = chat.getContent();
            if (content.length() > 1) {
                holder.dialogTextView.setText(
                        parser.replace(content, true).length() > 1 ? parser.replace(content, true) : "    " + parser.replace(content, true));
                holder.contentLayout.setOnLongClickListener(listener);
                // 设置链接
                if (holder.dialogTextView.getText() instanceof Spannable) {
                    // hasLink is false when the message's link url is null, empty or the literal
                    // text null. Every MyURLSpan built below receives this flag along with its
                    // url.
                    boolean hasLink = true;
                    if (chat.getImLinkUrl() == null || chat.getImLinkUrl().equals("") || chat.getImLinkUrl().equals("null")) {
                        hasLink = false;
                    }
                    Spannable s = (Spannable) holder.dialogTextView.getText();
                    // Span positions are read from the shown text s while the builder ssb is
                    // edited. Each URLSpan is removed and a MyURLSpan is set over the same start
                    // and end. LinkMovementClickMethod is then installed so the TextView passes
                    // taps to those spans.
                    URLSpan[] spans = s.getSpans(0, holder.dialogTextView.getText().length(), URLSpan.class);

                    SpannableStringBuilder ssb = new SpannableStringBuilder(holder.dialogTextView.getText());
                    for (URLSpan span : spans) {
                        ssb.removeSpan(span);
                        MyURLSpan newSpan = new MyURLSpan(ctx, span.getURL(), hasLink);
                        ssb.setSpan(newSpan, s.getSpanStart(span), s.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.dialogTextView.setText(ssb);
                    holder.dialogTextView.setMovementMethod(LinkMovementClickMethod.getInstance());
                    holder.dialogTextView.setOnLongClickListener(listener);
                }
            } else {
                holder.dialogTextView.setText(
                        parser.replace(content, true).length() > 1 ? parser.replace(content, true) : "    " + parser.replace(content, true));
                holder.contentLayout.setOnLongClickListener(listener);
                holder.dialogTextView.setOnLongClickListener(listener);
            }
        }
        // Set for every content type.
        holder.itemSoundLayout.setOnLongClickListener(listener);
    }

    /**
     * 主要是提供点击打开消息详情的动作
     */
    private void openChat(final Chat chat, GroupViewHolder holder) {
        // Picks the tap action for contentLayout from the message type, the link url and the
        // speaker prefix. Every path sets either a listener or null, so a recycled row never keeps
        // the previous message's action.
        if (chat.getMessageType() == Chat.MESSAGETYPE_EXTURL) {
            if (chat.getImLinkUrl() != null && !chat.getImLinkUrl().equals("") && !chat.getImLinkUrl().equals("null")) {
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User u = SeuMobileUtil.getCurrentUser();
                        // Query string added to the link: the message id, the current user's id
                        // and uxid (empty when there is no user), an empty recvBoxId and the
                        // ucp_sendMsgId attribute. It is joined with & when the url already
                        // contains ?, and with ? otherwise, so page becomes
                        // page?iportal.im.imid=... In ClientType_szitu builds the url is opened
                        // unchanged.
                        String imStr = "iportal.im.imid=" + chat.getId() + "&iportal.im.recvUid=" + (u == null ? "" : u.getId()) + "&iportal.im.recvUxid=" + (u == null ? "" : u.getUxid()) + "&iportal.im.recvBoxId=" + "&ucp_sendMsgId=" + chat.getImAttrbutes("ucp_sendMsgId");
                        String url = chat.getImLinkUrl();
                        if (Urls.TargetType != ConfigConstant.ClientType_szitu) {
                            if (url.indexOf("?") != -1) {
                                url = url + "&" + imStr;
                            } else {
                                url = url + "?" + imStr;
                            }
                        }
                        Intent intent = new Intent(ctx, WebAppActivity.class);
                        intent.putExtra("url", url);
                        ctx.startActivity(intent);
                    }
                });
            } else {
                // With no usable link, a speaker starting with b: other than b:0 opens the message
                // through ChatOperationUtil.openAppMsg. b:0 and every other speaker get no tap
                // action.
                if (chat.getImSpeakerId().startsWith("b:") && !chat.getImSpeakerId().equals("b:0")) {
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatOperationUtil.openAppMsg(ctx, chat);
                        }
                    });
                } else {
                    holder.contentLayout.setOnClickListener(null);
                }
            }
        } else {
            // Other message types only get tap actions when the speaker starts with u:, and the
            // action depends on content type. Photos open the picture viewer with the photos list,
            // files open file detail through the fragment, positions open map detail, and links
            // open the web view titled with the link title, or with its href when the title is
            // null or empty.
            if (chat.getImSpeakerId().startsWith("u:")) {
                if (chat.getContentType() == Chat.CONTENT_TYPE_PHOTO || chat.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftInputUtil.hideSoftInput(v);
                            Intent intent = new Intent(ctx, DialogPictureActivity.class);
                            intent.putExtra("chatId", chat.getId());
                            intent.putExtra("type", "0");
                            intent.putExtra("photos", photos);
                            // The result comes back to the activity under
                            // SettingManager.MsgPicActivity_ForResult, while file detail results
                            // go to the fragment under 3031.
                            ctx.startActivityForResult(intent, SettingManager.MsgPicActivity_ForResult);
                        }
                    });
                } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyboard is hidden only when a view has focus, since the window
                            // token is taken from that focused view.
                            if (ctx.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                            }
                            Intent intent = new Intent(ctx, DialogFileDetailActivity.class);
                            intent.putExtra("chatId", chat.getId());
                            intent.putExtra("doc", chat.getChatDocument());
                            fragment.startActivityForResult(intent, 3031);
                        }
                    });
                } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ctx.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                            }
                            Intent intent = new Intent(ctx, DialogMapDetailActivity.class);
                            intent.putExtra("chatId", chat.getId());
                            ctx.startActivity(intent);
                        }
                    });
                } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ctx.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                            }
                            Intent intent = new Intent(ctx, WebAppActivity.class);
                            intent.putExtra("url", chat.getChatLink().getHref());
                            String title = chat.getChatLink().getTitle();
                            if (title == null || title.length() == 0) {
                                title = chat.getChatLink().getHref();
                            }
                            intent.putExtra(WebAppActivity.AppName, title);
                            ctx.startActivity(intent);
                        }
                    });
                } else {
                    // Other content types from user speakers get a listener that does nothing,
                    // which replaces whatever a recycled row had attached.
                    holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 不能响应点击事件
                        }
                    });
                }
            } else {
                holder.contentLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * One holder class serves all three layouts, and the fields a layout does not have stay null.
     * A tip holder fills only timeLayout, timeView and refusedTipTextView; a complex holder fills
     * only the two time views and the news and mix layouts.
     */
    class GroupViewHolder {
        public LinearLayout timeLayout;
        public TextView timeView;

        public ImageView headView;
        public LinearLayout imageLayout;
        public TextView dialogTextView;
        public ItemDialogSoundLayout itemSoundLayout;
        public ItemDialogFileLayout itemFileLayout;
        public ItemDialogNewsLayout itemNewsLayout;
        public ItemDialogMixLayout itemMixLayout;
        public ItemDialogPositionLayout itemPositionLayout;
        public ItemDialogLinkLayout itemLinkLayout;
        public ItemDialogVideoLayout itemVideoLayout;
        public ImageView dialogImageView;
        /**
         * Own avatar, shown only on outgoing rows; headView is the speaker avatar shown on
         * incoming rows.
         */
        public ImageView footView;

        public LinearLayout layout;

        public TextView nameView;

        public LinearLayout stateLayout;
        public LinearLayout contentLayout;
        public ProgressBar progressBar;
        public ImageView sendFail;
        /**
         * In tip rows this comes from msg_system_accept. In normal rows it shows the refused or
         * not-found text under outgoing messages.
         */
        public TextView refusedTipTextView;
        public View blankView;
    }

    /**
     * 点击显示重发、复制、删除等
     */
    @NBSInstrumented
    class FailClick implements View.OnClickListener {

        /**
         * The failed message this icon belongs to, fixed when getView created the listener.
         */
        private Chat item;

        public FailClick(Chat item) {
            this.item = item;
        }

        /**
         * The menu opens only when TargetType is neither shtvu nor suda and Urls.SendMsg equals
         * SendMsg_Need. Otherwise the tap does nothing beyond the instrumentation enter and exit
         * calls that bracket the handler.
         */
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // getLocationOnScreen fills res with the view's top-left corner, so res[1] is the top
            // edge despite the name bottomY. The menu is anchored at the horizontal centre and
            // 52dp above that edge: a 40px icon at (300, 900) with dp2px(52) returning 104 anchors
            // at (320, 796).
            int res[] = new int[2];
            v.getLocationOnScreen(res);
            float bottomY = res[1];
            float leftX = res[0];

            if (Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_suda && Urls.SendMsg == ConfigConstant.SendMsg_Need) {
                new QQTipView.Builder(ctx, rootCon, (int) leftX + v.getWidth() / 2, (int) bottomY - UICommonUtil.dp2px(ctx, 52)).addItem(new QQTipItem("重发"))
                        .addItem(new QQTipItem("复制"))
                        .addItem(new QQTipItem("删除"))
                        .setOnItemClickListener(
                                new QQTipView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(String name, int item) {
                                        // The menu order fixes the indices: 0 resends, 1 copies
                                        // and 2 deletes. The int parameter named item shadows the
                                        // field, which is why the message is reached through
                                        // FailClick.this.item.
                                        if (item == 0) {
                                            // Media resends pass the local file path so sendMsg
                                            // can check that the file still exists: the photo
                                            // thumbnail, the sound audio or the document file.
                                            // Files first go through SeuMobileUtil.checkNet with
                                            // their size converted by changeBtoKb and are resent
                                            // only from checkDone; checkFail leaves the message as
                                            // it is. Other types pass an empty path, which skips
                                            // the file check.
                                            if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                                sendMsg(FailClick.this.item, FailClick.this.item.getChatPhoto().getThumb().getPath());
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                                sendMsg(FailClick.this.item, FailClick.this.item.getChatSound().getAudio().getPath());
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                                String fileSize = SeuUtil.changeBtoKb(FailClick.this.item.getChatDocument().getFile().getSize());
                                                SeuMobileUtil.checkNet(ctx, new SeuMobileUtil.CheckNetListener() {
                                                    @Override
                                                    public void checkDone() {
                                                        sendMsg(FailClick.this.item, FailClick.this.item.getChatDocument().getFile().getPath());
                                                    }

                                                    @Override
                                                    public void checkFail() {
                                                    }
                                                }, fileSize);
                                            } else {
                                                sendMsg(FailClick.this.item, "");
                                            }
                                        } else if (item == 1) {
                                            // Non-text types clear the clipboard and show a toast
                                            // naming the type. Text is copied with each mention
                                            // tag of the form <at ... uid ... uxid ... name ... />
                                            // replaced by one space: hi <at uid=1 uxid=2 name=x/>!
                                            // becomes hi followed by two spaces and !.
                                            ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_PHOTO || FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                                ToastUtil.show("图片不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_SOUND || FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                                ToastUtil.show("语音不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                                ToastUtil.show("文件不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                                                ToastUtil.show("新闻不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                                ToastUtil.show("不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                                                ToastUtil.show("位置不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                                                ToastUtil.show("链接不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (FailClick.this.item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                                ToastUtil.show("视频不能复制到剪贴板");
                                                cmb.setText("");
                                            } else {
                                                cmb.setText(FailClick.this.item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                                            }
                                        } else if (item == 2) {
                                            // From this menu a message is only ever deleted
                                            // locally, and only after the user confirms the
                                            // dialog.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            builder.setTitle("删除后将不会出现在消息列表中");
                                            builder.setPositiveButton("删除", (dialog, which) -> {
                                                deleteMsgFromLocal(FailClick.this.item);
                                                dialog.dismiss();
                                            });
                                            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                                            builder.show();
                                        }
                                    }

                                    @Override
                                    public void dismiss() {
                                    }
                                }).create();
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * 长按显示复制、删除等
     */
    @NBSInstrumented
    class MsgOnLongClickListener implements View.OnLongClickListener {

        /**
         * The message bound by getView. A new listener is made on every bind, so it always matches
         * the row being pressed.
         */
        private Chat item;

        public MsgOnLongClickListener(Chat item) {
            this.item = item;
        }

        /**
         * Returns true so the long press is consumed and no click follows. The three-item menu
         * (copy, forward, delete) appears only for SENT messages under the same build checks as
         * FailClick, and sits 52dp above the view's top edge. Every other case gets a
         * copy-and-delete menu anchored at the top edge itself.
         */
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            int res[] = new int[2];
            v.getLocationOnScreen(res);
            float topY = res[1];
            float leftX = res[0];

            Log.e("", "OldListY:" + topY);


            if (item.getDeliverStatus() == Chat.SENT && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_suda && Urls.SendMsg == ConfigConstant.SendMsg_Need) {
                new QQTipView.Builder(ctx, rootCon, (int) leftX + v.getWidth() / 2, (int) topY - UICommonUtil.dp2px(ctx, 52)).addItem(new QQTipItem("复制"))
                        .addItem(new QQTipItem("转发"))
                        .addItem(new QQTipItem("删除"))
                        .setOnItemClickListener(
                                new QQTipView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(String name, int item) {
                                        // Copy follows the same type rules and mention-tag
                                        // replacement as the copy item in FailClick.
                                        if (item == 0) {
                                            ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_PHOTO || MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                                ToastUtil.show("图片不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_SOUND || MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                                ToastUtil.show("语音不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                                ToastUtil.show("文件不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                                                ToastUtil.show("新闻不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                                ToastUtil.show("不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                                                ToastUtil.show("位置不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                                                ToastUtil.show("链接不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                                ToastUtil.show("视频不能复制到剪贴板");
                                                cmb.setText("");
                                            } else {
                                                cmb.setText(MsgOnLongClickListener.this.item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                                            }
                                        } else if (item == 1) {
                                            // Mix content cannot be forwarded. For anything else,
                                            // refChat builds a new Chat from the content and type,
                                            // and each non-empty resource id not starting with ref
                                            // is rewritten to point back at the source: message m1
                                            // with resource abc gives ref:m1:abc. Ids that already
                                            // start with ref are not wrapped again. The copy takes
                                            // SENT when the source is SENT, else SENDING, and goes
                                            // to the conversation picker as refChat.
                                            if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                                ToastUtil.show("不能转发");
                                            } else {
                                                Chat c = ChatOperationUtil.refChat(ctx, MsgOnLongClickListener.this.item.getContent(), MsgOnLongClickListener.this.item.getContentType());
                                                String originResId = ChatOperationUtil.getResId(MsgOnLongClickListener.this.item);
                                                String originThumbResId = ChatOperationUtil.getThumbResId(MsgOnLongClickListener.this.item);
                                                if (originResId.length() > 0 && !originResId.startsWith("ref")) {
                                                    ChatOperationUtil.setResId(c, "ref:" + MsgOnLongClickListener.this.item.getId() + ":" + originResId);
                                                }
                                                if (originThumbResId != null && originThumbResId.length() > 0 && !originThumbResId.startsWith("ref")) {
                                                    ChatOperationUtil.setThumbResId(c, "ref:" + MsgOnLongClickListener.this.item.getId() + ":" + originThumbResId);
                                                }
                                                if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SENT) {
                                                    c.setDeliverStatus(Chat.SENT);
                                                } else {
                                                    c.setDeliverStatus(Chat.SENDING);
                                                }
                                                Intent intent = new Intent(ctx, DialogRefSelectConvActivity.class);
                                                intent.putExtra("refChat", c);
                                                ctx.startActivity(intent);
                                            }
                                        } else if (item == 2) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            builder.setTitle("删除后将不会出现在消息列表中");
                                            // Deletes are routed by delivery status. SEND_FAIL,
                                            // SENDING, FAIL_SENDING_REFUSED and FAIL_NOT_FOUND are
                                            // removed only locally; SENT and any other status go
                                            // through deleteMsgFromNet first.
                                            builder.setPositiveButton("删除", (DialogInterface.OnClickListener) (dialog, which) -> {

                                                if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SEND_FAIL) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SENDING) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SENT) {
                                                    deleteMsgFromNet(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else {
                                                    deleteMsgFromNet(MsgOnLongClickListener.this.item);
                                                }

                                                dialog.dismiss();
                                            });
                                            builder.setNegativeButton("取消", (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                                            builder.show();
                                        }
                                    }

                                    @Override
                                    public void dismiss() {
                                    }
                                }).create();
            } else {
                // Fallback menu with only two items, so here index 0 copies and index 1 deletes,
                // unlike the three-item menu above. It is anchored at the view's top edge with no
                // 52dp offset.
                new QQTipView.Builder(ctx, rootCon, (int) leftX + v.getWidth() / 2, (int) topY).addItem(new QQTipItem("复制"))
                        .addItem(new QQTipItem("删除"))
                        .setOnItemClickListener(
                                new QQTipView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(String name, int item) {
                                        if (item == 0) {
                                            ClipboardManager cmb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_PHOTO || MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                                ToastUtil.show("图片不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_SOUND || MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                                ToastUtil.show("语音不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                                ToastUtil.show("文件不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                                                ToastUtil.show("新闻不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                                ToastUtil.show("不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                                                ToastUtil.show("位置不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                                                ToastUtil.show("链接不能复制到剪贴板");
                                                cmb.setText("");
                                            } else if (MsgOnLongClickListener.this.item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                                ToastUtil.show("视频不能复制到剪贴板");
                                                cmb.setText("");
                                            } else {
                                                cmb.setText(MsgOnLongClickListener.this.item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                                            }
                                        } else if (item == 1) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            builder.setTitle("删除后将不会出现在消息列表中");
                                            // Same status routing as the delete in the three-item
                                            // menu.
                                            builder.setPositiveButton("删除", (DialogInterface.OnClickListener) (dialog, which) -> {

                                                if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SEND_FAIL) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SENDING) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.SENT) {
                                                    deleteMsgFromNet(MsgOnLongClickListener.this.item);
                                                } else if (MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || MsgOnLongClickListener.this.item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                                    deleteMsgFromLocal(MsgOnLongClickListener.this.item);
                                                } else {
                                                    deleteMsgFromNet(MsgOnLongClickListener.this.item);
                                                }

                                                dialog.dismiss();
                                            });
                                            builder.setNegativeButton("取消", (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                                            builder.show();
                                        }
                                    }

                                    @Override
                                    public void dismiss() {
                                    }
                                }).create();
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    }

    /**
     * Deletes the row from t_m_chat by id, then removes the object from chatList and redraws.
     * While messages remain, the posted MsgAdapterEvent carries the new last timestamp; once the
     * list is empty it carries the current time. An SQLException from either statement is logged,
     * and notifyDataSetChanged is then not reached.
     */
    private void deleteMsgFromLocal(Chat item) {
        String msgId = item.getId();
        try {
            Dao<Chat, String> chatDao = DBHelper.getInstance(ctx).getChatDao();
            Dao conversationDao = DBHelper.getInstance(ctx).getConversationDao();
            chatDao.executeRaw("delete from t_m_chat where id=?", msgId);
            // The index is read before removal, so a pos equal to the new size means the removed
            // item was the last one. With five messages, removing index 4 gives pos 4 and size 4,
            // so the conversation summary is rewritten; removing index 2 leaves it alone. An item
            // not in the list gives -1, which never matches.
            int pos = chatList.indexOf(item);
            chatList.remove(item);
            if (chatList.size() > 0) {
                Chat last = chatList.get(chatList.size() - 1);
                EventBus.getDefault().post(new MsgAdapterEvent(last.getTimeStamp()));
                // 删除的是最后一条消息时，刷新会话的最后一条消息
                if (pos == chatList.size()) {
                    // The conversation row whose targetId is the new last message's chatter id
                    // gets its preview text from ChatOperationUtil.getContentFromChat and that
                    // message's timestamp as a string.
                    conversationDao.executeRaw("update t_m_conversation set msgContent=? , msgTimeStamp=? where targetId=?", ChatOperationUtil.getContentFromChat(ctx, last), "" + last.getTimeStamp(), last.getChatterId());
                }
            } else {
                EventBus.getDefault().post(new MsgAdapterEvent(System.currentTimeMillis()));
            }
            notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * An id of -1 is removed only locally, with no request. Any other id is posted to
     * DELETE_MSG_URL with ownerId and messageId, and the local copy is removed only when the
     * reply's result is the string 1. Another result logs the reason, a reply without the expected
     * keys logs the JSONException, and a failed request only runs the base handler, so in those
     * cases the message stays listed.
     */
    private void deleteMsgFromNet(final Chat item) {
        String msgId = item.getId();
        if (msgId.equals("-1")) {
            deleteMsgFromLocal(item);
        } else {
            RequestParams params = new RequestParams();
            params.put("ownerId", item.getMyId());
            params.put("messageId", msgId);
            SeuHttpClient.getClient().post(Urls.DELETE_MSG_URL, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            if ((jsonObject.getString("result")).equals("1")) {
                                deleteMsgFromLocal(item);
                            } else {
                                SeuLogUtil.error(toString(), jsonObject.getString("reason"));
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        }
                    }
                    super.onSuccess(i, headers, jsonObject);
                }
            });
        }
    }

    /**
     * Marks a message for resending. A non-empty path must name an existing file; otherwise a
     * toast is shown and the status is left unchanged, while a null or empty path skips the check.
     * The status becomes SENDING and the list redraws, so the row switches to the progress bar.
     * Only then is the MsgAdapterEvent with the chat and path posted, and the adapter itself sends
     * nothing.
     */
    private void sendMsg(Chat chat, String path) {
        if (path != null && path.length() > 0) {
            File file = new File(path);
            boolean exist = file.exists();
            if (!exist) {
                ToastUtil.show("获取文件失败");
                return;
            }
        }
        chat.setDeliverStatus(Chat.SENDING);
        notifyDataSetChanged();
        EventBus.getDefault().post(new MsgAdapterEvent(chat, path));
    }
}
