/*
 * Binds a conversation's Chat list to rows of a list view, choosing one of four row layouts per
 * message and reusing recycled rows through a PersonViewHolder kept as each view's tag. For each
 * row, getView fills the time header, sender side, avatar and delivery state, then calls
 * showByContentType to show the one content widget that fits the message and openChat to attach
 * the tap action. Long presses (MsgOnLongClickListener) and taps on the send-failed icon
 * (FailClick) open a QQTipView popup anchored in rootCon that offers copy, forward, resend or
 * delete. Deleting goes either through deleteMsgFromNet, which asks the server first, or straight
 * to deleteMsgFromLocal, which edits the database and the shared chatList and posts a
 * MsgAdapterEvent. Resending and read marking also change the Chat objects in place and call
 * notifyDataSetChanged. chatList and the avatar map are the caller's own objects, held by
 * reference, so changes on either side show up on the next refresh.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.mix.ItemDialogMixLayout;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.MsgAdapterEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.UserDetailActivity;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.LinkMovementClickMethod;
import com.minonix.iportal.util.MessageSaveUtil;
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
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.ItemDialogFileLayout;
import com.minonix.iportal.view.ItemDialogLinkLayout;
import com.minonix.iportal.view.ItemDialogNewsLayout;
import com.minonix.iportal.view.ItemDialogPositionLayout;
import com.minonix.iportal.view.ItemDialogSoundLayout;
import com.minonix.iportal.view.ItemDialogVideoLayout;
import com.minonix.iportal.view.MyURLSpan;
import com.minonix.iportal.view.QQTipItem;
import com.minonix.iportal.view.QQTipView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter serves every message in a single conversation. It keeps no per-row state of its own:
 * rows are rebuilt from the Chat objects on every getView call, and listeners are created fresh at
 * bind time.
 */
@SuppressLint("UseSparseArrays")
public class DialogPersonAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference. getCount and getItem read it directly, and
     * deleteMsgFromLocal removes from it. Time headers compare each item with the one before it,
     * and the last element is treated as the newest message when the title time and the
     * conversation preview are updated.
     */
    private List<Chat> chatList;
    /**
     * Built once from ctx in the constructor and reused for all four row layouts.
     */
    private LayoutInflater mInflater;

    /**
     * Converts message text for display in the plain-text branch of showByContentType. It is
     * called through replace(text, false) and built once per adapter.
     */
    private SmileyParser parser;

    /**
     * The hosting activity. It starts detail and web activities, supplies getCurrentFocus for
     * hiding the keyboard, receives startActivityForResult for photo and file rows, and resolves
     * resources and system services.
     */
    private SudyActivity ctx;
    /**
     * Avatar lookup keyed by numeric user id, read for other people's "u:" messages. A missing key
     * passes null to ShowHeadUtil.showListHead together with the id.
     */
    private Map<Long, ShowHeadResult> map;

    /**
     * 图片列表
     */
    private ArrayList<Chat> photos;
    /**
     * Container that every QQTipView popup is built against. The popups take screen coordinates
     * from the pressed view, so this must be a view inside the same window.
     */
    private ViewGroup rootCon;

    /**
     * Stores the list, map and container without copying them. The smiley parser and inflater are
     * created once here. Call setChatPhotos before photo rows can be tapped.
     */
    public DialogPersonAdapter(SudyActivity context, List<Chat> chatList, Map<Long, ShowHeadResult> map, ViewGroup rootCon) {
        this.ctx = context;
        this.chatList = chatList;
        this.map = map;
        parser = new SmileyParser(ctx);
        this.mInflater = LayoutInflater.from(ctx);
        this.rootCon = rootCon;
    }

    @Override
    public int getCount() {
        // Row count tracks the live list, so removals in deleteMsgFromLocal show up after its
        // notifyDataSetChanged.
        return this.chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift after a deletion and do not identify a message.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the codes 0 to 3 returned by getItemViewType. The list recycles views per
        // type, and getView casts a recycled view's tag to a holder whose fields were filled for
        // that type's layout.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. For example, a mix message whose unread
        // style is "app" returns 3 even when its decoration is not a bubble, because that test
        // comes before the non-bubble test. getImSysSubtype is compared on every chat, so it must
        // not be null. Likewise getChatNews must be present for news items and getImUnReadStyle
        // for mix items.
        Chat chat = (Chat) getItem(position);
        if (chat.getImSysSubtype().equals("ucp_recall")) {
            return 0;
        } else if (chat.getMessageType() == Chat.MESSAGETYPE_SYSTEM && chat.getImSysSubtype().equals("im_friendVerify") && chat.getImFriendVerifyCommand().equals("agree")) {
            return 0;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_NEWS && chat.getChatNews().getBubble() == 0) {
            return 1;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX && chat.getImUnReadStyle().equals("app")) {
            return 3;
        } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX && chat.getChatMix() != null && chat.getChatMix().getDecoration() != null && !chat.getChatMix().getDecoration().isBubble()) {
            return 1;
        } else
            return 2;
    }// 0系统提示，1居中(应用等)，2普通消息，3消息组件

    /**
     * The list is read when a photo row is tapped, not when the row is bound, so a later call here
     * affects rows that are already on screen. Until it is set, the "photos" extra sent to
     * DialogPictureActivity is null.
     */
    public void setChatPhotos(ArrayList<Chat> photos) {
        this.photos = photos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType is evaluated again for each branch test. Each branch reuses convertView
        // only as the layout of its own type, which relies on the list handing back views of the
        // same type.
        Chat chat = (Chat) getItem(position);
        View view = null;
        PersonViewHolder holder;

        // Notice rows use item_dialog_text and fill only the time views and the tip text. Their
        // other holder fields stay null.
        if (getItemViewType(position) == 0) {
            if (convertView != null) {
                view = convertView;
                holder = (PersonViewHolder) view.getTag();
            } else {
                holder = new PersonViewHolder();
                view = mInflater.inflate(R.layout.item_dialog_text, parent, false);
                holder.timeLayout = (LinearLayout) view.findViewById(R.id.msg_system_time_layout);
                holder.timeView = (TextView) view.findViewById(R.id.msg_system_time);
                holder.refusedTipTextView = (TextView) view.findViewById(R.id.msg_system_accept);
                view.setTag(holder);
            }
            // Only recall notices copy the message content into the tip view.
            if (chat.getImSysSubtype().equals("ucp_recall"))
                holder.refusedTipTextView.setText(chat.getContent());
            // Notice rows never show a time header, whatever their position.
            holder.timeLayout.setVisibility(View.GONE);
        } else if (getItemViewType(position) == 1) {
            if (convertView != null) {
                view = convertView;
                holder = (PersonViewHolder) view.getTag();
            } else {
                holder = new PersonViewHolder();
                view = mInflater.inflate(R.layout.item_dialog_complex, parent, false);
                holder.timeLayout = (LinearLayout) view.findViewById(R.id.msg_complex_time_layout);
                holder.timeView = (TextView) view.findViewById(R.id.msg_complex_time);
                holder.itemNewsLayout = (ItemDialogNewsLayout) view.findViewById(R.id.msg_complex_news_layout);
                holder.itemMixLayout = (ItemDialogMixLayout) view.findViewById(R.id.msg_complex_mix_layout);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.im_mix_ll);
                view.setTag(holder);
            }

            // Centered rows always fill the time text. This branch never changes the header's
            // visibility.
            Date date = new Date();
            date.setTime(chat.getTimeStamp());
            holder.timeView.setText(DateUtil.getDateStr2(date));

            // A centered row shows either news or mix. The other widget is hidden, so a recycled
            // row does not show both.
            if (chat.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                holder.itemNewsLayout.setVisibility(View.VISIBLE);
                holder.itemMixLayout.setVisibility(View.GONE);
                // Passes false, where the bubble path in showByContentType passes true for the
                // same widget.
                holder.itemNewsLayout.setChatData(chat, false);

            } else if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                holder.itemNewsLayout.setVisibility(View.GONE);
                holder.itemMixLayout.setVisibility(View.VISIBLE);
                holder.itemMixLayout.setMixText(chat.getChatMix());

                // Only centered mix rows get a long-press menu here. MsgOnLongClickListener then
                // sees type 1 and offers only deletion for them.
                MsgOnLongClickListener mol = new MsgOnLongClickListener(position, chat);
                holder.contentLayout.setOnLongClickListener(mol);
            }
        } else if (getItemViewType(position) == 3) { // 应用消息组件
            if (convertView != null) {
                view = convertView;
                holder = (PersonViewHolder) view.getTag();
            } else {
                holder = new PersonViewHolder();
                view = mInflater.inflate(R.layout.item_dialog_msg_component, parent, false);
                holder.timeLayout = (LinearLayout) view.findViewById(R.id.msg_compon_time_layout);
                holder.timeView = (TextView) view.findViewById(R.id.msg_compon_time);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.msg_compon_layout);
                holder.headView = (ImageView) view.findViewById(R.id.msg_compon_bg);
                holder.itemMixLayout = (ItemDialogMixLayout) view.findViewById(R.id.msg_compon_content);
                holder.footView = (ImageView) view.findViewById(R.id.msg_compon_unread);
                view.setTag(holder);
            }

            Date date = new Date();
            date.setTime(chat.getTimeStamp());
            holder.timeView.setText(DateUtil.getDateStr2(date));

            // The first row always shows its time. After that, only "b:" chatters are compared
            // with the previous row. When Urls.NanWaiTeacher equals NanWaiTeacher_Yes, a gap of
            // more than 10 minutes shows the header; otherwise a change of day does. Example:
            // previous at 09:00, this one at 09:05, under the 10-minute rule, gives a hidden
            // header.
            if (position == 0) {
                holder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                long date2 = chat.getTimeStamp();
                Chat preChat = (Chat) getItem(position - 1);
                long date1 = preChat.getTimeStamp();

                if (chat.getChatterId().startsWith("b:")) {
                    if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                        if (!DateUtil.isInMinutes(date1, date2, 10))
                            holder.timeLayout.setVisibility(View.VISIBLE);
                        else
                            holder.timeLayout.setVisibility(View.GONE);
                    } else {
                        if (!DateUtil.isInOneDay(date1, date2))
                            holder.timeLayout.setVisibility(View.VISIBLE);
                        else
                            holder.timeLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Read state comes from isDeal. A read item hides the unread marker and uses the read
            // color; an unread one shows the marker with a color that depends on the client type.
            // dealChatFromLocal sets the flag and refreshes, which moves the row to the read look.
            if (chat.isDeal()) {
                holder.footView.setVisibility(View.GONE);
                holder.headView.setBackgroundColor(ctx.getResources().getColor(R.color.dialog_msg_com_read));
            } else {
                // For the seu client type, an unread row moves the mix content 28dp down,
                // converted to pixels, by editing the existing FrameLayout params of the mix
                // layout.
                if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.itemMixLayout.getLayoutParams();
                    lp.topMargin = UICommonUtil.dp2px(SeuMobileUtil.getContext(), 28);
                    holder.itemMixLayout.setLayoutParams(lp);
                }
                holder.footView.setVisibility(View.VISIBLE);
                if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
                    holder.headView.setBackgroundColor(ctx.getResources().getColor(R.color.dialog_msg_comz_zyful_unread));
                } else {
                    holder.headView.setBackgroundColor(ctx.getResources().getColor(R.color.dialog_msg_com_unread));
                }
            }

            // The mix widget is always visible in component rows because the layout holds no other
            // content widget.
            holder.itemMixLayout.setVisibility(View.VISIBLE);
            holder.itemMixLayout.setMixText(chat.getChatMix());

            // The component row's body gets the long-press menu, and openChat is then called with
            // rec true, so tapping it also marks the message read.
            MsgOnLongClickListener mol = new MsgOnLongClickListener(position, chat);
            holder.contentLayout.setOnLongClickListener(mol);

            // 打开该应用消息
            openChat(chat, holder, true);
        } else { // 自己或他人发送的消息
            // Normal bubble rows use item_dialog_normal. This is the only layout whose holder has
            // every widget that showByContentType toggles, so that method must only be called from
            // this branch.
            if (convertView != null) {
                view = convertView;
                holder = (PersonViewHolder) view.getTag();
            } else {
                holder = new PersonViewHolder();
                view = mInflater.inflate(R.layout.item_dialog_normal, parent, false);
                holder.timeLayout = (LinearLayout) view.findViewById(R.id.msg_dialog_time_layout);
                holder.timeView = (TextView) view.findViewById(R.id.msg_dialog_time);
                holder.headView = (ImageView) view.findViewById(R.id.msg_dialog_other);
                holder.dialogTextView = (TextView) view.findViewById(R.id.msg_dialog_detail_text);
                holder.dialogImageView = (ImageView) view.findViewById(R.id.msg_dialog_detail_img);
                holder.imageLayout = (LinearLayout) view.findViewById(R.id.msg_dialog_content_img_layout);
                holder.itemSoundLayout = (ItemDialogSoundLayout) view.findViewById(R.id.msg_dialog_sound_layout);
                holder.itemFileLayout = (ItemDialogFileLayout) view.findViewById(R.id.msg_dialog_file_layout);
                holder.itemNewsLayout = (ItemDialogNewsLayout) view.findViewById(R.id.msg_dialog_news_layout);
                holder.itemMixLayout = (ItemDialogMixLayout) view.findViewById(R.id.msg_dialog_mix_layout);
                holder.itemPositionLayout = (ItemDialogPositionLayout) view.findViewById(R.id.msg_dialog_position_layout);
                holder.itemLinkLayout = (ItemDialogLinkLayout) view.findViewById(R.id.msg_dialog_link_layout);
                holder.itemVideoLayout = (ItemDialogVideoLayout) view.findViewById(R.id.msg_dialog_video_layout);
                holder.footView = (ImageView) view.findViewById(R.id.msg_dialog_my);
                holder.layout = (LinearLayout) view.findViewById(R.id.msg_dialog_detail_layout);
                holder.stateLayout = (LinearLayout) view.findViewById(R.id.chat_state_layout);
                holder.blankView = view.findViewById(R.id.chat_blank_view);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.dialog_content_view);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.chat_progress_bar);
                holder.sendFail = (ImageView) view.findViewById(R.id.chat_send_fail);
                holder.refusedTipTextView = (TextView) view.findViewById(R.id.msg_refused_tip);
                holder.nameView = (TextView) view.findViewById(R.id.msg_dialog_detail_other_name);
                view.setTag(holder);
            }
            // The time text is always filled. The block below decides only whether its header is
            // shown.
            Date date = new Date();
            date.setTime(chat.getTimeStamp());
            holder.timeView.setText(DateUtil.getDateStr2(date));

            // "u:" chatters show a header when the gap from the previous row reaches 15 minutes.
            // "b:" chatters use the 10-minute rule when Urls.NanWaiTeacher equals
            // NanWaiTeacher_Yes, and otherwise a same-day check. Example: rows at 10:00 and 10:20
            // from a "u:" chatter show the header on the second row.
            if (position == 0) {
                holder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                long timeStamp = chat.getTimeStamp();
                Chat preChat = (Chat) getItem(position - 1);
                long preStamp = preChat.getTimeStamp();

                if (chat.getChatterId().startsWith("u:")) {
                    // 十五分钟显示一次时间
                    if (DateUtil.isInFifteenMinutes(preStamp, timeStamp))
                        holder.timeLayout.setVisibility(View.GONE);
                    else
                        holder.timeLayout.setVisibility(View.VISIBLE);
                } else if (chat.getChatterId().startsWith("b:")) {
                    if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                        if (!DateUtil.isInMinutes(preStamp, timeStamp, 10))
                            holder.timeLayout.setVisibility(View.VISIBLE);
                        else
                            holder.timeLayout.setVisibility(View.GONE);
                    } else {
                        // Uses isInSameDay, while component rows use isInOneDay for the same
                        // configuration.
                        if (!DateUtil.isInSameDay(preStamp, timeStamp))
                            holder.timeLayout.setVisibility(View.VISIBLE);
                        else
                            holder.timeLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Own messages put the avatar on the right (footView), hide the sender's name and left
            // avatar, and show the delivery status area instead of the spacer.
            if (chat.getInOut() == Chat.OUT) { // 自己发的消息
                holder.nameView.setVisibility(View.GONE);
                holder.headView.setVisibility(View.GONE);
                holder.footView.setVisibility(View.VISIBLE);

                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.blankView.setVisibility(View.GONE);

                // A bubble color on a mix item picks a drawable by name from package
                // SeuUtil.SUDY_TAG, so a color "blue" looks up "my_dialog_bg_blue". When no
                // drawable has that name, getIdentifier returns 0 and setBackgroundResource(0)
                // leaves the bubble with no background.
                if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX && chat.getChatMix() != null && chat.getChatMix().getDecoration() != null
                        && chat.getChatMix().getDecoration().getBubbleColor() != null
                        && chat.getChatMix().getDecoration().getBubbleColor().length() > 0) {

                    int drawableResId = ctx
                            .getResources()
                            .getIdentifier(
                                    "my_dialog_bg_" + chat.getChatMix().getDecoration().getBubbleColor(),
                                    "drawable", SeuUtil.SUDY_TAG);
                    holder.contentLayout.setBackgroundResource(drawableResId);
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.my_dialog_bg);
                }

                // Tapping your own avatar hides the keyboard and opens UserDetailActivity with no
                // extras.
                holder.footView.setOnClickListener(v -> {
                    SoftInputUtil.hideSoftInput(v);

                    Intent intent = new Intent(ctx, UserDetailActivity.class);
                    ctx.startActivity(intent);
                });

                // Own rows need the current user for the avatar. Without one, the avatar is not
                // loaded for this row.
                User user = SeuMobileUtil.getCurrentUser();
                if (user != null) {
                    // 显示自己的头像
                    ShowHeadUtil.getInstance(ctx).showContactListHead(user, holder.footView);
                }

                holder.layout.setGravity(Gravity.RIGHT); // 右对齐
                // Every status branch sets the progress bar, the failure icon and the tip text, so
                // a recycled row never keeps an indicator left from another message. Statuses not
                // listed here, such as sent, hide all three.
                if (chat.getDeliverStatus() == Chat.SENDING) { // 正在发送
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.sendFail.setVisibility(View.GONE);
                } else if (chat.getDeliverStatus() == Chat.SEND_FAIL) { // 发送失败
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.VISIBLE);
                    // Only failed sends get the failure-icon handler, which opens the resend, copy
                    // and delete menu.
                    holder.sendFail.setOnClickListener(new FailClick(chat));
                } else if (chat.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED) { // 对方未接收
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                    holder.refusedTipTextView.setVisibility(View.VISIBLE);
                    holder.refusedTipTextView.setText(ctx.getResources().getString(R.string.msg_unrecive));
                } else if (chat.getDeliverStatus() == Chat.FAIL_NOT_FOUND) { // 对方不存在
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                    holder.refusedTipTextView.setVisibility(View.VISIBLE);
                    holder.refusedTipTextView.setText(ctx.getResources().getString(R.string.msg_unrecive_not_found));
                } else { // 其他状态
                    holder.refusedTipTextView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.sendFail.setVisibility(View.GONE);
                }
            } else { // 其他人发送的消息
                // The sender's name is written but kept hidden in normal rows.
                holder.nameView.setVisibility(View.GONE);
                holder.nameView.setText(chat.getChatterName());

                holder.refusedTipTextView.setVisibility(View.GONE);
                holder.headView.setVisibility(View.VISIBLE);
                holder.footView.setVisibility(View.GONE);

                holder.stateLayout.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.VISIBLE);

                // Other people's bubbles use the same name lookup with the "other_dialog_bg_"
                // prefix. A missing drawable likewise resolves to 0 and clears the background.
                if (chat.getContentType() == Chat.CONTENT_TYPE_IM_MIX && chat.getChatMix() != null && chat.getChatMix().getDecoration() != null
                        && chat.getChatMix().getDecoration().getBubbleColor() != null
                        && chat.getChatMix().getDecoration().getBubbleColor().length() > 0) {

                    int drawableResId = ctx
                            .getResources()
                            .getIdentifier(
                                    "other_dialog_bg_" + chat.getChatMix().getDecoration().getBubbleColor(),
                                    "drawable", SeuUtil.SUDY_TAG);
                    holder.contentLayout.setBackgroundResource(drawableResId);
                } else {
                    holder.contentLayout.setBackgroundResource(R.drawable.other_dialog_bg);
                }

                Address addr = new Address(chat.getChatterId());
                if (addr.getProtocol().equals("u")) { // 个人
                    holder.headView.setOnClickListener(view1 -> {
                        // When the chatter id equals the user's own id, the tap opens the user's
                        // own detail screen. Otherwise it opens the contact screen with the name
                        // and the numeric id from the address path.
                        if (chat.getMyId().equals(chat.getChatterId())) {
                            SoftInputUtil.hideSoftInput(view1);
                            Intent intent = new Intent(ctx, UserDetailActivity.class);
                            ctx.startActivity(intent);
                        } else {
                            SoftInputUtil.hideSoftInput(view1);

                            Intent intent1 = new Intent(ctx, ContactUserDetailActivity.class);
                            intent1.putExtra("fromType", "user");
                            intent1.putExtra("fromActivity",
                                    "DialogNewActivity");
                            intent1.putExtra("haveSearchIcon", false);
                            intent1.putExtra("userName", chat.getChatterName());
                            intent1.putExtra("user",
                                    Long.parseLong(new Address(chat
                                            .getChatterId()).getPath()));
                            ctx.startActivity(intent1);
                        }
                    });
                    // The address path must parse as a long, or Long.parseLong throws while the
                    // row is being bound.
                    long userId = Long.parseLong(new Address(chat
                            .getChatterId()).getPath());
                    ShowHeadUtil.getInstance(ctx).showListHead(
                            map.get(Long.valueOf(userId)),
                            holder.headView,
                            userId);

                } else if (chat.getChatterId().equals("b:0")) {
                    ImageUtil.showNetWorkRoundImage("drawable://2131231182", holder.headView);
                } else {
                    ImageUtil.showNetWorkRoundImage(
                            Urls.GET_MESSAGE_BOX_URL + "?type=icon&boxId=" + addr.getPath(),
                            holder.headView);
                }

                // Incoming bubbles align left and never show sending progress or a failure icon.
                holder.layout.setGravity(Gravity.LEFT); // 左对齐
                holder.progressBar.setVisibility(View.GONE);
                holder.sendFail.setVisibility(View.GONE);
            }

            // 根据消息类型显示详细内容
            MsgOnLongClickListener mol = new MsgOnLongClickListener(
                    position, chat);
            // showByContentType runs before openChat. The first sets long-press handlers and
            // widget visibility; the second sets the body's tap handler, so both listeners are
            // attached on every bind.
            showByContentType(chat, holder, mol);

            // 打开该对话框
            openChat(chat, holder, false);
        }

        // itemMixLayout is null only in notice rows (type 0), which never look it up. The other
        // three layouts receive the message id on every bind.
        if (holder.itemMixLayout != null) {
            holder.itemMixLayout.setMsgId(chat.getId());
        }
        return view;
    }

    /**
     * Every branch sets the visibility of all nine content widgets, because a recycled row may
     * last have shown a different type. Each branch also attaches the long-press listener to the
     * bubble. Types not listed fall to the final text branch.
     */
    private void showByContentType(Chat tmp, PersonViewHolder holder,
                                   View.OnLongClickListener mol) {
        if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);

            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);

            holder.contentLayout.setOnLongClickListener(mol);

            // The photo widget loads the image into dialogImageView itself, keyed by the message
            // id.
            tmp.getChatPhoto().showImage(holder.dialogImageView, ctx, tmp.getId());
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
            // Sound rows get the listener on the bubble here and on the sound widget at the end of
            // the method.
            holder.itemSoundLayout.setChatData(tmp);
            holder.contentLayout.setOnLongClickListener(mol);

            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.VISIBLE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
            // File details come from the Chat itself. The file's tap action is set in openChat,
            // which opens DialogFileDetailActivity.
            holder.itemFileLayout.setChatData(tmp);

            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.VISIBLE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
            holder.contentLayout.setOnLongClickListener(mol);
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.VISIBLE);
            // Bubble news passes true, where the centered news layout passes false.
            holder.itemNewsLayout.setChatData(tmp, true);

            holder.contentLayout.setOnLongClickListener(mol);

            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.VISIBLE);
            // Mix content in a normal bubble; its decoration already chose the bubble background
            // in getView.
            holder.itemMixLayout.setMixText(tmp.getChatMix());

            holder.contentLayout.setOnLongClickListener(mol);

            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);

            holder.itemPositionLayout.setVisibility(View.VISIBLE);
            // The position widget fills itself from the chat. A tap opens DialogMapDetailActivity
            // through openChat.
            holder.itemPositionLayout.setChatData(tmp);

            holder.itemVideoLayout.setVisibility(View.GONE);

            holder.contentLayout.setOnLongClickListener(mol);
        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);

            holder.itemLinkLayout.setVisibility(View.VISIBLE);
            // Link preview widget; openChat opens its href in WebAppActivity on tap.
            holder.itemLinkLayout.setChatData(tmp);

            holder.itemVideoLayout.setVisibility(View.GONE);

            holder.contentLayout.setOnLongClickListener(mol);

        } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
            holder.dialogTextView.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);

            holder.itemVideoLayout.setVisibility(View.VISIBLE);
            // Video rows get no tap action in openChat, which falls to its empty listener for this
            // type.
            holder.itemVideoLayout.setChatData(tmp);

            holder.contentLayout.setOnLongClickListener(mol);
        } else {
            // Plain text and any other content type end up here and are shown as text after smiley
            // parsing.
            holder.imageLayout.setVisibility(View.GONE);
            holder.itemSoundLayout.setVisibility(View.GONE);
            holder.itemFileLayout.setVisibility(View.GONE);
            holder.itemNewsLayout.setVisibility(View.GONE);
            holder.itemMixLayout.setVisibility(View.GONE);

            holder.dialogTextView.setVisibility(View.VISIBLE);
            holder.itemPositionLayout.setVisibility(View.GONE);
            holder.itemLinkLayout.setVisibility(View.GONE);
            holder.itemVideoLayout.setVisibility(View.GONE);

            String linkShow = tmp.getContent();

            // Content longer than one character also has its link spans rewritten. When the parsed
            // text has at most one character, four spaces are put in front. Example: content "好"
            // parses to one character and is displayed as "    好". The parser runs up to three
            // times for the same input.
            if (linkShow.length() > 1) {
                // 文字
                holder.dialogTextView
                        .setText(parser.replace(linkShow, false).length() > 1 ? parser.replace(linkShow,
                                false) : "    " + parser.replace(linkShow, false));
                holder.contentLayout
                        .setOnLongClickListener(mol);

                // Link rewriting applies only when the parsed text is Spannable. canVisible is
                // true only when the message's link URL is non-null, not empty and not the literal
                // string "null", and it is passed into every MyURLSpan.
                if (holder.dialogTextView.getText() instanceof Spannable) {
                    // 超链接文字
                    boolean canVisible = tmp.getImLinkUrl() != null
                            && !tmp.getImLinkUrl().equals("")
                            && !tmp.getImLinkUrl().equals("null");
                    Spannable spanText = (Spannable) holder.dialogTextView
                            .getText();
                    // Spans are read from the text currently shown, and a copy is edited. Each
                    // span's start and end are taken from spanText because that span has already
                    // been removed from the copy.
                    URLSpan[] urls = spanText.getSpans(0,
                            holder.dialogTextView.getText().length(),
                            URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            holder.dialogTextView.getText());
                    for (int j = 0, length = urls.length; j < length; j++) {
                        URLSpan url = urls[j];
                        style.removeSpan(url);// 删除原有的URLSpan
                        // Each URLSpan is replaced over exactly the same character range by a
                        // MyURLSpan built from the same URL, so link clicks go through MyURLSpan
                        // instead of the default span.
                        style.setSpan(
                                new MyURLSpan(ctx, url.getURL(), canVisible),
                                spanText.getSpanStart(url),
                                spanText.getSpanEnd(url),
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.dialogTextView.setText(style);

                    // The movement method lets the spans receive clicks. The text view also gets
                    // the long-press listener, so pressing on the text opens the same menu as
                    // pressing on the bubble.
                    holder.dialogTextView
                            .setMovementMethod(LinkMovementClickMethod
                                    .getInstance());
                    holder.dialogTextView.setOnLongClickListener(mol);
                }
            } else {
                // Short content skips link rewriting but uses the same padding rule and the same
                // long-press wiring on the bubble and the text.
                holder.dialogTextView
                        .setText(parser.replace(linkShow, false).length() > 1 ? parser.replace(linkShow,
                                false) : "    " + parser.replace(linkShow, false));
                holder.contentLayout
                        .setOnLongClickListener(mol);
                holder.dialogTextView.setOnLongClickListener(mol);
            }
        }

        // Set for every content type, not just sound, since the sound widget exists in every
        // normal row even when hidden.
        holder.itemSoundLayout.setOnLongClickListener(mol);
    }

    /**
     * 打开对话框
     * <p/>
     * 布局：设置事件
     *
     * @param rec    true消息组件，false其他消息
     */
    private void openChat(Chat tmp, PersonViewHolder holder, boolean rec) {
        // For message type 3, a usable link URL opens a web page. Otherwise a "b:" chatter other
        // than "b:0" goes to the custom app-message handler. Any other chatter gets an empty click
        // listener from this branch.
        if (tmp.getMessageType() == Chat.MESSAGETYPE_EXTURL) { // 新应用消息
            // A link URL counts only when it is non-null, not empty and not the literal string
            // "null". The same test sets canVisible for text spans.
            if (tmp.getImLinkUrl() != null && !tmp.getImLinkUrl().equals("")
                    && !tmp.getImLinkUrl().equals("null")) { // 应用消息打开新网页
                // The URL is built at tap time. Example: chat id "m1", user id 7, uxid "ab" and
                // send id "s9" give
                // "iportal.im.imid=m1&iportal.im.recvUid=7&iportal.im.recvUxid=ab&iportal.im.recvBoxId=&ucp_sendMsgId=s9".
                // recvBoxId is always empty, and with no current user the uid and uxid values are
                // empty.
                holder.contentLayout.setOnClickListener(v -> {
                    if (rec) {
                        dealChatFromNet(tmp);
                    }
                    User user = SeuMobileUtil.getCurrentUser();

                    String params = "iportal.im.imid=" + tmp.getId() + "&iportal.im.recvUid=" + (user == null ? "" : user.getId()) + "&iportal.im.recvUxid=" + (user != null ? user.getUxid() : "") + "&iportal.im.recvBoxId=" + "&ucp_sendMsgId=" + tmp.getImAttrbutes("ucp_sendMsgId");
                    String appUrl = tmp.getImLinkUrl();
                    // The szitu client type opens the link exactly as stored. Other clients append
                    // the parameters with "&" when the URL already has a "?" and with "?"
                    // otherwise.
                    if (Urls.TargetType != ConfigConstant.ClientType_szitu) {
                        if (appUrl.indexOf("?") != -1) {
                            appUrl += "&" + params;
                        } else {
                            appUrl += "?" + params;
                        }
                    }

                    Intent intent = new Intent(ctx, WebAppActivity.class);
                    intent.putExtra("url", appUrl);
                    ctx.startActivity(intent);
                });
            } else if (tmp.getChatterId().startsWith("b:") && !tmp.getChatterId().equals("b:0")) { // 自定义消息
                // App-box messages other than "b:0" with no usable link are opened by
                // ChatOperationUtil.openAppMsg, after the message is marked read when rec is set.
                holder.contentLayout.setOnClickListener(v -> {
                    if (rec) {
                        dealChatFromNet(tmp);
                    }
                    ChatOperationUtil.openAppMsg(ctx, tmp);
                });
            } else {
                // An empty listener replaces any tap action left on a recycled row.
                holder.contentLayout.setOnClickListener(v -> {
                });
            }
        } else if (tmp.getChatterId().startsWith("u:") || tmp.getChatterId().startsWith("b:")) { // 个人消息、应用消息
            // For personal and app chatters, the tap action is chosen by content type. Photos open
            // DialogPictureActivity with the chat id, type "1" and the list from setChatPhotos,
            // and request a result with SettingManager.MsgPicActivity_ForResult.
            if (tmp.getContentType() == Chat.CONTENT_TYPE_PHOTO || tmp.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                holder.contentLayout.setOnClickListener(v -> {
                    SoftInputUtil.hideSoftInput(v);

                    Intent intent = new Intent(ctx, DialogPictureActivity.class);
                    intent.putExtra("chatId", tmp.getId());
                    intent.putExtra("type", "1");
                    intent.putExtra("photos", photos);
                    ctx.startActivityForResult(intent, SettingManager.MsgPicActivity_ForResult);
                });
            } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                // The keyboard is hidden only when the activity has a focused view. Files open
                // DialogFileDetailActivity with the document object, and a result is requested
                // with the literal code 3031.
                holder.contentLayout.setOnClickListener(v -> {
                    if (ctx.getCurrentFocus() != null) {
                        InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(ctx.getCurrentFocus()
                                .getWindowToken(), 0);
                    }

                    Intent intent = new Intent(ctx, DialogFileDetailActivity.class);
                    intent.putExtra("chatId", tmp.getId());
                    intent.putExtra("doc", tmp.getChatDocument());
                    ctx.startActivityForResult(intent, 3031);
                });
            } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                // Positions open DialogMapDetailActivity with only the chat id, and no result is
                // requested.
                holder.contentLayout.setOnClickListener(v -> {
                    if (ctx.getCurrentFocus() != null) {
                        InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(ctx.getCurrentFocus()
                                .getWindowToken(), 0);
                    }

                    Intent intent = new Intent(ctx, DialogMapDetailActivity.class);
                    intent.putExtra("chatId", tmp.getId());
                    ctx.startActivity(intent);
                });

            } else if (tmp.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                // Links open WebAppActivity at the stored href. The title shown is the link title,
                // or the href when the title is null or empty.
                holder.contentLayout.setOnClickListener(v -> {
                    if (ctx.getCurrentFocus() != null) {
                        InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                    }
                    Intent intent = new Intent(ctx, WebAppActivity.class);
                    intent.putExtra("url", tmp.getChatLink()
                            .getHref());

                    String aName = tmp.getChatLink().getTitle();
                    if (aName == null || aName.length() == 0) {
                        aName = tmp.getChatLink().getHref();
                    }
                    intent.putExtra(WebAppActivity.AppName, aName);
                    ctx.startActivity(intent);
                });
            } else {
                // Text, sound, news, mix, video and any other types get an empty tap handler,
                // which clears a listener left by a recycled row.
                holder.contentLayout.setOnClickListener(v -> {
                });
            }
        } else {
            // Chatters with neither prefix have no tap action except read marking, which runs only
            // for component rows (rec true).
            holder.contentLayout.setOnClickListener(v -> {
                if (rec) {
                    dealChatFromNet(tmp);
                }
            });
        }
    }

    /**
     * One holder type serves all four layouts. Each getView branch fills only the fields its
     * layout has and leaves the rest null, so code must check which row type it has before
     * touching a field.
     */
    class PersonViewHolder {
        public LinearLayout timeLayout;
        public TextView timeView;

        /**
         * Holds the other person's avatar in normal rows and the colored header strip in component
         * rows.
         */
        public ImageView headView;
        public TextView dialogTextView;
        public LinearLayout imageLayout;
        public ImageView dialogImageView;
        public ItemDialogSoundLayout itemSoundLayout;
        public ItemDialogFileLayout itemFileLayout;
        public ItemDialogNewsLayout itemNewsLayout;
        public ItemDialogMixLayout itemMixLayout;

        public ItemDialogPositionLayout itemPositionLayout;
        public ItemDialogLinkLayout itemLinkLayout;
        public ItemDialogVideoLayout itemVideoLayout;
        /**
         * The bubble or card body. It receives the tap handler from openChat and the long-press
         * menu.
         */
        public LinearLayout contentLayout;

        /**
         * Holds the user's own avatar in normal rows and the unread marker in component rows.
         */
        public ImageView footView;

        /**
         * Shown in place of stateLayout for incoming messages.
         */
        public View blankView;

        public LinearLayout stateLayout;
        public LinearLayout layout;
        public ProgressBar progressBar;
        public ImageView sendFail;

        public TextView refusedTipTextView;
        public TextView nameView;
    }

    /**
     * 删除聊天记录
     */
    private void deleteMsgFromLocal(Chat msg) {
        // Deletes the chat row by id. The conversation row with the same id is also deleted, but
        // only for the shtvu or suda client types or when Urls.SendMsg is SendMsg_NotNeed. It then
        // removes the item from the shared list and updates the title time and possibly the
        // conversation preview.
        String msgId = msg.getId();
        try {
            Dao<Chat, String> chatDao = DBHelper.getInstance(ctx).getChatDao();
            Dao conversationDao = DBHelper.getInstance(ctx).getConversationDao();

            chatDao.executeRaw("delete from t_m_chat where id=?", msgId);
            if (Urls.TargetType == ConfigConstant.ClientType_shtvu || Urls.TargetType == ConfigConstant.ClientType_suda || Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
                conversationDao.executeRaw("delete from t_m_conversation where id=?", msgId);
            }

            // The index is taken before removal so that deleting the last message can be detected.
            // Example: with five items, deleting index 4 leaves size 4, so index equals size and
            // the preview is rewritten from the new last item. Deleting index 2 leaves the preview
            // alone.
            int index = chatList.indexOf(msg);
            chatList.remove(msg);
            if (chatList.size() > 0) {
                // The remaining last element becomes the newest message. Its timestamp is posted
                // so that the title time can follow it.
                Chat msgRef = chatList.get(chatList.size() - 1);

                // 更新标题时间
                EventBus.getDefault().post(new MsgAdapterEvent(msgRef.getTimeStamp()));
                // The conversation preview is looked up by the chatter id of the new last message
                // and gets its content text and timestamp as a string.
                if (index == chatList.size()) { // 删除最后一条消息
                    conversationDao.executeRaw(
                            "update t_m_conversation set msgContent=? , msgTimeStamp=? where targetId=?",
                            ChatOperationUtil.getContentFromChat(ctx, msgRef),
                            "" + msgRef.getTimeStamp(), msgRef.getChatterId());
                }
            } else { // 聊天记录被删除完
                // 更新标题时间
                EventBus.getDefault().post(new MsgAdapterEvent(System.currentTimeMillis()));
            }

            // The refresh happens only when every database call succeeds. An SQLException from the
            // raw deletes happens before the list removal, so the list stays unchanged; one from
            // the preview update comes after the removal, so only the refresh is skipped.
            notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Captures the message and its row position at bind time. The position is used only to check
     * the row type when the menu is chosen.
     */
    @NBSInstrumented
    class MsgOnLongClickListener implements View.OnLongClickListener {
        private Chat item;
        private int chooseItem;

        private int position;


        public MsgOnLongClickListener(int position, Chat item) {
            this.item = item;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // The instrumentation enter and exit calls bracket the whole handler. Returning true
            // consumes the long press, so no tap follows it.
            NBSActionInstrumentation.onLongClickEventEnter(view, this);
            // The popup anchor is the horizontal center of the pressed view at its top edge on
            // screen. Example: a view at x 100 with width 200 anchors at x 200.
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            float locationY = location[1];
            float locationX = location[0];

            Log.e("", "OldListY:" + locationY);

            // Four menus, first match wins. A sent plain-text message, when neither the shtvu nor
            // the suda client type applies and Urls.SendMsg is SendMsg_Need, gets copy, forward
            // and delete. A centered mix row gets delete only. Any content type outside the
            // excluded list gets copy and delete. Everything else gets forward and delete; for a
            // mix item in a bubble row, forward only shows a toast.
            if (item.getDeliverStatus() == Chat.SENT
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_MIX
                    && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_suda
                    && Urls.SendMsg == ConfigConstant.SendMsg_Need && item.getContentType() == Chat.CONTENT_TYPE_PLAIN_TEXT) {
                new QQTipView.Builder(ctx, rootCon, (int) locationX + view.getWidth() / 2, (int) locationY).addItem(new QQTipItem("复制")).addItem(new QQTipItem("转发")).addItem(new QQTipItem("删除")).setOnItemClickListener(new QQTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String tag, int position) {
                        // The position argument here is the menu index and shadows the row
                        // position field. Copy strips mention tags: each match of the lazy pattern
                        // from "<at" through uid, uxid and name up to "/>" becomes a single space,
                        // so "hi <at uid=1 uxid=a name=b/>!" is copied as "hi  !".
                        if (position == 0) {
                            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (item.getContentType() == Chat.CONTENT_TYPE_PHOTO
                                    || item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                ToastUtil.show("图片不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_SOUND
                                    || item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                ToastUtil.show("语音不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                ToastUtil.show("文件不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                                ToastUtil.show("新闻不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                ToastUtil.show("不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                                ToastUtil.show("位置不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                                ToastUtil.show("链接不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                ToastUtil.show("视频不能复制到剪贴板");
                                clipboard.setText("");
                            } else {
                                clipboard.setText(item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                            }
                        } else if (position == 1) {
                            if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                ToastUtil.show("不能转发");
                                return;
                            }
                            // Forwarding builds a new Chat from the content and type. The media
                            // resource ids are rewritten as "ref:" plus the source id plus the old
                            // id, unless they already start with "ref", so forwarding a forward
                            // keeps the first reference. Example: source "m5" with resId "r9"
                            // gives "ref:m5:r9". resId must be non-null; thumbId is checked for
                            // null.
                            Chat chat = ChatOperationUtil.refChat(ctx, item.getContent(), item.getContentType());

                            String resId = ChatOperationUtil.getResId(item);
                            String thumbId = ChatOperationUtil.getThumbResId(item);

                            if (resId.length() > 0 && !resId.startsWith("ref")) {
                                ChatOperationUtil.setResId(chat, "ref:" + item.getId() + ":" + resId);
                            }

                            if (thumbId != null && thumbId.length() > 0 && !thumbId.startsWith("ref")) {
                                ChatOperationUtil.setThumbResId(chat, "ref:" + item.getId() + ":" + thumbId);
                            }

                            // The copy keeps the sent state only when the source was sent. Any
                            // other source state makes the copy start as sending.
                            if (item.getDeliverStatus() == Chat.SENT) {
                                chat.setDeliverStatus(Chat.SENT);
                            } else {
                                chat.setDeliverStatus(Chat.SENDING);
                            }

                            // The new chat travels as an intent extra to the conversation picker,
                            // which handles the actual forwarding.
                            Intent intent = new Intent(ctx, DialogRefSelectConvActivity.class);
                            intent.putExtra("refChat", chat);
                            ctx.startActivity(intent);
                        } else if (position == 2) {
                            // Routing after confirmation: a failed, still-sending, refused or
                            // not-found message is deleted only locally. A sent message, or any
                            // other status, goes to the server first, and the local copy is
                            // removed only if the server reports success.
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle("删除后将不会出现在消息列表中");
                            alert.setPositiveButton("删除", (dialog, which) -> {
                                if (item.getDeliverStatus() == Chat.SEND_FAIL) { // 发送失败
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENDING) { // 正在发送
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENT) { // 发送成功
                                    deleteMsgFromNet(item);
                                } else if (item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                    deleteMsgFromLocal(item);
                                } else {
                                    deleteMsgFromNet(item);
                                }

                                dialog.dismiss();
                            });
                            alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                            alert.show();
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                }).create();
            } else if (getItemViewType(position) == 1 && item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                new QQTipView.Builder(ctx, rootCon, (int) locationX + view.getWidth() / 2, (int) locationY).addItem(new QQTipItem("删除")).setOnItemClickListener(new QQTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String tag, int position) {
                        if (position == 0) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle("删除后将不会出现在消息列表中");
                            alert.setPositiveButton("删除", (dialog, which) -> {
                                if (item.getDeliverStatus() == Chat.SEND_FAIL) { // 发送失败
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENDING) { // 正在发送
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENT) { // 发送成功
                                    deleteMsgFromNet(item);
                                } else if (item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                    deleteMsgFromLocal(item);
                                } else {
                                    deleteMsgFromNet(item);
                                }

                                dialog.dismiss();
                            });
                            alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                            alert.show();
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                }).create();

            } else if (item.getContentType() != Chat.CONTENT_TYPE_PHOTO
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_PHOTO
                    && item.getContentType() != Chat.CONTENT_TYPE_SOUND
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_SOUND
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_FILE
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_NEWS
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_MIX
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_POSITION
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_LINK
                    && item.getContentType() != Chat.CONTENT_TYPE_IM_VIDEO) {
                // Any content type outside the listed media and rich types gets copy and delete.
                // In this menu the copy branch reaches only the final text case.
                new QQTipView.Builder(ctx, rootCon, (int) locationX + view.getWidth() / 2, (int) locationY).addItem(new QQTipItem("复制")).addItem(new QQTipItem("删除")).setOnItemClickListener(new QQTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String tag, int position) {
                        // Same copy rules and mention stripping as the first menu.
                        if (position == 0) {
                            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (item.getContentType() == Chat.CONTENT_TYPE_PHOTO
                                    || item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                                ToastUtil.show("图片不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_SOUND
                                    || item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                                ToastUtil.show("语音不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                                ToastUtil.show("文件不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                                ToastUtil.show("新闻不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                ToastUtil.show("不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                                ToastUtil.show("位置不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                                ToastUtil.show("链接不能复制到剪贴板");
                                clipboard.setText("");
                            } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                                ToastUtil.show("视频不能复制到剪贴板");
                                clipboard.setText("");
                            } else {
                                clipboard.setText(item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                            }
                        } else if (position == 1) {
                            // Delete at menu index 1 uses the same status routing as the other
                            // menus.
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle("删除后将不会出现在消息列表中");
                            alert.setPositiveButton("删除", (dialog, which) -> {
                                if (item.getDeliverStatus() == Chat.SEND_FAIL) { // 发送失败
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENDING) { // 正在发送
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENT) { // 发送成功
                                    deleteMsgFromNet(item);
                                } else if (item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                    deleteMsgFromLocal(item);
                                } else {
                                    deleteMsgFromNet(item);
                                }

                                dialog.dismiss();
                            });
                            alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                            alert.show();
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                }).create();
            } else {
                // Media and rich types end up here with forward and delete. Mix items arrive here
                // when they sit in a normal bubble row.
                new QQTipView.Builder(ctx, rootCon, (int) locationX + view.getWidth() / 2, (int) locationY).addItem(new QQTipItem("转发")).addItem(new QQTipItem("删除")).setOnItemClickListener(new QQTipView.OnItemClickListener() {
                    @Override
                    public void onItemClick(String tag, int position) {
                        // Forward works as in the first menu. A mix item returns after the toast,
                        // before any Chat is built.
                        if (position == 0) {
                            if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                                ToastUtil.show("不能转发");
                                return;
                            }
                            Chat chat = ChatOperationUtil.refChat(ctx, item.getContent(), item.getContentType());

                            String resId = ChatOperationUtil.getResId(item);
                            String thumbId = ChatOperationUtil.getThumbResId(item);

                            if (resId.length() > 0 && !resId.startsWith("ref")) {
                                ChatOperationUtil.setResId(chat, "ref:" + item.getId() + ":" + resId);
                            }

                            if (thumbId != null && thumbId.length() > 0 && !thumbId.startsWith("ref")) {
                                ChatOperationUtil.setThumbResId(chat, "ref:" + item.getId() + ":" + thumbId);
                            }

                            if (item.getDeliverStatus() == Chat.SENT) {
                                chat.setDeliverStatus(Chat.SENT);
                            } else {
                                chat.setDeliverStatus(Chat.SENDING);
                            }

                            Intent intent = new Intent(ctx, DialogRefSelectConvActivity.class);
                            intent.putExtra("refChat", chat);
                            ctx.startActivity(intent);
                        } else if (position == 1) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle("删除后将不会出现在消息列表中");
                            alert.setPositiveButton("删除", (dialog, which) -> {
                                if (item.getDeliverStatus() == Chat.SEND_FAIL) { // 发送失败
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENDING) { // 正在发送
                                    deleteMsgFromLocal(item);
                                } else if (item.getDeliverStatus() == Chat.SENT) { // 发送成功
                                    deleteMsgFromNet(item);
                                } else if (item.getDeliverStatus() == Chat.FAIL_SENDING_REFUSED || item.getDeliverStatus() == Chat.FAIL_NOT_FOUND) {
                                    deleteMsgFromLocal(item);
                                } else {
                                    deleteMsgFromNet(item);
                                }

                                dialog.dismiss();
                            });
                            alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                            alert.show();
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                }).create();
            }
            // Always reached, whichever menu was shown, so the instrumentation exit matches the
            // enter call.
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    }

    /**
     * 删除聊天记录
     */
    private void deleteMsgFromNet(final Chat msg) {
        // The id "-1" skips the server and deletes only locally. Otherwise the owner and message
        // ids are posted. A result of "1" then deletes locally; any other result logs the reason;
        // a null body or a failed request leaves the message in place.
        final String msgId = msg.getId();
        if (msgId.equals("-1")) {
            deleteMsgFromLocal(msg);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("ownerId", msg.getMyId());
        params.put("messageId", msgId);

        SeuHttpClient.getClient().post(Urls.DELETE_MSG_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    if (json != null) {
                        if (json.getString("result").equals("1")) {
                            deleteMsgFromLocal(msg);
                        } else {
                            // Inside the handler, toString() refers to the response handler
                            // object, not to the adapter.
                            SeuLogUtil.error(toString(), json.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                // The parent handler runs after the result is handled, even when parsing threw.
                super.onSuccess(statusCode, headers, json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 重发消息
     */
    private void sendMsg(Chat chat, String path) {
        // A non-empty path must point to an existing file; if it does not, the user sees a toast
        // and the message stays in its failed state. An empty path, as used for text, skips the
        // check.
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (!file.exists()) {
                ToastUtil.show("获取文件失败");
                return;
            }
        }

        // The row flips to sending at once. The actual send is done by whoever listens for the
        // MsgAdapterEvent that carries the chat and path.
        chat.setDeliverStatus(Chat.SENDING);
        this.notifyDataSetChanged();

        EventBus.getDefault().post(new MsgAdapterEvent(chat, path));
    }

    /**
     * 发送失败时的操作菜单
     */
    @NBSInstrumented
    class FailClick implements View.OnClickListener {
        /**
         * Attached only to failed sends. Its menu offers resend, copy and delete.
         */
        private Chat item;

        public FailClick(Chat item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            float locationY = location[1];
            float locationX = location[0];

            // Anchored like the long-press menu, at the center of the failure icon's top edge.
            new QQTipView.Builder(ctx, rootCon, (int) locationX + view.getWidth() / 2, (int) locationY).addItem(new QQTipItem("重发")).addItem(new QQTipItem("复制")).addItem(new QQTipItem("删除")).setOnItemClickListener(new QQTipView.OnItemClickListener() {
                @Override
                public void onItemClick(String tag, int position) {
                    // Resend picks the local file: photos send their thumbnail path, sound sends
                    // the audio path, and files send their path only after checkNet accepts the
                    // size. Every other type resends with an empty path.
                    if (position == 0) {
                        // 重发
                        if (item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) { // 图片消息
                            sendMsg(item, item.getChatPhoto().getThumb().getPath()); // 缩略图路径
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) { // 语音消息
                            sendMsg(item, item.getChatSound().getAudio().getPath());
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {// 文件消息
                            // The file size is converted to a kilobyte string for checkNet. If the
                            // check fails, nothing is resent and the status stays failed.
                            String msgSize = SeuUtil.changeBtoKb(item.getChatDocument().getFile().getSize());

                            SeuMobileUtil.checkNet(ctx, new SeuMobileUtil.CheckNetListener() {
                                @Override
                                public void checkDone() {
                                    sendMsg(item, item.getChatDocument().getFile().getPath());
                                }

                                @Override
                                public void checkFail() {
                                }

                            }, msgSize);
                        } else {
                            sendMsg(item, "");
                        }
                    } else if (position == 1) {
                        // 复制
                        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Same copy rules and mention stripping as the long-press menus.
                        if (item.getContentType() == Chat.CONTENT_TYPE_PHOTO
                                || item.getContentType() == Chat.CONTENT_TYPE_IM_PHOTO) {
                            ToastUtil.show("图片不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_SOUND
                                || item.getContentType() == Chat.CONTENT_TYPE_IM_SOUND) {
                            ToastUtil.show("语音不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_FILE) {
                            ToastUtil.show("文件不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_NEWS) {
                            ToastUtil.show("新闻不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_MIX) {
                            ToastUtil.show("不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_POSITION) {
                            ToastUtil.show("位置不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_LINK) {
                            ToastUtil.show("链接不能复制到剪贴板");
                            clipboard.setText("");
                        } else if (item.getContentType() == Chat.CONTENT_TYPE_IM_VIDEO) {
                            ToastUtil.show("视频不能复制到剪贴板");
                            clipboard.setText("");
                        } else {
                            clipboard.setText(item.getContent().replaceAll("<at.*?uid.*?uxid.*?name.*?/>", " "));
                        }
                    } else if (position == 2) {
                        // 删除
                        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                        alert.setTitle("删除后将不会出现在消息列表中");
                        // Deleting from this menu is always local, because a failed message is not
                        // routed to the server.
                        alert.setPositiveButton("删除", (dialog, which) -> {
                            deleteMsgFromLocal(item);
                            dialog.dismiss();
                        });
                        alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                        alert.show();
                    }
                }

                @Override
                public void dismiss() {
                }
            }).create();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * 处理已读
     */
    private void dealChatFromNet(Chat tmp) {
        // Already-read messages return at once, so repeated taps send at most one read command per
        // message as long as the flag holds.
        if (tmp.isDeal()) {
            return;
        }
        // 通知服务器已读
        Command command = new Command();
        // The server is told through a setMessageRead command with the message id as its only
        // parameter. It is sent with a null callback, so the local update does not wait for a
        // reply.
        command.setMethod("setMessageRead");

        Map<String, Object> map = new HashMap<>();
        map.put("messageId", tmp.getId());
        command.setParams(map);

        XMPPManager.getInstance().sendCommand(command, null);

        // The local update runs right after the command is handed over, whether or not the server
        // receives it.
        dealChatFromLocal(tmp);
    }

    /**
     * 处理已读
     */
    private void dealChatFromLocal(Chat tmp) {
        // The flag is set on the shared Chat before the database update, so the row shows as read
        // even if the update throws.
        try {
            Dao<Chat, String> daoChat = DBHelper
                    .getInstance(ctx).getChatDao();

            tmp.setDeal(true);
            daoChat.update(tmp);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        // The refresh redraws component rows with the read color and no unread marker.
        notifyDataSetChanged();

        // The conversation for this user and chatter is updated after the chat row, so its state
        // reflects the new read flag.
        MessageSaveUtil
                .updateCurrentConversation(
                        tmp.getMyId(), tmp.getChatterId(),
                        ctx);
    }
}
