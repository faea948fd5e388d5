/*
 * Shows the personal centre screen: a header with the user's name and avatar when someone is
 * logged in, or a not logged in panel otherwise, and rows for settings, sharing, feedback, about,
 * help, favourites and face setup. onCreate routes each row's clicks to this activity's onClick
 * and draws the header through loadUserInfo. onResume and onActivityResult call loadUserInfo
 * again, so the header follows logins made on other screens. onClick debounces most taps with
 * NoFastClickUtil and sends the rows that need an account to login when no user is signed in.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.news.MyFavoriteActivity;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class MineActivity extends SudyActivity implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;
	private ImageView mUserHeadIv;
	private TextView mUserName;
	private LinearLayout mNotLoggedLinear;
	/**
	 * This activity itself, used as the context for intents and for ShowHeadUtil.
	 */
	private SudyActivity mCtx;

	@Override
	protected void initWidght() {
		super.initWidght();
		// White back arrow for this screen's title bar; the title_back view finishes the activity
		// in onClick.
		setTitleBack(true,R.drawable.nav_back_white);
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.fragment_mine);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "MineActivity");
		map.put("eventId", "mine");
		map.put("value","我的模块");
		// Sent on every creation, with the class name, event id and module label.
		MobclickAgent.onEventObject(activity, "mine", map);

		// Must be set before loadUserInfo below, which hands mCtx to ShowHeadUtil.
		mCtx = this;
		// These views stay local because only their click listeners matter after setup, while the
		// three fields are rewritten by every loadUserInfo call.
		ImageView mSettingIv = (ImageView) findViewById(R.id.setting);
		ImageView mBackIv = (ImageView) findViewById(R.id.title_back);
		LinearLayout mLoginLinear = (LinearLayout) findViewById(R.id.login_ll);
		mUserHeadIv = (ImageView) findViewById(R.id.userHead_iv);
		mUserName = (TextView) findViewById(R.id.userName_tv);

		mNotLoggedLinear = (LinearLayout) findViewById(R.id.notLogged_ll);

		RelativeLayout mShareappRl = (RelativeLayout) findViewById(R.id.share_app_rl);
		RelativeLayout mFeedbackRl = (RelativeLayout) findViewById(R.id.feedback_rl);
		RelativeLayout mAboutRi = (RelativeLayout) findViewById(R.id.about_rl);
		RelativeLayout mHelpRl = (RelativeLayout) findViewById(R.id.help_rl);
		RelativeLayout mFaceAppRl = (RelativeLayout) findViewById(R.id.face_app_rl);
		RelativeLayout collectRl= (RelativeLayout) findViewById(R.id.collect_rl);


		// The face row is shown only for the byau and Inner46 client types; it still gets a
		// listener when hidden, but a gone view receives no taps.
		if (Urls.TargetType == ConfigConstant.ClientType_byau || Urls.TargetType == ConfigConstant.ClientType_Inner46) {
			mFaceAppRl.setVisibility(View.VISIBLE);
		} else {
			mFaceAppRl.setVisibility(View.GONE);
		}

		// Drawn here and again by onResume, which runs right after creation, so the header loads
		// twice on launch.
		loadUserInfo();

		mLoginLinear.setOnClickListener(this);
		mSettingIv.setOnClickListener(this);
		mBackIv.setOnClickListener(this);
		mShareappRl.setOnClickListener(this);
		mFeedbackRl.setOnClickListener(this);
		mAboutRi.setOnClickListener(this);
		mHelpRl.setOnClickListener(this);
		collectRl.setOnClickListener(this);
		mFaceAppRl.setOnClickListener(this);

		NBSAppInstrumentation.activityCreateEndIns();
	}
	/**
	 * Chooses the header state from the current user: logged in hides the panel, shows the name
	 * and loads the contact avatar; logged out reverses that and loads the default avatar with
	 * Glide.
	 */
	private void loadUserInfo() {
		// 判断用户是否已登录
		if (SeuMobileUtil.getCurrentUser() != null) {
			mNotLoggedLinear.setVisibility(View.GONE);
			mUserName.setVisibility(View.VISIBLE);
			mUserName.setText(SeuMobileUtil.getCurrentUser().getUserName());
			ShowHeadUtil.getInstance(mCtx).showContactHead(SeuMobileUtil.getCurrentUser(), mUserHeadIv);
		} else {
			mNotLoggedLinear.setVisibility(View.VISIBLE);
			mUserName.setVisibility(View.GONE);
			Glide.with(this).load(R.drawable.default_user_mine).into(mUserHeadIv);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the header when the login screen started by the login row returns, whatever its
		// result code.
		loadUserInfo();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		// Refreshes the header on every return to the screen, which also covers logins started
		// without a result from the feedback, favourites and face rows.
		loadUserInfo();
		NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Every branch except back checks NoFastClickUtil first, so a tap that comes too soon
		// after the previous one does nothing.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.setting:
			// 点击设置
			if (!NoFastClickUtil.isFastDoubleClick()) {
				startActivity(new Intent(mCtx, SettingActivity.class));
			}
			break;
		case R.id.login_ll:
			if (!NoFastClickUtil.isFastDoubleClick()) {
				if (SeuMobileUtil.getCurrentUser() != null) {
					Intent intent;
					// A signed-in luas client opens UserDetailActivity, and every other client
					// opens EditUserDetailActivity.
					if(Urls.TargetType==ConfigConstant.ClientType_luas){
						intent = new Intent(mCtx, UserDetailActivity.class);
					}else{
						intent = new Intent(mCtx, EditUserDetailActivity.class);
					}
					startActivity(intent);
				} else {
					// Only this row starts login for a result, which brings control back through
					// onActivityResult and its header reload.
					SeuMobileUtil.startLoginActivityForResult(MineActivity.this);
				}
			}
			break;
		case R.id.share_app_rl:
			// 分享应用
			if (!NoFastClickUtil.isFastDoubleClick()) {
				Intent shareAppIntent = new Intent(mCtx, ShareAppActivity.class);
				startActivity(shareAppIntent);
			}
			break;
		case R.id.feedback_rl:
			// 意见反馈
			if (!NoFastClickUtil.isFastDoubleClick()) {
				if (SeuMobileUtil.getCurrentUser() != null) {
					Intent feedbackIntent = new Intent(mCtx, UserFeedBackActivity.class);
					startActivity(feedbackIntent);
				} else {
					// Feedback, favourites and face setup all need a signed-in user and otherwise
					// open plain login.
					SeuMobileUtil.startLoginActivity(activity);
				}
			}
			break;
		case R.id.about_rl:
			// 关于我们
			if (!NoFastClickUtil.isFastDoubleClick()) {
				Intent updateIntent = new Intent(mCtx, AboutUsActivity.class);
				startActivity(updateIntent);
			}
			break;
		case R.id.help_rl:
			// 使用帮助
			if (!NoFastClickUtil.isFastDoubleClick()) {
				Intent helpIntent = new Intent(mCtx, AppUseHelperActivity.class);
				startActivity(helpIntent);
			}
			break;
		case R.id.collect_rl:
			if (!NoFastClickUtil.isFastDoubleClick()) {
				if (SeuMobileUtil.getCurrentUser() != null) {
					Intent intent = new Intent(activity, MyFavoriteActivity.class);
					startActivity(intent);
				} else {
					SeuMobileUtil.startLoginActivity(activity);
				}
            }
			break;
		case R.id.face_app_rl:
			if (!NoFastClickUtil.isFastDoubleClick()) {
				if (SeuMobileUtil.getCurrentUser() != null) {
					startActivity(new Intent(mCtx, FaceSettingActivity.class));
				} else {
					SeuMobileUtil.startLoginActivity(activity);
				}
			}
			break;

		default:
			break;
		}
		// The exit hook runs after every branch, including the default one for unknown ids.
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Adds nothing to the base key handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		// Start and stop are reported to the application state monitor before their base calls.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
