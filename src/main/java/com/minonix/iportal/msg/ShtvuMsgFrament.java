/*
 * Runs the message tab: it builds a custom action bar in the host activity and shows a
 * conversation list fragment as its only child. On creation it sets up the action bar, creates and
 * swaps in the child list, then wires the two corner buttons. The group-message button on the
 * right is shown only when the user has permission. That permission comes from a cached value
 * while its timestamp is recent, otherwise from a server request that also refreshes friend data.
 * While resumed the fragment is registered on the shared event bus, and a conversation event of
 * type 0 swaps the list in again.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ConversationEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.AllMsgActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgActivity;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.zxing.client.MipcaActivityCapture;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端第一个Tab--- 消息
 * 
 */
public class ShtvuMsgFrament extends SudyFragment {

	/**
	 * Corner containers inside the activity's custom action bar: the left one opens the capture
	 * screen and the right one opens group messaging.
	 */
	private LinearLayout leftll, rightll;
	private ImageView leftImageView, rightImageView;

	private TextView centerTextView1, rightTextView;

	/**
	 * Created once per view creation by loadFragments and the only child ever placed in the
	 * container.
	 */
	private ConversationFragment msgFragment;


	private SherlockFragment currentFragment;
	
	/**
	 * Set in onAttach; every view lookup, intent and preference call here uses it, so it must be
	 * set before onCreateView runs.
	 */
	private SherlockFragmentActivity mCtx;
	private TextView title_actionbar_nsg_all;
	
	public static ShtvuMsgFrament newInstance() {
		ShtvuMsgFrament fragment = new ShtvuMsgFrament();
		return fragment;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SherlockFragmentActivity, or this cast throws ClassCastException.
		mCtx = (SherlockFragmentActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// Inflated with a null root; the action bar widgets are not in this view but in the
		// activity's action bar.
		View view = inflater.inflate(R.layout.fragment_msg_temp, null);

		// Order matters: initActionBar finds leftll and rightll, which initEvents needs, and
		// loadFragments must create msgFragment before it is passed on.
		initActionBar();
		loadFragments();
		loadCurrentFragment(msgFragment);

		initEvents();

		return view;
	}

	/**
	 * 加载ActionBar
	 */
	private void initActionBar() {
		ActionBar actionBar = mCtx.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_msg_shtvu);
		
		actionBar.show();

		
		// Looked up through the activity because the custom view lives in its action bar, so these
		// lookups only work after setCustomView above.
		RelativeLayout frgment_msg_shtvu = (RelativeLayout) mCtx.findViewById(R.id.frgment_msg_shtvu);
		dynamicAddSkinView(frgment_msg_shtvu, "background",R.color.actionbar_bg_normal);
		
		leftll = (LinearLayout) mCtx.findViewById(R.id.left_actionbar_base_2);
		rightll = (LinearLayout) mCtx.findViewById(R.id.right_actionbar_base_2);
		leftImageView = (ImageView) mCtx.findViewById(R.id.leftFun_actionbar_base_2);
		centerTextView1 = (TextView) mCtx.findViewById(R.id.title_actionbar_base_2);
		rightTextView = (TextView) mCtx.findViewById(R.id.right_actionbar_text_base_2);
		rightImageView = (ImageView) mCtx.findViewById(R.id.rightFun_actionbar_base_2);
		
		//全部消息
		title_actionbar_nsg_all = (TextView) mCtx.findViewById(R.id.title_actionbar_nsg_all);
		title_actionbar_nsg_all.setOnClickListener(allMsgListener);
		// Only the suda client type shows the message platform label, the all-messages entry and
		// the add-friend button; other types hide them.
		if(Urls.TargetType == ConfigConstant.ClientType_suda){
			rightTextView.setText("消息平台");
			title_actionbar_nsg_all.setVisibility(View.VISIBLE);
		}else{
			title_actionbar_nsg_all.setVisibility(View.GONE);
		}

		if(Urls.TargetType == ConfigConstant.ClientType_suda){
			leftll.setVisibility(View.VISIBLE);//加好友入口
		}else{
			leftll.setVisibility(View.INVISIBLE);
		}
		
		leftImageView.setImageResource(R.drawable.search_add_friend_btn);
		centerTextView1.setText("消息");
		// If the stored time passes DateUtil.isInTwentyMinutes, the cached value decides
		// visibility, and only "1" shows the button. Example: a "1" saved a few minutes ago shows
		// it without a request. A stale or missing time triggers a network query instead.
		long historyTime = PreferenceUtil.getInstance(mCtx).queryCacheUserLong("group_message_time");
		if (DateUtil.isInTwentyMinutes(historyTime)) {
			String value = PreferenceUtil.getInstance(mCtx).queryCacheUserString("group_message_value");
			if (value != null&&value.equals("1")) {
				rightll.setVisibility(View.VISIBLE);
			} else {
				rightll.setVisibility(View.INVISIBLE);
			}
		} else {// 去网络请求赋值
			getRolesDeptFromNet();
		}
		// A bar setting of 0 switches to the alternate color scheme: suda_bg backgrounds,
		// actionbar_bg_normal text, and the red add-friend icon.
		if(SettingManager.getInitBarNum(activity)==0){
			rightll.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
			frgment_msg_shtvu.setBackgroundColor(this.getResources().getColor(R.color.suda_bg));
			leftImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.red_search_add_friend_btn));
			centerTextView1.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			title_actionbar_nsg_all.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		}
	}

	/**
	 * Fragment推出时unregister bus
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so bus events are received
		// only while the fragment is resumed.
		BusProvider.getInstance().unregister(this);
	}
	/**
	 * Fragment启动时register到bus
	 */
	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}

	/**
	 * 加载各个子Fragment
	 */
	private void loadFragments() {
		loadMsgFragment();
	}

	/** 聊天列表 */
	private void loadMsgFragment() {
		msgFragment = ConversationFragment.newInstance();
	}


	/**
	 * 加载当前选中Fragment
	 * 
	 * @param fragment
	 */
	private void loadCurrentFragment(SherlockFragment fragment) {
		// The child fragment manager is used so the list belongs to this fragment; replace removes
		// any earlier child in layout_for_replace.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		 ft.replace(R.id.layout_for_replace, fragment);
		// Allows the commit even after state has been saved, for example when an event arrives
		// late, at the cost of the change not being restored.
		ft.commitAllowingStateLoss();

		currentFragment = fragment;
	}

	/** * 消息中心对点击左右上角的处理********** */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
			mCtx.startActivity(intent);
		}
	};
	/**全部消息
	 */
	private View.OnClickListener allMsgListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mCtx, AllMsgActivity.class);
			mCtx.startActivity(intent);
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mCtx, GroupMsgActivity.class);
			startActivity(intent);

		}
	};

	/**
	 * Only type 0 is handled, by replacing the list with the same instance again; other types are
	 * ignored.
	 */
	public void onReciveChat(ConversationEvent event) {
		switch (event.type) { // 事件类型
		case 0:// ConversationEvent.RECIVER_TYPE_CONVERSATION
			loadCurrentFragment(msgFragment);
			break;
		}
	}

	/** * 开启推送事件监听*************** */
	@SuppressWarnings("unused")
	private void initEvents() {
		leftll.setOnClickListener(backListener);
		rightll.setOnClickListener(rightListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	private void  getRolesDeptFromNet (){
		// Asks for group permission (type "0") on a request that requires login; the handler sets
		// rightll visibility and the cache.
		RequestParams params = new RequestParams();
		params.put("type", "0");//群的权限
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(mCtx, Urls.RoleDepartment_URL, params,new SudyJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Friend data is refreshed whether the permission request fails or succeeds.
				FriendUtil.initFriendFomeNet(mCtx);//也需要保存好友信息
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				FriendUtil.initFriendFomeNet(mCtx);//保存好友信息
				if(response!=null){
					try {
						// A missing "result" key throws JSONException, which is logged and leaves
						// rightll's visibility unchanged.
						String result = response.getString("result");// 1有权限，否则无
						// For any value other than "1" only the value is cached, not the time, so
						// the time check above keeps depending on the last granted timestamp.
						if (!result.equals("1")) {//无权限
							rightll.setVisibility(View.INVISIBLE);
							PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_value", result);	
							return;
						}else{
							rightll.setVisibility(View.VISIBLE);
							PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_time", System.currentTimeMillis());//保存获取权限群发信息的时间
							PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_value", result);	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
