/*
 * Shows Wi-Fi recharge records, fetched page by page from Urls.Get_Wifi_Recharge, in a list that
 * supports pull-to-refresh. onCreate builds the action bar and the list, then requests the first
 * page. onRefresh resets the page counter and empties the list before it requests again, and
 * onLoadMore requests the next page. Each successful reply adds parsed RechargeSheet rows to a
 * list that the adapter shares by reference, advances the page counter and decides again whether
 * load-more is offered.
 */
package com.minonix.iportal.wifi;

import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSheetActivity extends SudyActivity implements XListView.IXListViewListener{
    private XListView rechargeListView;
    private RechargeSheetAdapter adapter;
    /**
     * The same list object is handed to the adapter, so adding to it or clearing it here changes
     * what the adapter shows once notifyDataSetChanged is called.
     */
    private List<RechargeSheet> list = new ArrayList<RechargeSheet>();
    /**
     * Next page number to request. It starts at 1 and onRefresh resets it to 1. It is raised only
     * after a success reply that has a results array, so a failed request asks for the same page
     * again.
     */
    private long page = 1;	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_sheet);
        initActionBar();
        initViews();
        initDatas();
    }
    
    private void initViews() {
        rechargeListView = (XListView) findViewById(R.id.recharge_listview);
        adapter = new RechargeSheetAdapter(this,list);
        rechargeListView.setXListViewListener(this);
		rechargeListView.setPullRefreshEnable(true);
		// Load-more stays off until a reply shows that the list holds at least one page of rows.
		rechargeListView.setPullLoadEnable(false);
		rechargeListView.setAdapter(adapter);
    }

    private void initDatas() {
    	getRechargeNet();
    }

    
    private void getRechargeNet() {
    	
    	// 存储请求参数的RequestParams对象
		RequestParams params = new RequestParams();
		// The page counter is sent as a long, together with SettingManager.PageSize as the page
		// size and a descending order.
		params.put("page", page);
		params.put("pageSize", String.valueOf(SettingManager.PageSize));
		params.put("order", "DESC");
		params.put("jsonType", "recharge");

		SeuHttpClient.getClient().get(Urls.Get_Wifi_Recharge, params,
				new SudyJsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						super.onFailure(statusCode, headers, throwable, errorResponse);
						
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							
							// Only reply_code "0" counts as success. Any other code leaves the
							// list and the page unchanged. A missing reply_code makes getString
							// throw a JSONException, which is caught and logged below.
							if (response != null
									&& response.getString(
											"reply_code").equals(
											"0")) {
								JSONArray results = response.getJSONArray("results");
								
								if (results != null) {
									// The counter moves on even when results is empty, so a later
									// load-more asks for the page after it.
									page++;
									for (int i = 0; i < results.length(); i++) {
										// 解析结果集里的每一条数据
										JSONObject rechargeJsonObject = (JSONObject) results.get(i);
										RechargeSheet rechargeSheet = new RechargeSheet();
										rechargeSheet.setId(rechargeJsonObject.getString("id"));	
										// The amount is divided by 1000 before it is stored, so an
										// amount of "12500" becomes 12.5.
										rechargeSheet.setMoney(StringUtil.toFloat(rechargeJsonObject.getString("amount"), 0)/1000);
										
										// oper_time is parsed as a long before it is formatted. A
										// non-numeric value throws NumberFormatException, which
										// the JSONException catch does not handle.
										rechargeSheet.setTime(DateUtil.convertLongToDateString(Long.parseLong(rechargeJsonObject.getString("oper_time"))));
										list.add(rechargeSheet);
									}
									
									if (results.length() == 0) {
										toast("查询数据为空");
									}

									adapter.notifyDataSetChanged();
									// This compares the whole list built up so far, not only this
									// page. With a page size of 10, a first page of 7 rows keeps
									// load-more off, while 10 or more rows turn it on.
									if (list.size() < SettingManager.PageSize) {
										rechargeListView.setPullLoadEnable(false);
									} else {
										rechargeListView.setPullLoadEnable(true);
									}
									// Both indicators are stopped whichever gesture started the
									// request. When the reply is not a success, onFinish stops
									// them.
									rechargeListView.stopLoadMore();
									rechargeListView.stopRefresh();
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
						rechargeListView.stopLoadMore();
						rechargeListView.stopRefresh();
					}
				});
    }
	@Override
	public void onRefresh() {
		// These are reset before fetching, so the emptied list shows at once and the next reply
		// fills it again as the first page.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		initDatas();
	}

	@Override
	public void onLoadMore() {
		// Uses the page counter that the previous successful reply already advanced.
		initDatas();
	}

    
    private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitActivity();
		}
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RechargeSheetActivity.this, DetailOnlineActivity.class);
			startActivity(intent);
		}
    };

    
    /**
     * Renders each RechargeSheet as a row that shows its time and amount. Rows are reused through
     * an ItemHolder stored in the view's tag.
     */
    class RechargeSheetAdapter extends BaseAdapter{
    	private Context mCtx;
		private LayoutInflater inflater;
		private List<RechargeSheet> dataList;
		public RechargeSheetAdapter(Context context,List<RechargeSheet> list){
			this.mCtx = context;
			this.inflater = LayoutInflater.from(context);
			this.dataList = list;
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
		public long getItemId(int position) {
			// Row ids are plain positions, so they change whenever the list is cleared.
			return position;
		}
		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			RechargeSheet item = (RechargeSheet)getItem(position);
			ItemHolder holder;
			if (covertView == null) {
				holder = new ItemHolder();
				// A row is inflated only when no recycled view is supplied. Its holder is saved
				// with setTag below, and later calls read it back with getTag.
				covertView = inflater.inflate(R.layout.item_recharge_sheet, null);
				holder.rechargeTimeView  = (TextView)covertView.findViewById(R.id.recharge_time_view);
				holder.rechargeSpendView  = (TextView)covertView.findViewById(R.id.recharge_spend_view);
			} else {
				holder = (ItemHolder) covertView.getTag();
			}
			holder.rechargeTimeView.setText(item.getTime());
			// Concatenating with an empty string shows the float as Java prints it, for example
			// 12.5.
			holder.rechargeSpendView.setText(item.getMoney()+"");

			covertView.setTag(holder);
			return covertView;
		}
		
		class ItemHolder{			
			public TextView rechargeTimeView;
			public TextView rechargeSpendView;
		}
    }

    

    /** 更新头部ActionBar */

    private void initActionBar() {
		// Builds the custom two-part action bar. The left area closes the screen through
		// backListener, and the title is set in code.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		RelativeLayout action_common_two = (RelativeLayout) view
				.findViewById(R.id.action_common_two);
		this.dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		this.dynamicAddSkinEnableView(leftActionBar, "background",
				R.drawable.app_bg);

		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("充值明细");

		// When getInitBarNum returns 0, fixed colours and the red back icon are applied on top of
		// the skin-enabled backgrounds registered above.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			ImageView leftBack = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftBack.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}
	}

    public void exitActivity() {
		finish();
	}
}
