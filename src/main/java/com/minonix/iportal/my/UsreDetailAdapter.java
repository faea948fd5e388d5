/*
 * Renders a person's detail rows as a list, one row per ContactSomeOneItem, showing its name,
 * content and a visibility label worked out from the item's permission list. Contact-method rows
 * also get their content reformatted and, on phones, open CallMsgPopupWindow with a call or
 * call-and-message type. Non-empty email rows open a mail client chooser. The row layout is picked
 * from Urls.TargetType when a row view is first inflated, and a ViewHolder kept in the view tag
 * lets recycled rows skip the view lookups.
 */
package com.minonix.iportal.my;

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
import com.minonix.iportal.app.contact.CallMsgPopupWindow;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UsreDetailAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Held by reference, so rows the caller adds or removes appear after notifyDataSetChanged.
	 */
	private ArrayList<ContactSomeOneItem> list;
	private LayoutInflater inflater;

	public UsreDetailAdapter(Context ctx, ArrayList<ContactSomeOneItem> arr) {
		super();
		this.ctx = ctx;
		this.list = arr;
		inflater = LayoutInflater.from(ctx);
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
		// The ID is the position itself, so it shifts whenever rows before it change.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactSomeOneItem item = (ContactSomeOneItem) getItem(position);
		ViewHolder holder = null;
		// TargetType is read only at inflation; a recycled view keeps the layout and name width it
		// was built with.
		if (convertView == null) {
			if (Urls.TargetType == ConfigConstant.ClientType_suda) {
				convertView = inflater.inflate(
						R.layout.item_my_suda_userdetail_phone, null);
			} else {
				convertView = inflater.inflate(R.layout.item_my_userdetail_phone,
						null);
			}
			holder = new ViewHolder();
			holder.contentView = (TextView) convertView
					.findViewById(R.id.phone_content_text);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.phone_name_text);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.phone_edit_icon_img);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.cotact_arrow);
			holder.shareView = (TextView) convertView
					.findViewById(R.id.phone_share_text);
			if (Urls.TargetType != ConfigConstant.ClientType_suda) {
				// The cast covers only the sum, so a 42.5px text size gives (int)43.5 = 43, times
				// 4 = 172px, roughly four characters wide.
				holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (holder.nameView.getTextSize() + 1) * 4,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contentView.setText(item.getContent());
		holder.nameView.setText(item.getName());
		
		// The permission list picks the label: null or empty means "(不公开)", a single "p" also
		// means not public, a single "a" means public, and anything else means partly public.
		if (item.getPermission() == null || item.getPermission().size() == 0) {
		   //没设置 处于不公开状态
			holder.shareView.setText("(不公开)");
			holder.iconView
					.setImageResource(R.drawable.limit_totally_close);
		} else if (item.getPermission().size() == 1
				&& "p".equals(item.getPermission().get(0).getId())) {
			//所有人不公开
			holder.shareView.setText("(不公开)");
			holder.iconView
					.setImageResource(R.drawable.limit_totally_close);
		} else if (item.getPermission().size() == 1
				&& "a".equals(item.getPermission().get(0).getId())) {
			//所有人公开
			holder.shareView.setText("(公开)");
			// Only the public case hides the icon instead of setting an image.
			holder.iconView.setVisibility(View.INVISIBLE);
		} else {
			//000001,000003,p
			holder.iconView.setImageResource(R.drawable.limit_some_open);
			holder.shareView.setText("(半公开)");
		}

		// For contact-method rows, the raw content set above is replaced by
		// SeuUtil.getMobileStyle's version; empty content keeps the raw text.
		if (item.getType().equals("联系方式")) {
			if (item.getContent() != null && !"".equals(item.getContent())) {
				String mobile = SeuUtil.getMobileStyle(item.getContent());
				holder.contentView.setText(mobile);
			}
		}

		// Editable rows show the arrow and drop any listener a recycled view had, leaving the
		// click to the list itself.
		if (item.isCanEdit()) {
			holder.arrowView.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else if (item.getType().equals("联系方式")
				&& item.getContent() != null
				&& !"".equals(item.getContent())) {//手机可拨打
			holder.arrowView.setVisibility(View.VISIBLE);
			// On a tablet the handler does nothing, so only phones reach the dialing popup.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String phoneNum = item.getContent();
					Intent intent = new Intent(ctx,CallMsgPopupWindow.class);
					//平板电脑不要求点击拨号
					if(!SeuUtil.isTablet(ctx)){
						if (phoneNum == null ||"".equals(phoneNum.trim())) {
							return;
						}else{
							String type = item.getName();
							boolean isManyNumber = false;
							// Splits on an ASCII comma, a pipe or a full-width comma; "123,456"
							// gives two parts, which marks the row as holding several numbers.
							Pattern p = Pattern.compile("(\\,)|(\\|)|(\\，)");
							String[] s = p.split(phoneNum);
							if (s.length > 1) {//多个号码
								isManyNumber = true;
							}
							intent.putExtra("isManyNumber", isManyNumber);
							boolean isMobile = false;
							// Extra items count as mobile when their name is "手机"; other items
							// count as mobile when their ID equals "mobilePhone", ignoring case.
							// Mobile numbers get type "callMsg" and others get "call". Either way
							// the whole trimmed string, separators included, is passed on.
							if (item.isExtra()) {
								if (type != null && type.equals("手机")) {
									isMobile = true;
								} else {
									isMobile = false;
								}
							} else {
								if ("mobilePhone".equalsIgnoreCase(item.getId())) {
									isMobile = true;
								} else {
									isMobile = false;
								}

							}
							 if(isMobile) {// 1.手机号
								intent.putExtra("type", "callMsg");
								intent.putExtra("phoneNum", phoneNum.trim());
								ctx.startActivity(intent);
							}else{
								intent.putExtra("type", "call");
								intent.putExtra("phoneNum", phoneNum.trim());
								ctx.startActivity(intent);
							}
						}
					}
				}
			});
		} else if (item.getType().equals("邮箱") && item.getContent() != null
				&& !"".equals(item.getContent())) {//email可发送
			holder.arrowView.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The address is trimmed before it is put in the mailto URI. When no app
					// handles ACTION_SENDTO, a toast is shown instead of the chooser.
					Uri uri = Uri.parse("mailto:" + item.getContent().trim());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					if (intent.resolveActivity(ctx.getPackageManager()) != null) { // 只有手机上安装了邮件客户端程序才显示选择器
						ctx.startActivity(Intent.createChooser(intent, "Choose Email Client"));
					} else {
						ToastUtil.show("请先安装邮件客户端");
					}
				}
			});
		} else {
			// Setting a listener also makes the row clickable, so taps are taken with no action,
			// and any listener left on a recycled row is replaced.
			holder.arrowView.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Caches one row's child views so getView does not repeat findViewById for recycled rows.
	 */
	private class ViewHolder {
		TextView contentView;
		ImageView iconView, arrowView;
		TextView nameView, shareView;
	}

}
