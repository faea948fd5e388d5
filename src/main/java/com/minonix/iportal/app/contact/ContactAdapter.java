/*
 * Lists contact rows and department rows for one contact screen, drawing each row from a shared
 * list of ContactItem entries. A department row shows only its name. A person row shows an avatar,
 * the name and a message icon that opens a one-to-one chat with that person. Whether the message
 * icon shows depends on static settings in Urls, on ContactActivity.fromType and on whether the
 * row is the current user. A private request method can add a person to the favorite contacts on
 * the server, store the returned list in preferences and refresh the rows.
 */
package com.minonix.iportal.app.contact;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.SkinCornerTextView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter {
	private List<ContactItem>_list;
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Holds the ids string given to the constructor; setIds replaces it after a successful add,
	 * and getView never reads it.
	 */
	private String idsNames;
	/**
	 * Id of the current user; the row with this id gets no message icon, and the id becomes the
	 * sender address of the chat opened from other rows.
	 */
	private long myId=0;

	public ContactAdapter(Context ctx,List<ContactItem>_list,String idsNames,long myId){
		this.ctx=ctx;
		this._list=_list;
		this.mInflater=LayoutInflater.from(ctx);
		this.idsNames=idsNames;
		this.myId = myId;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	/**
	 * Department rows are type 1 and person rows type 0; with getViewTypeCount returning 2, the
	 * list only hands back a convertView of the same type, so the Holder taken from its tag has
	 * the fields that branch needs.
	 */
	@Override
	public int getItemViewType(int position) {
		ContactItem contactItem=this._list.get(position);
		return contactItem.isDept()?1:0;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public Object getItem(int position) {
		return this._list.get(position);
	}
	
	/**
	 * Department rows fill only titleView; the other fields stay null for them.
	 */
	class Holder{
		public CircleImageView headView;
		public TextView titleView;
		public SkinCornerTextView addView;
		public TextView addedView;
		public ImageView msgView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		Holder holder=null;
        
		ContactItem contactItem=(ContactItem)getItem(position);
		
		if(!contactItem.isDept()){
			if(v!=null){
				holder=(Holder)v.getTag();
			}else{
				holder=new Holder();
				v=mInflater.inflate(R.layout.item_app_user_conncat, parent,false);
		        holder.headView=(CircleImageView)v.findViewById(R.id.img_user_conncat);
		        holder.titleView=(TextView)v.findViewById(R.id.txt_user_conncat);
		        holder.addView=(SkinCornerTextView)v.findViewById(R.id.txt_user_conncat_add);
				holder.addedView=(TextView)v.findViewById(R.id.txt_user_conncat_added);
				holder.msgView = (ImageView) v.findViewById(R.id.item_contact_msg);
		        v.setTag(holder);
			}
			if(contactItem!=null){
                ShowHeadUtil.getInstance(ctx).showContactListHead(contactItem.convert2User(),holder.headView);
			}
			
			holder.titleView.setText(contactItem.getName());

			// On the zyful client the name is set to 15 sp.
			if(Urls.TargetType == ConfigConstant.ClientType_zyful){
				holder.titleView.setTextSize(15);
			}

			// With fromType 0 the add and added labels are hidden; the message icon visibility set
			// here is worked out again in the steps below.
			if(ContactActivity.fromType == 0){
				holder.addView.setVisibility(View.GONE);
				holder.addedView.setVisibility(View.GONE);

				if(Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_suda){
					if( Urls.SendMsg == ConfigConstant.SendMsg_Need){
						holder.msgView.setVisibility(View.VISIBLE);
					}else{
						holder.msgView.setVisibility(View.GONE);
					}
				}else{
					holder.msgView.setVisibility(View.GONE);
				}
			}

			// INVISIBLE keeps the icon's space in the row; the two checks at the end can still
			// turn it to GONE.
			if(myId == contactItem.getId()){
				holder.msgView.setVisibility(View.INVISIBLE);
			}else{
				if(Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_suda){
					if( Urls.SendMsg == ConfigConstant.SendMsg_Need){
						holder.msgView.setVisibility(View.VISIBLE);
					}else{
						holder.msgView.setVisibility(View.GONE);
					}
				}else{
					holder.msgView.setVisibility(View.GONE);
				}
				// Builds "u" addresses from the current user's id and the row's id, so a row with
				// id 42 opens the chat with targetId made from "u" and "42".
				holder.msgView.setOnClickListener(view -> {
					Intent intent = new Intent(ctx, DialogPersonActivity.class);
					intent.putExtra("userId",new Address("u", "" + myId).toString());
					intent.putExtra("targetId",new Address("u", "" + contactItem.getId()).toString());
					intent.putExtra("targetName",contactItem.getName());
					ctx.startActivity(intent);
				});
			}

			// These two checks run last, so they hide the icon whatever the steps above decided.
			if(Urls.IndexBarType == ConfigConstant.IndexBarType_NotNeed){
				holder.msgView.setVisibility(View.GONE);
			}

			if(Urls.NeedMsg == 0){
				holder.msgView.setVisibility(View.GONE);
			}
		}else{
			if(v!=null){
				holder=(Holder)v.getTag();
			}else{
				holder=new Holder();
				v=mInflater.inflate(R.layout.item_app_department_conncat, parent,false);
		        holder.titleView=(TextView)v.findViewById(R.id.txt_dept_conncat);
		        v.setTag(holder);
			}
			holder.titleView.setText(contactItem.getName());
			if(Urls.TargetType == ConfigConstant.ClientType_zyful){
				// Converts 15 sp to pixels and those pixels to dp, then passes that number to
				// setTextSize as an sp value.
				holder.titleView.setTextSize(UICommonUtil.px2dp(ctx,UICommonUtil.sp2px(ctx,15)));
			}
		}
		
		return v;
	}
	
	//向服务器发起添加联系人请求
	private void addGeneralContactToNet(final ContactItem contactItem) {
		// Posts act=add with the person's id to the favorite contacts URL and requires a logged-in
		// session.
		RequestParams params=new RequestParams();
		params.put("act", "add");
		params.put("userId", contactItem.getId());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params,new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				if(response!=null){
					try {
						String result = response.getString("result");
						// On result "1" the returned data array is saved under "general_contact",
						// replaces the ids string and triggers a redraw; a missing field throws
						// JSONException and is only logged.
						if(result.equals("1")){
							//保存常用联系人到本地
							JSONArray jsonArray=response.getJSONArray("data");
							PreferenceUtil.getInstance(ctx).savePersistUser("general_contact",jsonArray.toString());
							setIds(jsonArray.toString());//更新id列表
							notifyDataSetChanged();
							ToastUtil.show("添加成功");
						}else{
							String errorReason=response.getString("reason");
							SeuLogUtil.error(this.toString(),errorReason);
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				
				// The base handler runs after the response has been handled, including when the
				// response is null.
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// On failure the rows are only redrawn; nothing is stored.
				notifyDataSetChanged();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	public String getIds() {
		return idsNames;
	}

	public void setIds(String ids) {
		this.idsNames = ids;
	}

}
