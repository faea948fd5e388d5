package com.minonix.iportal.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.db.index.RightFunction;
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

public class IndexFunctionAdapter extends BaseAdapter {

	/**
	 * The constructor stores the caller's list reference as is, and getCount, getItem and getView
	 * all read it directly.
	 */
	private List<RightFunction> list;
	private LayoutInflater inflater;
	/**
	 * Holds the SudyActivity from the constructor, so the (Activity) casts in the contact and
	 * suggestion handlers hold.
	 */
	private Context mCtx;

	public IndexFunctionAdapter(SudyActivity context, List<RightFunction> list) {
		mCtx = context;
		this.list = list;
		inflater = LayoutInflater.from(mCtx);
	}

	/**
	 * Caches the looked-up child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class FunctionHolder {
		ImageView rightIcon;
		TextView rightContent;
        LinearLayout linearLayout;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries are inserted or removed.
		return position;
	}

	@Override
	public int getCount() {

		return list.size();
	}
	
	
	public View getView(int position, View convertView, ViewGroup arg2) {
		final RightFunction item = list.get(position);
		FunctionHolder holder;
		if (convertView == null) {
			holder = new FunctionHolder();
			convertView = inflater.inflate(R.layout.item_index_function, null);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.right_icon);
			holder.rightContent = (TextView) convertView
					.findViewById(R.id.right_text);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.scan);
			convertView.setTag(holder);
		} else {
			holder = (FunctionHolder) convertView.getTag();
		}
		
		
		String iconurl=item.getRightIcon();
		// Null and empty icons both load an empty string with the app_icon_bg placeholder, which
		// also replaces any image left in a recycled row.
		if(iconurl == null || iconurl.length() == 0){
			Glide.with(mCtx).load("").placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
		}else if(iconurl.startsWith("drawable://")){
			Glide.with(mCtx).load(Integer.parseInt(iconurl.substring(11))).placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
		}else{
			Glide.with(mCtx).load(iconurl).placeholder(R.drawable.app_icon_bg).into(holder.rightIcon);
		}
		// getRight must be non-null, and the match is exact and case-sensitive; a key matching
		// none of the branches sets neither text nor listener.
		if(item.getRight().equals("ScanVC")){
			holder.rightContent.setText("扫一扫");
			holder.linearLayout.setOnClickListener(v -> {
				Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
				// Scan first posts a PopWindowEvent built with an empty string on the default bus,
				// then opens the capture screen.
				PopWindowEvent taskItemEvent=new PopWindowEvent("");
				EventBus.getDefault().post(taskItemEvent);
				mCtx.startActivity(intent);
			});
		}else if(item.getRight().equals("SetVC")){
			holder.rightContent.setText("设置");
			holder.linearLayout.setOnClickListener(v -> {
				Intent intent = new Intent(mCtx, SettingActivity.class);
				mCtx.startActivity(intent);
			});
		}else if(item.getRight().equals("contact")){
			holder.rightContent.setText("通讯录");
			holder.linearLayout.setOnClickListener(v -> {
				// With no current user the dialog login is started, which needs mCtx to be an
				// Activity; otherwise the contacts load is started before ContactActivity opens.
				if(SeuMobileUtil.getCurrentUser()==null){
					SeuMobileUtil.startLoginActivityForResultToDialog((Activity)mCtx);
				}else{
					ContactUtilNew.initContactFomeNet(mCtx, false);
					Intent intent = new Intent(mCtx, ContactActivity.class);
					mCtx.startActivity(intent);
				}
			});
		}else if(item.getRight().equals("suggestion")){
			holder.rightContent.setText("意见反馈");
			holder.linearLayout.setOnClickListener(v -> {
				if(SeuMobileUtil.getCurrentUser()!=null){
					Intent intent = new Intent(mCtx, UserFeedBackActivity.class);
					mCtx.startActivity(intent);
				}else{
					SeuMobileUtil.startLoginActivityForResultToDialog((Activity)mCtx);
				}
			});
		}else if(item.getRight().equals("main")){
			// "main" gets a label and a listener only when Urls.TargetType equals
			// ClientType_NanWaiTeacher, and this scan path posts no event.
			if(Urls.TargetType==ConfigConstant.ClientType_NanWaiTeacher){
				holder.rightContent.setText("扫一扫");
				holder.linearLayout.setOnClickListener(v -> {
					Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
					mCtx.startActivity(intent);
				});
			}
			
		}else if(item.getRight().equals("myqrcode")){
			holder.rightContent.setText("我的二维码");
			holder.linearLayout.setOnClickListener(v -> {
				if(SeuMobileUtil.getCurrentUser()!=null) {
					Intent intent = new Intent(mCtx, MyQRCodeActivity.class);
					mCtx.startActivity(intent);
				}else{
					// Unlike contact and suggestion, this branch calls the plain
					// startLoginActivity with the Context.
					SeuMobileUtil.startLoginActivity(mCtx);
				}
			});
		}
		
		return convertView;
	}
}
