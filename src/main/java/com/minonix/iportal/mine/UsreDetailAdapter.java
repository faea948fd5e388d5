/*
 * Binds a list of ContactSomeOneItem entries to rows. Each row shows a label and a value. Unless
 * activityType is 1, it also shows a sharing badge and icon derived from the item's permission
 * list. Rows are recycled through a ViewHolder stored as the view tag, so each branch of getView
 * must set the state it relies on. The click behaviour is chosen per row: editable items get no
 * handler, non-empty contact-method items open CallMsgPopupWindow in call or call-and-message
 * mode, non-empty email items launch a mailto chooser, and all others get a no-op listener.
 */
package com.minonix.iportal.mine;

import android.annotation.SuppressLint;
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
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UsreDetailAdapter extends BaseAdapter{
	private Context ctx=null;
	private LayoutInflater inflater;
	private ArrayList<ContactSomeOneItem> list = null;
	/**
	 * A value of 1 hides the sharing badge and skips permission and number formatting; any other
	 * value shows them.
	 */
	private int activityType;

	public UsreDetailAdapter(Context ctx, ArrayList<ContactSomeOneItem> list, int type) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = LayoutInflater.from(this.ctx);
		activityType = type;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow list order rather than the items themselves.
	 */
	public long getItemId(int positon) {
		return positon;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactSomeOneItem item = (ContactSomeOneItem) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so layout params from the row's XML root are not
			// applied, which is why the InflateParams lint warning is suppressed.
			convertView = this.inflater.inflate(R.layout.item_my_userdetail_phone, null);
			holder = new ViewHolder();
			holder.contentView = (TextView) convertView.findViewById(R.id.phone_content_text);
			holder.nameView = (TextView)convertView.findViewById(R.id.phone_name_text);
			holder.iconView = (ImageView) convertView.findViewById(R.id.phone_edit_icon_img);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.cotact_arrow);
			holder.shareView = (TextView) convertView.findViewById(R.id.phone_share_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Outside the ClientType_suda target the label gets a fixed width of roughly four
		// characters. The cast binds to textSize+1 before the multiply, so a 42.5px text size
		// gives (int)43.5 = 43, times 4 = 172px.
		if(Urls.TargetType != ConfigConstant.ClientType_suda){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(holder.nameView.getTextSize()+1)*4, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.nameView.setLayoutParams(params);
		}
		holder.contentView.setText(item.getContent());
		holder.nameView.setText(item.getName());
		if(activityType == 1){
			holder.shareView.setVisibility(View.GONE);
		}else{
			holder.shareView.setVisibility(View.VISIBLE);
			// Permission ids pick the badge. No permissions, or a single "p", show the not-public
			// text with the closed icon. A single "a" shows the public text and hides the icon.
			// Any other combination shows the semi-public text with the partly-open icon.
			if(item.getPermission() == null||item.getPermission().size() == 0){
				holder.shareView.setText("(不公开)");
				holder.iconView.setImageResource(R.drawable.limit_totally_close);
			}else if(item.getPermission().size() == 1 && "p".equals(item.getPermission().get(0).getId())){
				holder.shareView.setText("(不公开)");
				holder.iconView.setImageResource(R.drawable.limit_totally_close);
			}else if(item.getPermission().size() == 1 && "a".equals(item.getPermission().get(0).getId())){
				holder.shareView.setText("(公开)");
				holder.iconView.setVisibility(View.INVISIBLE);
			}else{
				holder.iconView.setImageResource(R.drawable.limit_some_open);
				holder.shareView.setText("(半公开)");
			}
			// Non-empty contact-method values are re-rendered through SeuUtil.getMobileStyle; in
			// type 1 the raw content set above stays.
			if(item.getType().equals("联系方式") && item.getContent()!= null && !"".equals(item.getContent())){
				String str = SeuUtil.getMobileStyle(item.getContent());
				holder.contentView.setText(str);
			}
		}
		// Editable rows show the arrow but drop any listener a recycled view carried, so tapping
		// them does nothing here.
		if(item.isCanEdit())
		{
			holder.arrowView.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}else{
			if (item.getType().equals("联系方式") && item.getContent()!= null && !"".equals(item.getContent())){
				holder.arrowView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						String content=item.getContent();
						Intent intent = new Intent(ctx,CallMsgPopupWindow.class);
						//若是平板，不起弹框了，直接返回
						if(SeuUtil.isTablet(ctx)){
							return;
						}
						if(content!=null&&!"".equals(content.trim())){
							String itemName = item.getName();
							// Splits on an ASCII comma, a vertical bar or a full-width comma;
							// "138,139" yields two parts, so the popup is told there are several
							// numbers.
							Pattern pattern=Pattern.compile("(\\,)|(\\|)|(\\，)");
							String[] contactStr = pattern.split(content);
							if(contactStr.length>1){
								intent.putExtra("isManyNumber", true);
							}else{
								intent.putExtra("isManyNumber", false);
							}
							// Extra items choose call-and-message mode by the label 手机 (mobile),
							// ordinary items by the id mobilePhone compared case-insensitively;
							// every other number gets call-only mode.
							if(item.isExtra()){
								if (itemName!=null&&itemName.equals("手机")){
									intent.putExtra("type", "callMsg");
									intent.putExtra("phoneNum", content.trim());
									ctx.startActivity(intent);
								}else{
									intent.putExtra("type", "call");
									intent.putExtra("phoneNum", content.trim());
									ctx.startActivity(intent);
								}
							}else {
								if (!"mobilePhone".equalsIgnoreCase(item.getId())) {
									intent.putExtra("type", "call");
									intent.putExtra("phoneNum", content.trim());
									ctx.startActivity(intent);
								} else {
									intent.putExtra("type", "callMsg");
									intent.putExtra("phoneNum", content.trim());
									ctx.startActivity(intent);
								}
							}
						}
					}

				});
			}else if(item.getType().equals("邮箱")&& item.getContent()!= null && !"".equals(item.getContent()) ){
				holder.arrowView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						//调起邮箱
						String content=item.getContent();
						// The trimmed address becomes a mailto URI sent with ACTION_SENDTO, so
						// only apps that handle mailto links match.
						String str = "mailto:";
						str = str + content.trim();
						Uri uri= Uri.parse(str);
						Intent intent=new Intent(Intent.ACTION_SENDTO, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Clearing the component and selector leaves resolution to intent filters
						// alone.
						intent.setComponent(null);
						intent.setSelector(null);
						// resolveActivity returns null when no installed app matches; the toast
						// then asks for a mail client instead of letting startActivity throw.
						if(intent.resolveActivity(ctx.getPackageManager()) != null){
					        ctx.startActivity(Intent.createChooser(intent, "Choose Email Client"));
						}else{
							ToastUtil.show("请先安装邮件客户端");
						}
					}

				});
			}else
			{
				// A no-op listener instead of null keeps the row clickable with no action and
				// replaces whatever handler the recycled view had.
				holder.arrowView.setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
					}

				});
			}


		}

		return convertView;
	}

	/**
	 * Caches the five child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		TextView contentView;
		TextView nameView;
		TextView shareView;
		ImageView iconView;
		ImageView arrowView;
	}
	
}
