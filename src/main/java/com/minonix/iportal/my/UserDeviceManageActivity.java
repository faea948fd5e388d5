/*
 * Shows the devices bound to the user's account and lets the user unbind any device other than the
 * current one. onCreate attaches the adapter to deviceList, styles the action bar, then posts the
 * hashed serial number to the device query endpoint and appends each valid returned entry to that
 * list. The adapter renders the same list instance. Tapping a row's unbind view posts that
 * device's id to the delete endpoint and, on success, removes the row by its position. The query
 * response handler and the delete response handler both change deviceList, which the adapter reads
 * on every redraw.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.UserDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDeviceManageActivity extends SudyActivity {
	private ListView userDeviceListView;
	private UserDeviceAdapter adapter;
	/**
	 * The adapter keeps this same reference, so rows added here appear after notifyDataSetChanged;
	 * assigning a new list would leave the adapter drawing the old one.
	 */
	private List<UserDevice> deviceList = new ArrayList<UserDevice>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_device_manage);
		userDeviceListView = (ListView) findViewById(R.id.user_device_listview);
		// The adapter must exist before initData runs, because the query response handler calls
		// adapter.notifyDataSetChanged.
		adapter = new UserDeviceAdapter(getApplicationContext(), deviceList);
		userDeviceListView.setAdapter(adapter);
		initActionBar();
		initData();
	}
	
	private void initActionBar(){
		final ActionBar actionBar = this.activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);// 显示自定义view
		actionBar.setDisplayHomeAsUpEnabled(false);// 不让图标可点
		actionBar.setDisplayUseLogoEnabled(false);// 不显示logo
		actionBar.setHomeButtonEnabled(false);// 去除图标可点功能
		actionBar.setDisplayShowHomeEnabled(false);// 去除图标
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);
		
		LinearLayout leftActionBar = (LinearLayout)view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		
		TextView centerText = (TextView)view.findViewById(R.id.title_actionbar_base);
		centerText.setText("手机绑定管理");
		// When the stored bar setting is 0, the skin backgrounds set above are overridden with a
		// fixed colour, a red back icon and a recoloured title.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two
					.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar
					.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftFun = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftFun.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout)view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	private void initData(){
		getDataFromNet();
	}
	
	private void getDataFromNet(){
        RequestParams params = new RequestParams();
        // The query identifies the user only by the MD5 of the serial number.
        params.put("serialNo", SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()));
        SeuHttpClient.getClient().post(Urls.QueryUserDevice_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            UserDevice userDevice;
                            try {
                                // A result of "1" means success, and any other value logs the
                                // server's "reason". A missing key throws JSONException, which
                                // ends the loop; entries added before it stay in the list.
                                if (response.getString("result").equals("1")) {
                                    JSONArray array = response.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        // Only entries whose "valid" is exactly "1" become rows;
                                        // all others are skipped.
                                        boolean valid = false;
                                        if(obj.getString("valid").equals("1")){
                                        	valid = true;
                                        }
                                        if(valid){
                                        	userDevice = new UserDevice();
                                            // The id arrives as a string and is parsed to a long
                                            // for getItemId and for the delete request.
                                            userDevice.setId(Long.parseLong(obj.getString("id")));
                                            // An empty name or device name is shown as "未知" so the
                                            // row text is never blank.
                                            userDevice.setName(obj.getString("name").equals("")?"未知":obj.getString("name"));
                                            userDevice.setDeviceName(obj.getString("deviceName").equals("")?"未知":obj.getString("deviceName"));
                                            // The login time is read as a long and is later
                                            // formatted by DateUtil.getDateStr3 in getView.
                                            userDevice.setLastLoginTime(obj.getLong("lastLoginTime"));
                                            if(obj.getString("current").equals("1")){
                                            	userDevice.setCurrent(true);
                                            }else{
                                            	userDevice.setCurrent(false);
                                            }
                                            deviceList.add(userDevice);
                                            // The adapter is notified after each added row, so the
                                            // list redraws once per valid entry.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        super.onSuccess(statusCode, headers, response);
                    }
                });
    }
	
	private android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The back area on the left of the bar closes the activity.
			finish();
		}
	};
	
	class UserDeviceAdapter extends BaseAdapter{
		private Context ctx;
		private List<UserDevice> data;
		private LayoutInflater inflater;
		/**
		 * While a delete request is in flight, this flag blocks further unbind taps on any row.
		 * The request handlers reset it.
		 */
		private boolean isClicking = false;
		
		public UserDeviceAdapter(Context ctx, List<UserDevice> dataList){
			this.ctx = ctx;
			this.data = dataList;
			inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			UserDevice device = data.get(position);
			// The device's server id is used as the row id.
			return device.getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final UserDevice device = data.get(position);
			// A newly inflated row looks up its four views once. A recycled row reuses the holder
			// stored in its tag, which is set on every bind.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_user_device_manage, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.item_user_device_name);
				holder.timeView = (TextView)convertView.findViewById(R.id.item_user_device_intro);
				holder.opView = (TextView)convertView.findViewById(R.id.item_user_device_state);
				holder.downView = (TextView)convertView.findViewById(R.id.item_user_device_op);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameView.setText(device.getName());
			holder.timeView.setText(DateUtil.getDateStr3(device.getLastLoginTime())+"   "+device.getDeviceName());
			// The current device shows its state label and hides the unbind view. The empty
			// listener replaces any listener left from a recycled row, so that row never carries
			// another device's unbind action.
			if(device.isCurrent()){
				holder.opView.setVisibility(View.VISIBLE);
				holder.downView.setVisibility(View.GONE);
				holder.downView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
			}else{
				holder.opView.setVisibility(View.GONE);
				holder.downView.setVisibility(View.VISIBLE);
				// The listener captures this bind's device and position; the position is later
				// used to remove the row.
				holder.downView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!isClicking){
							isClicking = true;
							downDevice(device.getId(), position);
						}
					}
				});
			}
			convertView.setTag(holder);
			return convertView;
		}
		
		private void downDevice(long deviceId, final int position){
			RequestParams params = new RequestParams();
			params.put("deviceId", deviceId);
			// This serial number comes from the current user's device field, or is empty when no
			// user is set; it differs from the hashed value sent in the query.
			params.put("serialNo", SeuMobileUtil.getCurrentUser() != null ? SeuMobileUtil.getCurrentUser().getDevice() : "");
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(Urls.DeleteUserDevice_URL, params, new SudyJsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					isClicking = false;
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (response != null) {
						try {
							if (response.getString("result").equals("1")) {
								// The row is removed by the position captured when it was bound,
								// and the bounds check guards against a shorter list. For example,
								// position 2 is removed from a list of 3, but nothing is removed
								// if the list already has only 2 entries.
								if(position<deviceList.size()){
									deviceList.remove(position);
								}
								UserDeviceAdapter.this.notifyDataSetChanged();;
							isClicking = false;
							} else {
								SeuLogUtil.error(TAG, response.getString("reason"));
							}
						} catch (JSONException e) {
							SeuLogUtil.error(e);
						}
					}
					// The flag is cleared on every success path, including a non-"1" result or a
					// JSON error, so the user can tap again.
					isClicking = false;
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
		
		/**
		 * Caches a row's views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView nameView;
			TextView timeView;
			TextView downView;
			TextView opView;
		}
		
		
	}
}
