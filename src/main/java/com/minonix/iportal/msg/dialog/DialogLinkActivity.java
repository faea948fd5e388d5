package com.minonix.iportal.msg.dialog;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.content.ChatLink;
import com.minonix.iportal.util.HtmlUtil;
import com.minonix.iportal.util.SeuUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加链接界面
 */
@NBSInstrumented
public class DialogLinkActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	private TextView msgLinkContent;
	private EditText linkEditText;
	private ImageView clearImgView;
	private TextView effectPreview;
	private LinearLayout msgLinkLayout;
	private TextView msgLinkTitle;
	private TextView msgLinkSummary;
	private ImageView msgLinkIcon;
	/**
	 * Latest preview result, written only by the preview listener; it is never put into the
	 * returned intent.
	 */
	private ChatLink chatLink;

	private View.OnClickListener effectPreviewListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// Invalid input only shows a toast; valid input is fetched with grabLink and shown in
			// exactly one of two views.
			String linkUrl=linkEditText.getText().toString().trim();
			if(SeuUtil.isUrl(linkUrl)){
				HtmlUtil htmlUtil=new HtmlUtil(linkUrl);
				chatLink=htmlUtil.grabLink();
				// A thumbnail source picks the card layout (title, summary, image); without one, a
				// single text line is shown instead.
				if(chatLink.getThumb().getSrc()!=null){
					effectPreview.setVisibility(View.GONE);
					msgLinkContent.setVisibility(View.GONE);
					msgLinkLayout.setVisibility(View.VISIBLE);
					// Empty or null titles fall back to the link's href, so the card never shows a
					// blank title; the summary below follows the same rule.
					String title=chatLink.getTitle()!=null&&chatLink.getTitle().length()>0?chatLink.getTitle():chatLink.getHref();
					msgLinkTitle.setText(title);
					String summary=chatLink.getSummary()!=null&&chatLink.getSummary().length()>0?chatLink.getSummary():chatLink.getHref();
					msgLinkSummary.setText(summary);
					// The placeholder drawable stays visible until Glide finishes loading the
					// thumbnail.
					Glide.with(activity).load(chatLink.getThumb().getSrc()).placeholder(R.drawable.app_icon_bg).into(msgLinkIcon);
				}else{
					effectPreview.setVisibility(View.GONE);
					msgLinkLayout.setVisibility(View.GONE);
					msgLinkContent.setVisibility(View.VISIBLE);
					// Text priority is title, then summary, then the typed URL, so a page with
					// neither still shows something.
					if(chatLink.getTitle()!=null&&chatLink.getTitle().length()>0){
						msgLinkContent.setText(chatLink.getTitle());
					}else if(chatLink.getSummary()!=null&&chatLink.getSummary().length()>0){
						msgLinkContent.setText(chatLink.getSummary());
					}else{
						msgLinkContent.setText(linkUrl);
					}
					// 下划线
					msgLinkContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}
			}else{
				toast("请输入正确的URL");
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Restores the starting view state, but leaves chatLink holding the previous preview.
	 */
	private View.OnClickListener clearListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			linkEditText.setText("");
			effectPreview.setVisibility(View.VISIBLE);
			msgLinkContent.setVisibility(View.GONE);
			msgLinkLayout.setVisibility(View.GONE);
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	@Override
	protected void setRootView() {
		super.setRootView();
		
		// This layout supplies every view that initView looks up by id.
		setContentView(R.layout.activity_link_select);
	}
  
	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, R.drawable.nav_back_white);
		setTitleName("发链接");
		setTitleNameColor(ContextCompat.getColor(this,R.color.white));
		setToolBarColor(R.color.primaryColor);
		setTitleRightText("发送");
		setTitleRightTextColor(ContextCompat.getColor(this,R.color.white));
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		super.onClick(v);
		// Only the right title text is handled here; every other click goes only to super.onClick.
		if (v.getId() == R.id.title_rightTv) {

			Intent intent = new Intent();
			String linkUrl=linkEditText.getText().toString().trim();
			// Failing validation keeps the screen open, and the exit hook runs before returning so
			// each enter call stays paired with an exit.
			if(!SeuUtil.isUrl(linkUrl)){
				toast("请输入正确的URL");
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// Callers read the result from the "linkUrl" extra.
			intent.putExtra("linkUrl",linkUrl);
			
			this.setResult(RESULT_OK, intent);
			finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so the whole creation is measured, up to
		// activityCreateEndIns.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		
		// 友盟统计
      	Map<String, Object> map = new HashMap<String, Object>();
      	map.put("className", "DialogLinkActivity");
        map.put("eventId", "linkA");
        map.put("value", "会话链接详情");
        MobclickAgent.onEventObject(activity, "linkA",map);
		
		// initView must run first, since initEvent attaches listeners to the views it finds.
		initView();
		initEvent();
		NBSAppInstrumentation.activityCreateEndIns();
	}


	private void initView() {
		msgLinkContent = (TextView)findViewById(R.id.msg_link_content);
		linkEditText=(EditText)findViewById(R.id.link_edittext);			
		clearImgView=(ImageView)findViewById(R.id.clear_sc);
		effectPreview=(TextView)findViewById(R.id.effect_preview);
		msgLinkLayout=(LinearLayout)findViewById(R.id.msg_link_layout);
		msgLinkTitle=(TextView)findViewById(R.id.msg_link_title);
		msgLinkSummary=(TextView)findViewById(R.id.msg_link_summary);
		msgLinkIcon=(ImageView)findViewById(R.id.msg__link_icon);
		
		// 剪贴板中是链接时自动填入
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads item 0 only when a clip exists and is described as plain text.
		if(cmb.getPrimaryClipDescription()!=null&&cmb.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
			ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
			// Clipboard text is used only when non-empty and accepted by isUrl.
			if(item.getText()!=null && !item.getText().toString().equals("") && SeuUtil.isUrl(item.getText().toString())){
				linkEditText.setText(item.getText().toString());
			}
		}
		if(linkEditText.getText().toString().length()==0) {
			linkEditText.setText("http://");
			linkEditText.setSelection(7);
		}
	}

	private void initEvent() {
		clearImgView.setOnClickListener(clearListener);
		effectPreview.setOnClickListener(effectPreviewListener);
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
 
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		// The monitor is told before super.onStart, and the start hook closes afterwards.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		// The stop is reported before super.onStop runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
