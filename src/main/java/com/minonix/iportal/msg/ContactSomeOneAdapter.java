/*
 * Binds a list of ContactSomeOneItem entries to rows that show a name and a content value, and
 * gives each row a click action chosen by the item's type. Rows typed 联系方式 with non-empty content
 * show a formatted number and a call icon and open CallMsgPopupWindow with the number; rows typed
 * 邮箱 open an email chooser; every other row gets an empty listener. Rows are recycled through a
 * ViewHolder kept in the view's tag, so each branch sets the icon visibility and the click
 * listener again on every bind. Formatting and access checks read the static
 * ContactUserDetailActivity.identity.
 */
package com.minonix.iportal.msg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.mine.CallMsgPopupWindow;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 联系人
 */

public class ContactSomeOneAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so the adapter always reads the caller's current list.
     */
    private List<ContactSomeOneItem> list;

    public ContactSomeOneAdapter(Context ctx, List<ContactSomeOneItem> list) {
        super();
        this.ctx = ctx;
        this.list = list;
        inflater = LayoutInflater.from(this.ctx);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }




    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final ContactSomeOneItem item = (ContactSomeOneItem) getItem(position);
        // A new row is inflated only when there is no recycled view; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_someone, null);
            viewHolder = new ViewHolder();
            viewHolder.contactlayout = (LinearLayout) convertView
                    .findViewById(R.id.contactdetail_layout);
            viewHolder.contactName = (TextView) convertView
                    .findViewById(R.id.contact_name);
            viewHolder.contactContent = (TextView) convertView
                    .findViewById(R.id.contact_content);
            viewHolder.iphone_call = (ImageView) convertView.findViewById(R.id.iphone_call);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The raw content is set first; the contact branch overwrites it with the formatted
        // number.
        viewHolder.contactName.setText(item.getName());
        viewHolder.contactContent.setText(item.getContent());
        // getType() is called without a null check, so every item needs a type.
        if (item.getType().equals("联系方式") && item.getContent() != null && !"".equals(item.getContent())) {
            String content = SeuUtil.getMobileStyle(item.getContent(), ContactUserDetailActivity.identity, ctx);
            viewHolder.contactContent.setText(content);
            viewHolder.iphone_call.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so a recycled row never keeps the previous
            // item's action.
            viewHolder.contactlayout.setOnClickListener(v -> {
                // With a network the identity test decides whether to stop; without one the
                // NanWaiTeacher config flag decides instead.
                if (NetWorkHelper.isNetworkAvailable(ctx)) {
                    if (SeuMobileUtil.isNanwaiParent(ContactUserDetailActivity.identity)) {
                        return;
                    }
                } else {
                    if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                        return;
                    }
                }

                String content1 = item.getContent();
                Intent intent = new Intent(ctx, CallMsgPopupWindow.class);
                // On a tablet the click does nothing and no popup opens.
                if (SeuUtil.isTablet(ctx)) {
                    return;
                }
                if (content1 != null && !"".equals(content1.trim())) {
                    // Splits on an ASCII comma, a vertical bar or a full-width comma, e.g.
                    // "123,456|789" gives three parts and isManyNumber true; the whole trimmed
                    // string is still passed as phoneNum.
                    Pattern pattern = Pattern.compile("(\\,)|(\\|)|(\\，)");
                    String[] phoneArr = pattern.split(content1);
                    if (phoneArr.length > 1) {
                        intent.putExtra("isManyNumber", true);
                    } else {
                        intent.putExtra("isManyNumber", false);
                    }

                    String tp = item.getName();
                    boolean flag;
                    // Extra items count as mobile only when the name is exactly 手机; others need
                    // the id mobilePhone, ignoring case. A mobile entry opens the popup as
                    // callMsg, any other as call.
                    if (item.isExtra()) {
                        if (tp == null || !tp.equals("手机")) {
                            flag = false;
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = "mobilePhone".equalsIgnoreCase(item
                                .getId());
                    }

                    if (flag) {
                        intent.putExtra("type", "callMsg");
                        intent.putExtra("phoneNum", content1.trim());
                        ctx.startActivity(intent);
                    } else {
                        intent.putExtra("type", "call");
                        intent.putExtra("phoneNum", content1.trim());
                        ctx.startActivity(intent);
                    }
                }
            });
        } else if (item.getType().equals("邮箱") && item.getContent() != null && !"".equals(item.getContent())) {
            viewHolder.contactlayout.setOnClickListener(v -> {

                Uri uri = Uri.parse("mailto:" + item.getContent().trim());
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                // resolveActivity checks that some app handles mailto before the chooser is
                // started, so a device without a mail app gets a toast instead of an
                // ActivityNotFoundException.
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(Intent.createChooser(intent, "Choose Email Client"));
                } else {
                    ToastUtil.show("请先安装邮件客户端");
                }
            });
            viewHolder.iphone_call.setVisibility(View.GONE);
        } else {
            // The empty listener replaces any action left on a recycled row.
            viewHolder.iphone_call.setVisibility(View.GONE);
            viewHolder.contactlayout.setOnClickListener(v -> {
            });
        }

        return convertView;
    }

    private class ViewHolder {
        LinearLayout contactlayout;
        TextView contactName;
        TextView contactContent;
        ImageView iphone_call;
    }
}
