/*
 * Runs a connectivity check against the portal's servers: a fixed list of request entries is built
 * and shown in a list, and on a button tap they are requested one after another, each marked as
 * success or failure. Requests are chained, not parallel: testSpeed sends the entry at the shared
 * index, and that request's callback advances index and sends the next, so index, handles and
 * isClicking are shared state touched from those callbacks. The navigation entry's reply supplies
 * the siteId and columnId that the following article request needs, so the order built in initData
 * matters. A progress dialog covers the run, and cancelling it cancels every pending request
 * handle.
 */
package com.minonix.iportal.my;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试网络-访问各个服务器的的接口
 * 
 */
public class MyTestNetActivity extends SudyActivity {
	/**
	 * Entries shown by the adapter; a new run clears this list and initData fills it again.
	 */
	private List<TestNet> data = new ArrayList<TestNet>();
	private ListView listView;
	private TestNetAdapter adapter;
	private ProgressDialog progressDialog;
	private TextView netTestView;
	private TextView customInfo;
	private EditText customUrl;
	/**
	 * Taken from the navigation reply and sent with the article request; they keep their previous
	 * value, 0 at first, if that reply fails or lacks result "1".
	 */
	private long columnId;
	private long siteId;
	/**
	 * Position in the run's list of the request now in flight; reset to 0 for each run and
	 * advanced by each response callback.
	 */
	private int index = 0;
	/**
	 * Blocks a second run while one is underway; cleared when the last entry answers or a request
	 * is cancelled.
	 */
	private boolean isClicking = false;
	/**
	 * Pending request handles keyed by run index, so the cancel listener can stop whatever is
	 * still outstanding.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, RequestHandle> handles = new HashMap<Integer, RequestHandle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_net);
		initActionBar();
		listView = (ListView) findViewById(R.id.app_test_net_listview);
		netTestView = (TextView) findViewById(R.id.app_test_net_start);
		dynamicAddSkinEnableView(netTestView, "background", R.drawable.login_bg);
		customInfo = (TextView) findViewById(R.id.app_test_net_info);
		customUrl = (EditText) findViewById(R.id.app_test_net_url);

		adapter = new TestNetAdapter(this);
		listView.setAdapter(adapter);
		// Fills the list once so the entries and their URLs are visible before any test.
		initData();

		netTestView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing then rebuilding resets every result to 0 and rereads the current login
				// and user values before the requests go out.
				if (!isClicking) {
					isClicking = true;
					data.clear();
					initData();

					showProgressDialog();
					testNetSpeed();
				}
			}
		});
	}

	/**
	 * Each run gets a fresh dialog; the back button may cancel it but a touch outside may not, so
	 * a run stops only on purpose.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在测试...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				// Handles of answered requests were already removed from the map, so only
				// outstanding ones are cancelled.
				for (RequestHandle handle : handles.values()) {

					if (handle != null) {
						SeuHttpClient.getClient().cancel(handle);
						Log.e("onCancel", "onCancel");
					}

				}
			}
		});

		progressDialog.show();

	}

	private void testNetSpeed() {

		// A separate list holding the same TestNet objects, so results set during the run are seen
		// through data, while the run's length is fixed when it starts.
		final List<TestNet> tempData = new ArrayList<TestNet>();
		tempData.addAll(data);
		index = 0;
		testSpeed(tempData);
	}

	/**
	 * Sends one request and returns at once; the next entry is sent only from this request's
	 * callback, which keeps the calls strictly in list order.
	 */
	private void testSpeed(final List<TestNet> tempData) {

		final TestNet net = tempData.get(index);
		RequestParams params = new RequestParams();

		// Index 2 is the article entry, which carries no params of its own; its query is built
		// here from the siteId and columnId saved from the index 1 reply, with rowId 0 and the
		// configured page size.
		if (index == 2) {
			params.put("siteId", siteId + "");
			params.put("columnId", columnId + "");
			params.put("rowId", 0);
			params.put("pageSize", SettingManager.PageSize + "");
		} else {
			params = net.getParams();
		}

		RequestHandle handle = SeuHttpClient.getClient().get(net.getUrl(), params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				handles.remove(index);

				// Index 1 is the navigation entry; a reply with result "1" yields the second
				// element of data.subs, whose ids feed the next request. A JSON error is only
				// logged, and the entry still counts as success.
				if (index == 1 && response != null) {

					try {
						if (response.getString("result").equals("1")) {
							JSONObject object = response.getJSONObject("data").getJSONArray("subs").getJSONObject(1);
							siteId = object.getLong("siteId");
							columnId = object.getLong("columnId");
						}

					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}

				net.setResult(1);
				refresh(tempData);
				// With seven entries, the callback for index 6 moves index to 7, which equals the
				// size and ends the run.
				index++;

				if (index == tempData.size()) {
					// 测试完毕
					isClicking = false;

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					testSpeed(tempData);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
				// Any failure marks the entry 2 and still moves on, so one unreachable server does
				// not stop the rest.
				handles.remove(index);
				net.setResult(2);
				refresh(tempData);
				index++;

				if (index == tempData.size()) {
					// 测试完毕
					isClicking = false;

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					testSpeed(tempData);
				}

			}

			@Override
			public void onCancel() {
				super.onCancel();
				// Cancel only clears isClicking; index is not advanced and no further entry is
				// sent, so the run ends here.
				isClicking = false;
				Log.e("handlesonCancel", "handlesonCancel");
			}
		});

		// Stored after get returns; the callback removes the same index key when the reply
		// arrives.
		handles.put(index, handle);
	}

	/**
	 * Shows the results: an entry with id 0 reports into the customInfo text instead of the list,
	 * and any other entry is copied by id into data before the list is redrawn. Result 1 shows
	 * success, 2 failure, anything else blank.
	 */
	@SuppressLint("DefaultLocale")
	private void refresh(List<TestNet> tempData) {

		for (TestNet tempNet : tempData) {

			if (tempNet.getId() == 0) {

				if (tempNet.getResult() == 1) {
					customInfo.setText("成功");
					customInfo.setTextColor(Color.parseColor("#FF4B74BA"));
				} else if (tempNet.getResult() == 2) {
					customInfo.setText("失败");
					customInfo.setTextColor(getResources().getColor(R.color.red_tip));
				} else {
					customInfo.setText("");
				}

			} else {

				for (TestNet net : data) {
					if (net.getId() == tempNet.getId()) {
						net.setResult(tempNet.getResult());
						net.setTotalSize(tempNet.getTotalSize());
						net.setTotalTime(tempNet.getTotalTime());
					}
				}

				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Sets a custom bar with a title and a back button; when getInitBarNum returns 0, the skinned
	 * colours are overridden with a fixed scheme.
	 */
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);

		centerText.setText("接口测试");
		if (SettingManager.getInitBarNum(activity) == 0) {
			// 设置action_common_two的背景颜色
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			// 设置左边布局的背景颜色
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftFunImg = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftFunImg.setImageResource(R.drawable.red_back);
			// 设置中间文字的颜色
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			// 设置右边布局的背景颜色
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	/**
	 * The order here is the run order: index 1 must stay the navigation entry and index 2 the
	 * article entry, because testSpeed checks those positions. Ids 1 to 7 are what refresh matches
	 * on.
	 */
	private void initData() {

		// 应用中心服务器 1
		TestNet appStoreNet = new TestNet();
		appStoreNet.setId(1);
		RequestParams appStoreParams = new RequestParams();
		appStoreParams.put("beginIndex", 1);
		appStoreParams.put("pageSize", 0);
		// Login is required here only when MainActivity reports the user as logged in; the contact
		// and UCP entries always require it.
		appStoreParams.setNeedLogin(MainActivity.isLogin);
		appStoreNet.setParams(appStoreParams);
		appStoreNet.setName("应用中心服务器");
		appStoreNet.setUrl(Urls.URL_APP_STORE + "/mobile/queryIndexApps.mo");
		data.add(appStoreNet);

		// 栏目
		TestNet navNet = new TestNet();
		navNet.setId(2);
		RequestParams navParams = new RequestParams();
		navNet.setParams(navParams);
		navNet.setName("");
		navNet.setUrl(Urls.URL_APP_STORE + "/mobile/listUserNavigation15.mo");
		data.add(navNet);

		// 资讯服务器 3
		TestNet articleNet = new TestNet();
		articleNet.setId(3);
		articleNet.setName("资讯服务器");
		articleNet.setUrl(Urls.URL_PUB_SERVER + "/mobile/getArticleList17.mo");
		data.add(articleNet);

		// 认证服务器 4
		TestNet authNet = new TestNet();
		authNet.setId(4);
		RequestParams authParams = new RequestParams();
		authParams.put("serialNo", SeuMobileUtil.getUserSerialNo(activity));
		authParams.put("username", SeuMobileUtil.getCurrentUser().getLoginName());
		// The stored password is read from preferences so the login call can be repeated as a
		// test.
		authParams.put("password", PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.USER_PASSWORD));
		authNet.setParams(authParams);
		authNet.setName("认证服务器");
		authNet.setUrl(Urls.URL_MIDS_SERVER + "/_ids_mobile/serialNoLogin18_9");
		data.add(authNet);

		// 通讯录服务器 5
		TestNet contactNet = new TestNet();
		contactNet.setId(5);
		RequestParams contactParams = new RequestParams();
		contactParams.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(activity));
		contactParams.put("version", "");
		contactParams.put("permissions", "");
		contactParams.put("page", 1);
		contactParams.put("pageSize", 2000);
		contactParams.setNeedLogin(true);
		contactNet.setParams(contactParams);
		contactNet.setName("通讯录服务器");
		contactNet.setUrl(Urls.URL_AB_SERVER + "/_ids_mobile/findOrgUser19");
		data.add(contactNet);

		// 即时消息服务器 6
		TestNet imNet = new TestNet();
		imNet.setId(6);
		RequestParams imParams = new RequestParams();
		imParams.put("ownerId", (new Address("u", SeuMobileUtil.getCurrentUserId() + "")));
		imNet.setParams(imParams);
		imNet.setName("即时消息服务器");
		imNet.setUrl(Urls.URL_IM_SERVER + "/im/queryMySessionMessages");
		data.add(imNet);

		// ucp服务器 7
		TestNet ucpNet = new TestNet();
		ucpNet.setId(7);
		RequestParams ucpParams = new RequestParams();
		ucpParams.put("act", "list");
		ucpParams.put("pageSize", SettingManager.PageSize);
		ucpParams.put("page", 1);
		ucpParams.put("opUserId", SeuMobileUtil.getCurrentUser().getId());
		ucpParams.setNeedLogin(true);
		ucpNet.setParams(ucpParams);
		ucpNet.setName("UCP服务器");
		ucpNet.setUrl(Urls.URL_UCP_SERVER + "/_ids_mobile/groupSendServlet21_4");
		data.add(ucpNet);

		// Redraws the list with the rebuilt entries.
		adapter.notifyDataSetChanged();
	}

	class TestNetHolder {
		TextView nameView;
		TextView infoView;
		TextView urlView;
	}

	/**
	 * One test target: its URL and query, plus the result code the list shows and the size and
	 * time fields that refresh copies.
	 */
	class TestNet {
		int id;
		RequestParams params;

		public RequestParams getParams() {
			return params;
		}

		public void setParams(RequestParams params) {
			this.params = params;
		}

		String name;
		String url;
		int result; // 0-无结果，1-成功，2-失败
		long totalTime;
		long totalSize;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public long getTotalTime() {
			return totalTime;
		}

		public void setTotalTime(long totalTime) {
			this.totalTime = totalTime;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

	}

	/**
	 * Binds data to rows; getItemId returns the position, so ids are not stable across rebuilds.
	 */
	class TestNetAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TestNetAdapter(Context mCtx) {
			inflater = LayoutInflater.from(mCtx);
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
			return position;
		}

		@SuppressLint({ "InflateParams", "DefaultLocale" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TestNet net = (TestNet) getItem(position);

			TestNetHolder holder;

			// A new row inflates the layout and finds its three text views once; a reused row
			// takes the holder from its tag, which is set at the end of every call.
			if (convertView == null) {

				holder = new TestNetHolder();
				convertView = inflater.inflate(R.layout.item_test_net, null);

				holder.nameView = (TextView) convertView.findViewById(R.id.item_app_test_net_name);
				holder.infoView = (TextView) convertView.findViewById(R.id.item_app_test_net_info);
				holder.urlView = (TextView) convertView.findViewById(R.id.item_app_test_net_url);

			} else {

				holder = (TestNetHolder) convertView.getTag();
			}

			holder.nameView.setText(net.getName());

			// Result 2 shows failure, 1 shows success, and 0 leaves the status blank before a run.
			if (net.getResult() == 2) {
				holder.infoView.setText("失败");
				holder.infoView.setTextColor(getResources().getColor(R.color.red_tip));

			} else if (net.getResult() == 1) {
				holder.infoView.setText("成功");
				holder.infoView.setTextColor(Color.parseColor("#FF4B74BA"));
			} else {
				holder.infoView.setText("");
			}

			holder.urlView.setText(net.getUrl());

			convertView.setTag(holder);

			return convertView;
		}

	}
}
