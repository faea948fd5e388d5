/*
 * Shows one group's notice list and lets group managers add notices. newInstance stores the group
 * path and name as arguments, onCreate reads them back, and onCreateView binds the shared notices
 * list to DialogClusterNoticeAdapter and posts a single HTTP query whose reply fills the list. The
 * add button is visible only when ClusterUtil reports the user as a manager or master of the
 * group. A notice returned from the add screen is inserted at the top. A notice id returned from
 * the detail screen removes that notice from the list.
 */
package com.minonix.iportal.msg.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.GroupNotice;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.notice.DialogClusterNoticeAddActivity;
import com.minonix.iportal.msg.notice.DialogClusterNoticeDetailActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DialogClusterNoticeFragment extends SudyFragment {

	public NBSTraceUnit _nbs_trace;
	private XListView listView;
	private SudyActivity mCtx;
	private GifMovieView emptyView;
	/**
	 * Button that opens DialogClusterNoticeAddActivity. Its visibility is decided once, in
	 * onCreateView.
	 */
	private ImageView addNoticeView;
	private DialogClusterNoticeAdapter adapter;
	/**
	 * The adapter reads this same list object, so it is only changed in place by clear, add and
	 * remove.
	 */
	private List<GroupNotice> notices = new ArrayList<GroupNotice>();
	/**
	 * Each instance keeps its own values, taken from the arguments set by newInstance.
	 */
	private String targetId;
	private String targetName;

	/**
	 * Stores the path that Address derives from boxAddress as targetId. That path is later used as
	 * boxId in the query and in every intent.
	 */
	public static DialogClusterNoticeFragment newInstance(String boxAddress, String targetName){
		DialogClusterNoticeFragment fragment = new DialogClusterNoticeFragment();
		Bundle args = new Bundle();
		args.putString("targetId", new Address(boxAddress).getPath());
		args.putString("targetName", targetName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a SudyActivity, or this cast throws ClassCastException.
		this.mCtx = (SudyActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, targetId and targetName stay null.
		if (args != null) {
			targetId = args.getString("targetId");
			targetName = args.getString("targetName");
		}
		// Logs one analytics event per creation, with the class name, event id and label.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("className", "DialogClusterNoticeFragment");
		data.put("eventId", "clusterNoticeFt");
		data.put("value", "群组公告");
		MobclickAgent.onEventObject(mCtx, "clusterNoticeFt", data);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment", container);
		View rootView = inflater.inflate(R.layout.fragment_msg_notice, container, false);

		listView = (XListView) rootView.findViewById(R.id.msg_group_notice_listview);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		addNoticeView = (ImageView) rootView.findViewById(R.id.msg_group_notice_add);
		// targetId is read here, after onCreate has set it, and the adapter keeps that value for
		// its read-detail intents.
		adapter = new DialogClusterNoticeAdapter(mCtx, notices,targetId);
		listView.setAdapter(adapter);
		addNoticeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mCtx, DialogClusterNoticeAddActivity.class);
				intent.putExtra("boxId", targetId);
				// The added notice comes back through onActivityResult under this request code.
				startActivityForResult(intent, SettingManager.MsgNoticeAddActivity_FORRESULT);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Subtracts one from the click position, so position 1 opens notices[0].
				GroupNotice notice = notices.get(position-1);
				Intent intent = new Intent(mCtx, DialogClusterNoticeDetailActivity.class);
				intent.putExtra("boxId", targetId);
				intent.putExtra("noticeId", notice.getNoticeId());
				intent.putExtra("createrId", notice.getCreaterId());
				intent.putExtra("createrName", notice.getCreaterName());
				intent.putExtra("createTime", notice.getCreateTime());
				// The detail screen may return a noticeId, which onActivityResult removes from the
				// list.
				startActivityForResult(intent, SettingManager.MsgNoticeDetailActivity_FORRESULT);
			}
		});

		initData();

		//设置添加按钮的显示：
		boolean isManager = ClusterUtil.checkClusterManagerOrMaster(mCtx, targetId);
		if(isManager){
			addNoticeView.setVisibility(View.VISIBLE);
		}else{
			addNoticeView.setVisibility(View.GONE);
		}
		


		emptyView = SeuUtil.setListEmptyView(mCtx, listView, R.drawable.iportal_loading);


		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment");
		return rootView;
	}

	private void initData() {

		httpQueryNotices();
	}
	/**
	 * http方式获取小组通知的列表，
	 */
	private void httpQueryNotices() {

		RequestParams params = new RequestParams();
		// Asks for the notices of targetId with beginIndex 0 and count 0. The request is
		// asynchronous and fills notices only when the reply arrives.
		params.put("boxId", targetId);
		params.put("beginIndex", 0);
		params.put("count", 0);

		SeuHttpClient.getClient().post(Urls.GROUP_QUERY_NOTICE_LIST_URL,params,
				new SudyJsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The list is cleared only once a successful reply's data is read, so a null
					// body or a result other than "1" keeps the current notices.
					if (response != null) {
						try {
							if (response.getString("result").equals("1")) {
								JSONArray array = response.getJSONArray("data");
								notices.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject dataJson =  array.getJSONObject(i);
									// Writes each element of data back to JSON text and maps it
									// into a GroupNotice through ReflectUtil, keeping the server's
									// order.
									GroupNotice notice = ReflectUtil.fromJsonString(!(dataJson instanceof JSONObject)
											? dataJson.toString()
											: NBSJSONObjectInstrumentation.toString(dataJson),
											GroupNotice.class);
									notices.add(notice);
								}

                                // An empty successful reply swaps the loading animation for the
                                // no-data picture.
                                if (notices.size() == 0 ) {
                                    emptyView.setMovieResource(R.drawable.no_data);
                                }

								adapter.notifyDataSetChanged();
							} else {
								// A result other than "1" only logs the reason. A missing reason
								// field throws JSONException, which the catch below handles.
								SeuLogUtil.error(DialogClusterNoticeFragment.this.TAG,response.getString("reason"));
							}
						} catch (JSONException e) {

							// If parsing fails inside the loop, notices has already been cleared
							// and keeps only the elements read before the error, and that partial
							// list is redrawn.
							SeuLogUtil.error(e);
							adapter.notifyDataSetChanged();
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Failure goes only to the base handler, and the list and loading image stay
					// unchanged.
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches need RESULT_OK. For an add, a missing intent or a missing "notice" extra
		// returns early and leaves the list as it is.
		if (resultCode == mCtx.RESULT_OK && requestCode == SettingManager.MsgNoticeAddActivity_FORRESULT) {
			if(data==null||data.getExtras().get("notice")==null){
				return;
			}
			GroupNotice notice = (GroupNotice) data.getExtras().get("notice");
			// Inserts at index 0, so a newly added notice appears above every notice from the
			// query.
			notices.add(0, notice);
			adapter.notifyDataSetChanged();
		}else if(resultCode == mCtx.RESULT_OK && requestCode == SettingManager.MsgNoticeDetailActivity_FORRESULT){
			if(data!=null&&data.getExtras().get("noticeId")!=null){
				String noticeId = data.getStringExtra("noticeId");
				int index = -1;
				// The loop has no break, so the last match wins. For ids [a, b, c] and a returned
				// "b", index becomes 1, and removing it leaves [a, c].
				for(int i =0;i<notices.size();i++){
					GroupNotice notice = notices.get(i);
					if(notice.getNoticeId().equals(noticeId)){
						index = i;
					}
				}
				// An id that matches no notice leaves index at -1, so nothing is removed, though
				// the list is still redrawn.
				if(index!=-1){
					notices.remove(index);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment");
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers each resumed period.
		MobclickAgent.onPageStart("DialogClusterNoticeFragment");
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
		MobclickAgent.onPageEnd("DialogClusterNoticeFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.minonix.iportal.msg.dialog.DialogClusterNoticeFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
