/*
 * Shows one stored outgoing group message. It builds a custom action bar whose left area closes
 * the screen, looks up the three text views, then loads the message by the "gid" intent extra
 * through an ORMLite DAO and fills in the time, the receiver names and the content. onCreate must
 * run loadView before initData, because initData writes into the views that loadView looks up.
 * Content that begins with "<html>" is shown as the parsed document's text instead of the raw
 * markup.
 */
package com.minonix.iportal.msg.groupmsg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.GroupSendMessage;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.xml.Dom;

import java.sql.SQLException;

/**
 * 发件箱的邮件详情的查看
 */
public class GroupMsgDetailAcitivity extends SudyActivity{
	private TextView timeView;
	private TextView contentView;
	private TextView receiverView;
	private DBHelper dbHelper;
	private Dao<GroupSendMessage,String> groupMsgDao;
	private String gid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goupmessage_detail);
		initActionBar();
		loadView();
		initData();
	}
	/**
	 * Switches the bar to the custom two-sided layout and turns off the home, logo and title
	 * parts, so only the custom view shows. The left area and the bar background are registered
	 * for skin updates.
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

		View v = actionBar.getCustomView();
		RelativeLayout action_common_two = (RelativeLayout) v
				.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) v
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) v
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("消息详情");
		// A bar setting of 0 replaces the skin-driven backgrounds with a fixed background colour
		// and the red back icon. Any other value keeps the skinned look registered above.
		if (SettingManager.getInitBarNum(activity) == 0) { 
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftContText = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftContText.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) v.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	@Override
	public void onBackPressed() {
		exitActivity();
	}
	
	/**
	 * The hardware back key and the action bar's left area both end up here.
	 */
	public void exitActivity() {
		finish();
	}
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			exitActivity();
		}
	};
	/**
	 * Fetches the shared helper once, using the application context rather than the activity, and
	 * caches it in the field for later calls.
	 */
	private DBHelper getDBHelper(){
		if(dbHelper == null){
			dbHelper = DBHelper.getInstance(this.getApplicationContext());
		}
		return dbHelper;
	}
	//初始化数据源
	private void initData() {
		gid = this.getIntent().getStringExtra("gid");
		GroupSendMessage item = null;
		try {
			groupMsgDao = getDBHelper().getGroupMsgDao();
			// queryForId matches the DAO's String id type, so gid is used as the key unchanged.
			item = groupMsgDao.queryForId(gid);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		timeView.setText(DateUtil.convertLongToDateString(item.getTimeStamp()));
		receiverView.setText(item.getNamesFromAddress());
		String content = item.getContent();
		// Only content whose text starts exactly with "<html>" is parsed. Any other content is
		// shown as stored.
		if(content.startsWith("<html>")){
			Dom dom = new Dom();
			content = dom.domParser(item.getContent()).getTextContent();
			// This only changes the in-memory object. It is not written back through the DAO here,
			// so the stored row keeps its markup.
			item.setContent(content);
		}
		contentView.setText(content);
	}
	//加载控件
	private void loadView() {
		timeView = (TextView) findViewById(R.id.time_view);
		contentView = (TextView)findViewById(R.id.content_view);
		receiverView = (TextView)findViewById(R.id.receiver_view);
	}

}
