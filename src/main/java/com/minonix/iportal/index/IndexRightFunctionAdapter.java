/*
 * Shows the side-menu function entries as RecyclerView rows, one row per RightFunction in the
 * supplied list. Each bind loads the row icon with Glide and reads the entry's getRight() key to
 * choose the row label and its click action. The actions open the scanner, settings, contacts,
 * feedback or the user's QR code. Contacts, feedback and QR code check for a current user at click
 * time and start login instead when there is none.
 */
package com.minonix.iportal.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.db.index.RightFunction;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.PopWindowEvent;
import com.minonix.iportal.mine.MyQRCodeActivity;
import com.minonix.iportal.mine.SettingActivity;
import com.minonix.iportal.mine.UserFeedBackActivity;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.zxing.client.MipcaActivityCapture;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IndexRightFunctionAdapter extends RecyclerView.Adapter<IndexRightFunctionAdapter.FunctionHolder> {

    /**
     * Used for inflation, Glide, Intents and, in the contact and suggestion branches, cast to
     * Activity, so it must be an Activity whenever those rows are clicked.
     */
    private Context mCtx;
    private List<RightFunction> list;

    /**
     * Keeps the caller's list itself, so later changes to that list are what the next bind and
     * getItemCount read.
     */
    public IndexRightFunctionAdapter(Context mCtx, List<RightFunction> list) {
        this.mCtx = mCtx;
        this.list = list;
    }

    @NonNull
    @Override
    public FunctionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        return new FunctionHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_index_function,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionHolder holder, int position) {

        RightFunction func = list.get(position);

        String iconUrl = func.getRightIcon();
        // A null or empty URL still goes through Glide, loading an empty string so only the
        // placeholder appears.
        if(iconUrl == null || iconUrl.length() == 0) {
            Glide.with(mCtx).load("").placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
        } else {
            // "drawable://<resId>" refers to a local drawable resource
            if(iconUrl.startsWith("drawable://")) {
                Glide.with(mCtx).load(Integer.parseInt(iconUrl.substring(11)))
                        .placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
            } else {
                Glide.with(mCtx).load(iconUrl).placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
            }
        }

        // Keys are matched case-sensitively in this order and the first match wins; a null key
        // throws on equals.
        if(func.getRight().equals("ScanVC")) {
            holder.rightContent.setText("扫一扫");
            holder.linearLayout.setOnClickListener(v -> {
                Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
                PopWindowEvent event = new PopWindowEvent("");
                // The PopWindowEvent goes out on the default EventBus before the scanner starts,
                // so subscribers get it first; the "main" scan branch below posts nothing.
                EventBus.getDefault().post(event);
                mCtx.startActivity(intent);
            });
        } else if(func.getRight().equals("SetVC")) {
            holder.rightContent.setText("设置");
            holder.linearLayout.setOnClickListener(v -> {
                Intent intent = new Intent(mCtx, SettingActivity.class);
                mCtx.startActivity(intent);
            });
        } else if(func.getRight().equals("contact")) {
            holder.rightContent.setText("通讯录");
            holder.linearLayout.setOnClickListener(v->{
                // The user is looked up on each click rather than at bind, so a login made after
                // binding is seen.
                User user = SeuMobileUtil.getCurrentUser();
                if(user == null){
                    // The cast requires mCtx to be an Activity.
                    SeuMobileUtil.startLoginActivityForResultToDialog((Activity) mCtx);
                }else{
                    ContactUtilNew.initContactFomeNet(mCtx, false);
                    Intent intent = new Intent(mCtx, ContactActivity.class);
                    mCtx.startActivity(intent);
                }
            });
        } else if(func.getRight().equals("suggestion")) {
            holder.rightContent.setText("意见反馈");
            holder.linearLayout.setOnClickListener(v->{
                User user = SeuMobileUtil.getCurrentUser();
                if(user != null){
                    Intent intent = new Intent(mCtx, UserFeedBackActivity.class);
                    mCtx.startActivity(intent);
                }else{
                    SeuMobileUtil.startLoginActivityForResultToDialog((Activity) mCtx);
                }
            });
        } else if (func.getRight().equals("main") && Urls.TargetType == ConfigConstant.ClientType_NanWaiTeacher){
            holder.rightContent.setText("扫一扫");
            holder.linearLayout.setOnClickListener(v->{
                Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
                mCtx.startActivity(intent);
            });
		} else if(func.getRight().equals("myqrcode")) {
            holder.rightContent.setText("我的二维码");
            holder.linearLayout.setOnClickListener(v -> {
                User user = SeuMobileUtil.getCurrentUser();
                if(user != null) {
                    Intent intent = new Intent(mCtx, MyQRCodeActivity.class);
                    mCtx.startActivity(intent);
                } else {
                    // Unlike the contact and suggestion rows, this one uses startLoginActivity
                    // with the plain Context, so no Activity cast is needed here.
                    SeuMobileUtil.startLoginActivity(mCtx);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called with it.
        if(list == null)
            return 0;
        return list.size();
    }

    /**
     * Looks up the row views once per holder. Clicks go to the R.id.scan layout, not to the whole
     * item view.
     */
    class FunctionHolder extends RecyclerView.ViewHolder{
        ImageView rightIcon;
        TextView rightContent;
        LinearLayout linearLayout;
        public FunctionHolder(@NonNull View itemView) {
            super(itemView);
            rightIcon = (ImageView) itemView.findViewById(R.id.right_icon);
            rightContent = (TextView) itemView.findViewById(R.id.right_text);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.scan);
        }
    }
}
