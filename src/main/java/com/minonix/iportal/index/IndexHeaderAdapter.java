/*
 * Fills grid cells from ShortFunctionBar items, each showing a name, an icon and, for the
 * "message" link, an unread-count badge. A click is routed by type and link: native scan,
 * suggestion and message open their screens, http links open WebAppActivity, and any other link is
 * treated as an app identified by link plus "-android". That app is looked up in the local
 * CacheApp table first, and queryApp asks the server when the lookup finds nothing or fails;
 * queryApp stores the returned app and then calls open. open checks the app's auth type against
 * the current user, starts WebAppActivity and hands the app to AppCollectUtil. The cappDao field
 * is reassigned from DBHelper on each lookup and each successful response.
 */
package com.minonix.iportal.index;

import android.annotation.SuppressLint;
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
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.index.ShortFunctionBar;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.UserFeedBackActivity;
import com.minonix.iportal.msg.MsgMainActivity;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.MsgView;
import com.minonix.iportal.util.comTabView.UnreadMsgUtils;
import com.minonix.zxing.client.MipcaActivityCapture;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class IndexHeaderAdapter extends BaseAdapter {

	private SudyActivity mCtx;
	private LayoutInflater inflater;
    /**
     * Stays null until the first click or server response that needs the cache fetches the DAO.
     */
    private Dao<CacheApp, Long> cappDao = null;
    /**
     * Public, and it is the list passed to the constructor, so outside changes show up after the
     * adapter is notified.
     */
    public List<ShortFunctionBar> list;

	public IndexHeaderAdapter(SudyActivity context, List<ShortFunctionBar> mlist) {
		mCtx = context;
		inflater = LayoutInflater.from(mCtx);
		list = mlist;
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
		return position;
	}

	class IndexFirstItemHolder {
		public ImageView imageView;
		public TextView textView;
		public LinearLayout gridItem;
		public MsgView unread_msg_tip;
	}

	/**
	 * Inflating with the parent and attachToRoot false keeps the root's layout params without
	 * adding it to the grid.
	 */
	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShortFunctionBar item = list.get(position);
		IndexFirstItemHolder holder;
		if (convertView == null) {
			holder = new IndexFirstItemHolder();
			convertView = inflater.inflate(R.layout.item_index_dummy, parent,
					false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.dumicon);
			holder.unread_msg_tip = (MsgView) convertView
					.findViewById(R.id.unread_msg_tip);
			holder.textView = (TextView) convertView.findViewById(R.id.dumcontent);
			holder.gridItem = (LinearLayout) convertView
					.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (IndexFirstItemHolder) convertView.getTag();
		}
		holder.textView.setText(item.getName());
		String iconurl=item.getIcon();
		// Native items with no icon get a built-in drawable picked by link, and both type and link
		// must be non-null. Links outside these seven, and native icon strings that are not
		// http(s), load nothing new into the ImageView.
		if(item.getType().equals("nativeComponent")){
			if(iconurl == null || iconurl.length() == 0){
				if(item.getLink().equals("scan")){
					Glide.with(mCtx).load(R.drawable.header_scan).into(holder.imageView);
				}else if(item.getLink().equals("pay")){
					Glide.with(mCtx).load(R.drawable.header_pay).into(holder.imageView);
				}else if(item.getLink().equals("signIn")){
					Glide.with(mCtx).load(R.drawable.header_sign).into(holder.imageView);
				}else if(item.getLink().equals("notice")){
					Glide.with(mCtx).load(R.drawable.header_notice).into(holder.imageView);
				}else if(item.getLink().equals("calendar")){
					Glide.with(mCtx).load(R.drawable.header_cale).into(holder.imageView);
				}else if(item.getLink().equals("pending")){
					Glide.with(mCtx).load(R.drawable.header_pend).into(holder.imageView);
				}else if(item.getLink().equals("oa")){
					Glide.with(mCtx).load(R.drawable.header_oa).into(holder.imageView);
				}
			}else if(iconurl.startsWith("http://")||iconurl.startsWith("https://")){
				Glide.with(mCtx).load(iconurl).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
			}
		}else{
			// Non-native items show the placeholder drawable itself when the icon is empty; an
			// icon without an http(s) scheme loads nothing.
			if(iconurl == null || iconurl.length() == 0){
				Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
			}else if(iconurl.startsWith("http://")||iconurl.startsWith("https://")){
				Glide.with(mCtx).load(iconurl).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
			}
		}
		
		
		// Only "message" cells query the local conversation count and update the badge; other
		// cells leave the badge view untouched.
		if(item.getLink().equals("message")){
			long count=ChatOperationUtil.localQueryConvCount(mCtx);
			UnreadMsgUtils.showShiep(holder.unread_msg_tip, count);
		}
		
		holder.gridItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pairs with the exit call at the end of the handler, so every branch sits between
				// the two calls.
				NBSActionInstrumentation.onClickEventEnter(v, this);
				String type=item.getLink();
				String packageName="";
				// The native checks come first, so a native item whose link is, for example,
				// "calendar" fails all three, is not "http…", and ends in the package lookup as
				// "calendar-android".
				if (item.getType().equals("nativeComponent")&&item.getLink().equals("scan")) {
				Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
				mCtx.startActivity(intent);
				} else if( item.getType().equals("nativeComponent")&&item.getLink().equals("suggestion")){
					if (SeuMobileUtil.getCurrentUser() != null) {
						final Intent intent = new Intent(mCtx,
								UserFeedBackActivity.class);
						mCtx.startActivity(intent);
					} else {
						SeuMobileUtil
								.startLoginActivityForResultToDialog(mCtx);
					}
				}else if(item.getType().equals("nativeComponent")&&item.getLink().equals("message")){
					if (SeuMobileUtil.getCurrentUser() != null) {
						Intent intent = new Intent(mCtx,MsgMainActivity.class);
						mCtx.startActivity(intent);
					} else {
						SeuMobileUtil
								.startLoginActivityForResultToDialog(mCtx);
					}
				}else if(item.getLink().equals("www.baidu.com")) {
					// This exact link shows a toast instead of reaching the package lookup at the
					// else branch.
					ToastUtil.show("功能暂未开放。");
				}else if(item.getLink().startsWith("http")){
					if (SeuMobileUtil.getCurrentUser() != null) {
						Intent intent = new Intent(mCtx, WebAppActivity.class);
						intent.putExtra("title", item.getName());
						intent.putExtra("urls", item.getLink());
						mCtx.startActivity(intent);
					} else {
						SeuMobileUtil
								.startLoginActivityForResultToDialog(mCtx);
					}
				}else {
					// 移动端应用的包名为 link + "-android"
					try {
						// For example, link "library" gives "library-android"; it is assigned
						// before any DAO call, so the catch-block fallback still has it.
						packageName = type +"-"+ "android";
						cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
						List<CacheApp> apps = cappDao
								.queryForEq("packageName", packageName);
						// Only the first cached match is opened; an empty result goes to the
						// server query.
						if (apps != null && apps.size() > 0) {
							CacheApp app = apps.get(0);
							open(mCtx, app);
						} else {
							queryApp(mCtx, packageName);
						}
					}catch(Exception e){
						SeuLogUtil.error(e);
						queryApp( mCtx, packageName);
					}
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		return convertView;
	}
	/**
	 * Apps whose auth type is neither anonymous constant need a current user; without one, login
	 * starts and nothing opens. Otherwise WebAppActivity starts with the app as the "app" extra,
	 * and AppCollectUtil, which requires an Activity context, gets a toast listener before its own
	 * open call.
	 */
	private void open(final Context context, CacheApp app) {
		if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
			if (SeuMobileUtil.getCurrentUser() == null) {
				SeuMobileUtil.startLoginActivity(mCtx);
				return;
			}
		}
		Intent intent = new Intent(context, WebAppActivity.class);
		intent.putExtra("app", app);
		context.startActivity(intent);
		AppCollectUtil instance = AppCollectUtil.getInstance((Activity) context);
		// 再进行打开动作
		instance.setOpenListener(new AppOpenListener() {
			@Override
			public void onOpenFailure() {
				ToastUtil.show("应用打开失败");
			}

			@Override
			public void onDelete() {
				ToastUtil.show("应用已经被删除，打开失败");
			}
		});
		instance.open(app);
	}

	/**
	 * Posts the name as "packageName" to Query_AppDetails_URL. On result "1", the "data" object is
	 * copied into a new CacheApp, saved with createOrUpdate and then opened; any other result only
	 * logs "reason", and an HTTP failure shows a toast.
	 */
	private void queryApp(final Context context, String urls) {
		RequestParams params = new RequestParams();
		params.put("packageName", urls);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ToastUtil.show("应用打开失败");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A null response is skipped, and a missing "result", "data" or "reason"
						// key throws a JSONException that is caught and logged.
						if (response != null) {
							try {
								if (response
										.getString("result")
										.equals("1")) {
									JSONObject appJson = response
											.getJSONObject("data");
									cappDao = DBHelper.getInstance(context)
											.getCacheAppDao();
									CacheApp app = new CacheApp();
									JSONObjectUtil.setApp(appJson, app);
									// Saving before opening lets the next click on this item find
									// the app in the cache lookup in getView's click handler.
									cappDao.createOrUpdate(app);
									open(context, app);
								} else {
									SeuLogUtil.error("AppCall", response
											.getString("reason"));
								}
							} catch (Exception e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	
	}

}
