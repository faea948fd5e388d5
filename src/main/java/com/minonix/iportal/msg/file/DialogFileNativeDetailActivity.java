/*
 * Shows a file that is already on the device and lets the user open it or forward it into a chat.
 * onCreate takes a ChatFile from the intent extras, keeps its path and format, binds the views of
 * the layout set in setRootView, and wires the forward button. initView then picks a layout: a
 * format classified as "pic" is drawn full size with Glide, and any other format shows a type icon
 * plus the file's name. Both branches call initEvent, which labels the action button as open and
 * passes localPath and format to FileUtil.openFile on tap.
 */
package com.minonix.iportal.msg.file;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.ReflectUtil;

import java.io.File;

/**
 * 本地文件预览界面
 */
@NBSInstrumented
public class DialogFileNativeDetailActivity extends SudyActivity{

	public NBSTraceUnit _nbs_trace;
	private ChatFile chatFile;
	private TextView nameView;
	private String localPath;
	private ImageView picView;
	private ImageView headView;
	private TextView downloadOpenView;
	private LinearLayout otherLayout;
	private String format;
	private RequestOptions photoOptions;
	private TextView transmitView;

	/**
	 * 程序入口、显示界面及获取绑定数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);

		Bundle bundle=getIntent().getExtras();
		// The caller must put a ChatFile under the key "chatFile"; its path and format drive every
		// later step, so they are copied into fields once here.
		chatFile = (ChatFile)bundle.get("chatFile");
		localPath=chatFile.getPath();
		format=chatFile.getFormat();

		// Views are looked up only after super.onCreate, and they come from the layout set in
		// setRootView, so that layout must already be the content view at this point.
		picView = (ImageView)findViewById(R.id.msg_file_pic);
		otherLayout = (LinearLayout)findViewById(R.id.msg_file_other);
		headView = (ImageView)findViewById(R.id.msg_file_head);
		nameView = (TextView)findViewById(R.id.msg_file_name);
		downloadOpenView = (TextView)findViewById(R.id.msg_file_download_open);
		transmitView = (TextView)findViewById(R.id.msg_file_transmit);

		transmitView.setOnClickListener(new View.OnClickListener() {

			/**
			 * 文件传输按钮的监听事件
			 */
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				String filePath = chatFile.getPath();

				// The path is read from chatFile at tap time, and only its last segment becomes
				// the forwarded document's name.
				File file = new File(filePath);
				ChatDocument chatDocument = new ChatDocument();
				chatDocument.setFile(chatFile);
				chatDocument.setName(file.getName());

				// The ChatDocument is serialized to JSON and given to ChatOperationUtil.refChat
				// with type code 12, the same code the network detail screen uses when forwarding.
				String content = ReflectUtil.toJsonString(chatDocument);
				Chat chat = ChatOperationUtil.refChat(getApplicationContext(), content, 12);
				// The returned chat is marked SENDING, whereas the network detail screen marks its
				// forwarded chat SENT.
				chat.setDeliverStatus(Chat.SENDING);

				NBSActionInstrumentation.onClickEventExit();
			}
		});

		initView();

		NBSAppInstrumentation.activityCreateEndIns();
	}



	/**
	 * 显示界面初始化
	 */
	private void initView() {
		photoOptions=new RequestOptions().placeholder(R.drawable.app_icon_bg);

		// Only the exact string "pic" from FileUtil selects the image branch; any other result
		// falls to the generic file view.
		String type=FileUtil.getFileTypeByFormat(DialogFileNativeDetailActivity.this, format);
		if(type.equals("pic")){
			picView.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);
			// initEvent runs in both branches, so the open button is bound whatever the file type.
			initEvent();
			// The image is loaded from the local path as a file URI, with app_icon_bg shown until
			// it is ready.
			Glide.with(activity)
					.load("file:///"+localPath)
					.placeholder(R.drawable.app_icon_bg)
					.into(picView);
		}else{
			otherLayout.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			// The icon is chosen by format, and the name shown is the last path segment, e.g.
			// /sdcard/docs/plan.pdf shows plan.pdf.
			ImageUtil.showFileImage(headView, format, DialogFileNativeDetailActivity.this);
			File file=new File(localPath);
			nameView.setText(file.getName());
			initEvent();
		}
	}

	/**
	 * 初始化点击打开事件监听
	 */
	private void initEvent() {
		downloadOpenView.setText(this.getResources().getString(R.string.msg_file_open_bt));

		downloadOpenView.setOnClickListener(new View.OnClickListener() {
			/**
			 * 打开本地文件的监听事件
			 */
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// localPath is read when the button is tapped, and the stored format is passed
				// along with it to FileUtil.openFile.
				String path=localPath;
				FileUtil.openFile(getApplicationContext(), path, format);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	protected void setRootView() {
		// The base setRootView runs first, then this screen's layout becomes the content view; the
		// network detail screen uses the same layout.
		super.setRootView();
		setContentView(R.layout.activity_msg_file_normal);
	}
	/**
	 * 标题栏初始化
	 */
	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName("文件预览");
		setTitleNameColor(ContextCompat.getColor(this, R.color.white));
		setTitleBack(true, R.drawable.nav_back_white);
		setToolBarColor(R.color.primaryColor);
	}

	@Override
	protected void onResume() {

		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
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

		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName()); //插入代码，不要移动位置

		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();//插入代码，不要移动位置
	}

	@Override
	public void onStart() {

		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName()); //插入代码，不要移动位置

		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();//插入代码，不要移动位置

	}

	@Override
	public void onStop() {

		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName()); //插入代码，不要移动位置

		super.onStop();

	}
}
