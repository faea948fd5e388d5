/*
 * Shows two paged lists in one screen, switched by two header tabs: per-session network use for
 * the current month and a monthly billing history. The option field records which tab is active,
 * and both XListViews report pull-to-refresh and load-more to this activity, which then requests
 * the active tab's data. Each request sends the tab's stored page number, and a successful reply
 * appends its rows to that tab's list and advances the counter. The adapters hold the same list
 * objects the activity fills, so every change is followed by notifyDataSetChanged. Refresh empties
 * both lists and resets both counters before fetching again.
 */
package com.minonix.iportal.wifi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.minonix.iportal.util.StringUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailOnlineActivity extends SudyActivity implements XListView.IXListViewListener {
	private XListView detailOnlineListView;
	private XListView historyConsumptionListview;
	private List<DetailOnline> detailOnlineList = new ArrayList<DetailOnline>();
	private List<HistoryConsumption> historyConsumptionList = new ArrayList<HistoryConsumption>();
	private DetailOnlineAdapter detailOnlineAdapter;
	private HistoryConsumptionAdapter historyConsumptionAdapter;
	private LinearLayout deatailOnlineLayout;
	private TextView detailOnlineEventView;
	private LinearLayout historyConsumptionLayout;
	private TextView historyConsumptionEventView;
	private View detailOnlineSegmentview;
	private View historyConsumptionSegmentview;
	/**
	 * Number of the next page to request; it starts at 1, is raised after each successful reply
	 * and is set back to 1 by onRefresh.
	 */
	private long pageDetailOnline = 1;// 初始化页数
	private long pagehistoryConsumption = 1;
	/**
	 * 1 selects the detail tab and any other value the history tab; it starts at 1, so the screen
	 * opens on the detail tab.
	 */
	private int option = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setContentView(R.layout.activity_detail_online);
		// 初始化actionbar
		initActionBar();
		// 实例化相关控件
		initViews();
		// 初始化数据
		initDatas();
	}

	/**
	 * 实例化相关组件
	 */
	private void initViews() {
		detailOnlineListView = (XListView) findViewById(R.id.detail_online_listview);
		detailOnlineAdapter = new DetailOnlineAdapter(this, detailOnlineList);
		detailOnlineListView.setAdapter(detailOnlineAdapter);
		detailOnlineListView.setXListViewListener(this);
		detailOnlineListView.setPullRefreshEnable(true);
		// Pull-up loading stays off until a reply shows the list has reached a full page.
		detailOnlineListView.setPullLoadEnable(false);

		historyConsumptionListview = (XListView) findViewById(R.id.history_consumption_listview);
		historyConsumptionAdapter = new HistoryConsumptionAdapter(this, historyConsumptionList);
		historyConsumptionListview.setAdapter(historyConsumptionAdapter);
		historyConsumptionListview.setXListViewListener(this);
		historyConsumptionListview.setPullRefreshEnable(true);
		historyConsumptionListview.setPullLoadEnable(false);

		deatailOnlineLayout = (LinearLayout) findViewById(R.id.detail_online_Layout);
		historyConsumptionLayout = (LinearLayout) findViewById(R.id.history_consumption_Layout);

		detailOnlineEventView = (TextView) findViewById(R.id.detail_online_eventview);
		historyConsumptionEventView = (TextView) findViewById(R.id.history_consumption_eventview);

		detailOnlineEventView.setOnClickListener(detailOnlineListener);
		historyConsumptionEventView.setOnClickListener(historyConsumptionListener);

		detailOnlineSegmentview = findViewById(R.id.detail_online_segmentview);
		historyConsumptionSegmentview = findViewById(R.id.history_consumption_segmentview);

	}

	// 输出账户流水
	private void initDetailOnline() {
		// Switching tabs recolours the two segment bars, swaps the visible layout and then
		// requests the tab's current page, so tapping an already loaded tab fetches and appends
		// the next page.
		option = 1;
		detailOnlineSegmentview.setBackgroundColor(getResources().getColor(R.color.actionbar_bg_normal));
		historyConsumptionSegmentview.setBackgroundColor(getResources().getColor(R.color.white_bg));
		deatailOnlineLayout.setVisibility(View.VISIBLE);
		historyConsumptionLayout.setVisibility(View.GONE);

		initDetailOnlineNet();
	}

	// 获取并输出上网明细信息
	private void initDetailOnlineNet() {
		RequestParams params = new RequestParams();
		params.put("page", pageDetailOnline); // 请求的页数
		params.put("pageSize", String.valueOf(SettingManager.PageSize)); // 每页数据量
		params.put("order", "DESC"); // 排序规则
		// 获取当前月份
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added; a date in March yields 2 and sends 3, and
		// only the current month is requested.
		params.put("month", cal.get(Calendar.MONTH) + 1);
		params.put("jsonType", "acct");

		// 请求
		SeuHttpClient.getClient().get(Urls.Get_Wifi_Acct, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a reply_code of "0" is processed; any other code leaves the list as it
					// was.
					if (response != null && response.getString("reply_code").equals("0")) {
						JSONArray array = response.getJSONArray("results");
						if (array != null) {
							// The page counter advances even when the reply holds no rows.
							pageDetailOnline++;
							// 对返回的数据进行处理
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject) array.get(i);
								DetailOnline detail = new DetailOnline();
								// A literal "null" string for the area is shown as "未知".
								detail.setWifiAddress("null".equals(obj.getString("area_name")) ? "未知" : obj.getString("area_name"));
								// Start time comes in seconds and is turned into milliseconds; the
								// session length below is seconds divided by 3600 to one decimal,
								// so 5400 gives "1.5h".
								detail.setWifiDate(DateUtil.convertLongToDateString(obj.getLong("acctstarttime") * 1000));
								// 长整型转换为浮点型
								detail.setWifiTime(String.format("%.1f", Long.parseLong(obj.getString("acctsessiontime")) / 3600.0F) + "h");
								detailOnlineList.add(detail);
							}

							detailOnlineAdapter.notifyDataSetChanged();
							// The whole accumulated list is compared with the page size, not this
							// page alone; with a page size of 10, two full pages give 20 rows and
							// loading stays on.
							if (detailOnlineList.size() < SettingManager.PageSize) {
								detailOnlineListView.setPullLoadEnable(false);
							} else {
								detailOnlineListView.setPullLoadEnable(true);
							}

							// An empty page tells the user there is nothing more, after the list
							// has already been refreshed.
							if (array.length() == 0) {
								toast("没有更多数据");
							}

							// Both pull indicators are stopped here and again in onFinish, which
							// also runs on failure or a non-zero reply_code.
							detailOnlineListView.stopLoadMore();
							detailOnlineListView.stopRefresh();
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				// The parent handler runs after processing, even when a JSON error was caught.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull indicators always stop.
				detailOnlineListView.stopLoadMore();
				detailOnlineListView.stopRefresh();
			}
		});
	}

	/**
	 * 请求历史消费的网络信息
	 */
	private void initHistoryConsumptionNet() {
		// 数据处理
		RequestParams params = new RequestParams();
		params.put("page", pagehistoryConsumption); // 请求的页数
		params.put("pageSize", String.valueOf(SettingManager.PageSize)); // 每页数据量
		params.put("order", "DESC"); // 排序规则
		// Unlike the detail request, no month is sent, so all billing periods come back page by
		// page.
		params.put("jsonType", "bill");

		// 请求
		SeuHttpClient.getClient().get(Urls.Get_Wifi_Bill, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null && response.getString("reply_code").equals("0")) {
						JSONArray array = response.getJSONArray("results");
						if (array != null) {

							pagehistoryConsumption++;
							for (int i = 0; i < array.length(); i++) {
								HistoryConsumption hc = new HistoryConsumption();
								JSONObject obj = (JSONObject) array.get(i);
								Calendar cal = Calendar.getInstance();

								// startDate is in seconds; the label is built from its year and
								// its zero-based month plus one, so the first month of a year
								// shows as "1月".
								cal.setTimeInMillis(obj.getLong("startDate") * 1000);
								int year = cal.get(Calendar.YEAR);
								int month = cal.get(Calendar.MONTH) + 1;
								hc.setMonth(year + "年" + month + "月");

								// The amount is divided by 1000 and printed as a float, so "2500"
								// gives "2.5元" and "3000" gives "3.0元".
								hc.setMoney(StringUtil.toFloat(obj.getString("costs_amount"), 0) / 1000 + "元");
								historyConsumptionList.add(hc);
							}

							// The toast appears before the adapter is notified, the reverse of the
							// detail handler's order.
							if (array.length() == 0) {
								toast("没有更多数据");
							}
							historyConsumptionAdapter.notifyDataSetChanged();
							if (historyConsumptionList.size() < SettingManager.PageSize) {
								historyConsumptionListview.setPullLoadEnable(false);
							} else {
								historyConsumptionListview.setPullLoadEnable(true);
							}

							historyConsumptionListview.stopLoadMore();
							historyConsumptionListview.stopRefresh();
						}

					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				historyConsumptionListview.stopLoadMore();
				historyConsumptionListview.stopRefresh();
			}
		});
	}

	/**
	 * Header tab for session details; each tap re-selects the tab and requests its next page.
	 */
	private View.OnClickListener detailOnlineListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initDetailOnline();
		}
	};

	private View.OnClickListener historyConsumptionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			initHistoryConsumption();
		}
	};

	// 输出历史消费
	private void initHistoryConsumption() {
		option = 2;
		detailOnlineSegmentview.setBackgroundColor(getResources().getColor(R.color.white_bg));
		historyConsumptionSegmentview.setBackgroundColor(getResources().getColor(R.color.actionbar_bg_normal));
		deatailOnlineLayout.setVisibility(View.GONE);
		historyConsumptionLayout.setVisibility(View.VISIBLE);

		initHistoryConsumptionNet();
	}

	/**
	 * Called once from onCreate, where option is still 1, so the detail tab is loaded first.
	 */
	private void initDatas() {
		// 初始化上网明细信息
		if (option == 1) {

			initDetailOnline();
		} else { // 初始化历史消费信息
			initHistoryConsumption();

		}
	}

	/**
	 * 上网明细自定义的ActionBar
	 */
	private void initActionBar() {
		// Replaces the default action bar with a custom layout, hiding its home, logo and title
		// parts.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		// 根据皮肤来设置的actionbar背景
		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		// The bar's background is handed to dynamicAddSkinEnableView with the normal action bar
		// colour as its resource.
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		// 左按钮和点击响应函数
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		// 中间主题设置
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("上网明细");

		// When the stored bar number is 0, fixed colours and a red back icon override the skinned
		// ones.
		long num = SettingManager.getInitBarNum(activity);
		if (num == 0L) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			// 根据皮肤设置的返回按钮图标
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageResource(R.drawable.red_back);
			// 根据皮肤设置的actionbar字体颜色
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}

	}

	// 用ActionBar中点击返回键退出当前活动
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	// 退出活动
	public void exitActivity() {
		this.finish();
	}

	/**
	 * Both lists and both counters are reset, but only the active tab is fetched again; the other
	 * tab stays empty until its header is tapped.
	 */
	@Override
	public void onRefresh() {
		detailOnlineList.clear();
		historyConsumptionList.clear();
		detailOnlineAdapter.notifyDataSetChanged();
		historyConsumptionAdapter.notifyDataSetChanged();
		pageDetailOnline = 1;
		pagehistoryConsumption = 1;
		if (option == 1) {
			initDetailOnline();
		} else {
			initHistoryConsumption();
		}

	}

	@Override
	public void onLoadMore() {
		if (option == 1) {
			initDetailOnline();
		} else {
			initHistoryConsumption();
		}

	}

	/**
	 * 上网明细适配器
	 */
	class DetailOnlineAdapter extends BaseAdapter {
		// 上下文
		private Context mCtx;
		private LayoutInflater inflater;// 将xml填充成View
		private List<DetailOnline> dataList;

		public DetailOnlineAdapter(Context mCtx, List<DetailOnline> dataList) {
			this.mCtx = mCtx;
			inflater = LayoutInflater.from(this.mCtx);
			this.dataList = dataList;

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			DetailOnline item = (DetailOnline) getItem(position);
			ItemHolder holder;
			if (covertView == null) {
				holder = new ItemHolder();
				covertView = inflater.inflate(R.layout.item_detail_online, null);
				holder.wifiAddressView = (TextView) covertView.findViewById(R.id.wifi_address_view);
				holder.wifiDateView = (TextView) covertView.findViewById(R.id.wifi_date_view);
				holder.wifiTimeView = (TextView) covertView.findViewById(R.id.wifi_time_view);

			} else {
				holder = (ItemHolder) covertView.getTag();
			}
			holder.wifiAddressView.setText(item.getWifiAddress());
			holder.wifiDateView.setText(item.getWifiDate());
			holder.wifiTimeView.setText(item.getWifiTime());
			// The tag is set on every call, both for new rows and for reused ones that already
			// carry it.
			covertView.setTag(holder);
			return covertView;
		}

		/**
		 * 内部类缓存view
		 */
		class ItemHolder {
			public TextView wifiAddressView;
			public TextView wifiDateView;
			public TextView wifiTimeView;
		}
	}

	/**
	 * 历史消费的适配器
	 */
	class HistoryConsumptionAdapter extends BaseAdapter {
		// 上下文
		private Context mCtx;
		private LayoutInflater inflater;// 将xml填充成View
		private List<HistoryConsumption> dataList;

		public HistoryConsumptionAdapter(Context mCtx, List<HistoryConsumption> dataList) {
			this.mCtx = mCtx;
			inflater = LayoutInflater.from(this.mCtx);
			this.dataList = dataList;

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			HistoryConsumption item = (HistoryConsumption) getItem(position);
			ItemHolder holder;
			if (covertView == null) {
				holder = new ItemHolder();
				covertView = inflater.inflate(R.layout.item_history_consumption, null);
				holder.wifiMonthView = (TextView) covertView.findViewById(R.id.wifi_month_view);
				holder.wifiMoneyView = (TextView) covertView.findViewById(R.id.wifi_money_view);
			} else {
				holder = (ItemHolder) covertView.getTag();
			}
			holder.wifiMonthView.setText(item.getMonth());
			holder.wifiMoneyView.setText(item.getMoney());
			// The holder is saved so the next reuse of this row can skip findViewById.
			covertView.setTag(holder);
			return covertView;
		}

		/**
		 * 内部类缓存view
		 */
		class ItemHolder {
			public TextView wifiMonthView;
			public TextView wifiMoneyView;
		}
	}

}
