/*
 * Shows a chat file received over the network, downloads it when needed, and lets the user open,
 * cancel or forward it. initView loads the FileItem stored under the intent's chatId and builds
 * the msgResId key under which FileState keeps a saved file name and a download flag. It also
 * derives the download URL and the local path. checkFileExist sets hasDownload and downLoading,
 * and initDownloadState rebinds the action button as open, download or cancel from those flags.
 * Downloads run in FileDownMngr as tasks named by chatId, and progressChange filters on that name
 * to drive the progress views.
 */
package com.minonix.iportal.msg.file;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestHandle;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;
import java.sql.SQLException;

/**
 * 文件详细信息界面
 */
@NBSInstrumented
public class DialogFileNetDetailActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	private FileItem fileItem;
	private ChatDocument doc;
	private String docName;
	private TextView nameView;
	/**
	 * This is the download target and the path the open button uses; checkFileExist may replace it
	 * with the file's own path, and downloadFile replaces it with the renamed path.
	 */
	private String localPath;
	private ImageView picView;
	private ImageView headView;
	private TextView downloadOpenView;
	private LinearLayout otherLayout;
	private String chatId;
	private String downloadUrl;
	private ProgressBar progressBar;
	private TextView progressText;
	private String format;
	/**
	 * True once a complete local copy is known; in initDownloadState this selects the open binding
	 * over the download and cancel bindings.
	 */
	private boolean hasDownload = false;
	/**
	 * True when a partial file was found or progress events have arrived for this chat's task;
	 * when hasDownload is false, this selects the cancel binding.
	 */
	private boolean downLoading = false;
	private String filePath;
	private String msgResId;
	public static RequestHandle handle;
	private RequestOptions photoOptions;
	private TextView transmitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		NBSTraceEngine.startTracing(this.getClass().getName());
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		chatId = intent.getStringExtra("chatId");
		doc = (ChatDocument) intent.getExtras().get("doc");

		picView = (ImageView) findViewById(R.id.msg_file_pic);
		otherLayout = (LinearLayout) findViewById(R.id.msg_file_other);
		headView = (ImageView) findViewById(R.id.msg_file_head);
		nameView = (TextView) findViewById(R.id.msg_file_name);
		downloadOpenView = (TextView) findViewById(R.id.msg_file_download_open);
		transmitView = (TextView) findViewById(R.id.msg_file_transmit);
		progressBar = (ProgressBar) findViewById(R.id.msg_dialog_detail_file_download_process);
		progressText = (TextView) findViewById(R.id.msg_dialog_detail_file_download_text);

		transmitView.setOnClickListener(new View.OnClickListener() {
			/**
			 * 文件传输按钮的监听事件
			 */
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				Chat chat=null;
				if (doc != null) {
					ChatFile chatFile = doc.getFile();
					// A non-empty resId gets a chat prefix unless it already starts with "ref",
					// e.g. chatId c1 and resId abc give ref:c1:abc. The change is made on doc's
					// own ChatFile, so a second tap leaves it as is.
					if (chatFile.getResId().length() > 0 && !chatFile.getResId().startsWith("ref")) {
						chatFile.setResId("ref:" + chatId + ":" + chatFile.getResId());
					}
					String fileContent = ReflectUtil.toJsonString(doc);
					chat = ChatOperationUtil.refChat(getApplicationContext(), fileContent, 12);
				}
				// The forwarded chat is marked SENT here, unlike the local-file screen, which
				// marks it SENDING.
				chat.setDeliverStatus(Chat.SENT);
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
		try {
			// Looks up the FileItem whose id is chatId; a SQLException is only logged, and setup
			// continues.
			fileItem = DBHelper.getInstance(this).getFileItemDao().queryForId(chatId);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// The document's own name is the default; a name saved by an earlier download replaces it
		// below.
		docName = doc.getName();// 获取文件名
		ChatFile chatFile = doc.getFile();

		doc.showImage(headView, DialogFileNetDetailActivity.this, photoOptions, chatId);

		// The key prefers the IM file ids, e.g. imFileId f9 and imFileResId r2 give f9_r2.
		// Otherwise it is chatId plus resId, e.g. c1_abc. loadFileName, downLoadState and
		// saveFileState must all see this same key.
		if (fileItem.getImFileId().length() > 0) {
			msgResId = fileItem.getImFileId() + "_" + fileItem.getImFileResId();
		} else {
			msgResId = chatId + "_" + doc.getFile().getResId();
		}

		// A saved name, possibly changed by reNameFile during an earlier download, wins over the
		// document's name, so the same local file is found again.
		String fileName = FileState.loadFileName(DialogFileNetDetailActivity.this, msgResId);
		if (fileName != null && fileName.length() > 0) {
			docName = fileName;
		}
		nameView.setText(docName);

		format = chatFile.getFormat();
		String realHref = chatFile.getResId();
		// The URL is worked out from the resId and chatId; here resId has not been prefixed yet,
		// because the forward listener only rewrites it later.
		downloadUrl = SeuUtil.analyzeFileUrl(realHref, chatId);
		filePath = FileUtil.getFilePathByFormat(this, format);
		// The directory is joined to the base name with no separator added, so the path from
		// getFilePathByFormat must already end with one.
		localPath = filePath + getBaseName(docName);
		String type = FileUtil.getFileTypeByFormat(DialogFileNetDetailActivity.this, format);
		if (type.equals("pic")) {
			picView.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);
			checkFileExist();

			// Pictures start downloading at once when no complete copy exists; otherwise the local
			// copy is drawn straight away.
			if (!hasDownload) {
				downloadFile();
			} else {
				Glide.with(activity)
						.load("file:///"+localPath)
						.placeholder(R.drawable.app_icon_bg)
						.into(picView);
			}
			// For pictures hasDownload is forced true after the branch, so the button shows open
			// even while the automatic download is still running.
			hasDownload = true;
			initDownloadState();
		} else {
			otherLayout.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			checkFileExist();
			initDownloadState();
		}
	}

	/**
	 * 取文件名中最后一个路径分隔符之后的部分
	 */
	private static String getBaseName(String name) {
		if (name == null) {
			return null;
		}
		// Keeps the part after the last '/' or '\', e.g. dir\sub/a.txt gives a.txt. A name with
		// neither separator gives max(-1,-1)+1 = 0, so the whole name is kept; null stays null.
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	/**
	 * 检查本地文件是否存在
	 */
	private void checkFileExist() {
		// The parent directory is created up front so that a later download can write into it.
		File file = new File(localPath);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// Both the saved download flag and the file's presence are needed, and the size check then
		// tells complete from partial. For example, 500 bytes on disk against a size of 1000
		// counts as still downloading, so the button offers cancel.
		if (FileState.downLoadState(this, msgResId) && file.exists()) {
			if (doc != null) {
				long fileSize = file.length();
				long netFileSize = doc.getFile().getSize();
				 //存在的文件不完整时视为正在下载
				if (fileSize >= netFileSize) {
					hasDownload = true;
				} else {
					hasDownload = false;
					downLoading = true;
					
				}
			}
		} else {
			if (doc != null) {
				if (fileItem.getInOut() == 1) {// inOut为1时使用文件自身的本地路径
					// When the file's own path exists, localPath switches to it, so the open
					// button uses that copy and no download is offered.
					String path = doc.getFile().getPath();
					if (path == null) {
						hasDownload = false;
					} else {
						File f = new File(path);
						if (f.exists()) {
							localPath = path;
							hasDownload = true;
						} else {
							hasDownload = false;
						}
					}
				} else {// 其他情况均得从网上获取
					hasDownload = false;
				}
			}
		}
	}

	/**
	 * 刷新下载状态界面 标记按钮点击效果
	 */
	private void initDownloadState() {
		// Three bindings come from the two flags: open when hasDownload is set, otherwise cancel
		// when downLoading is set, otherwise download.
		if (hasDownload) {
			downloadOpenView.setText(this.getResources().getString(R.string.msg_file_open_bt));
			downloadOpenView.setOnClickListener(new View.OnClickListener() {
				/**
				 * 打开本地文件的监听事件
				 */
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// The inOut check is repeated at tap time, so the file's own path is preferred
					// whenever it exists then, even if localPath points elsewhere.
					String path = localPath;
					if (doc != null) {
						if (fileItem.getInOut() == 1) {// inOut为1时优先使用文件自身的本地路径
							String absPath = doc.getFile().getPath();
							if (absPath != null) {
								File f = new File(absPath);
								if (f.exists()) {
									path = absPath;
								}
							}
						}
					}
					FileUtil.openFile(getApplicationContext(), path, format);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		} else {
			if (!downLoading) {
				downloadOpenView.setText(this.getResources().getString(R.string.msg_download_file));
			} else {
				downloadOpenView.setText(this.getResources().getString(R.string.msg_cancel_download_file));
			}
			downloadOpenView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (!downLoading) {
						// The label switches to cancel at once, but downLoading itself only turns
						// true when the first progress callback for this task arrives.
						downloadFile();
						downloadOpenView.setText(DialogFileNetDetailActivity.this.getResources()
								.getString(R.string.msg_cancel_download_file));
					} else {
						// Cancelling stops the task named by chatId and deletes the partial file.
						// It then clears both flags and calls initDownloadState again, which
						// rebinds the button as download.
						FileDownMngr.getInstance().stopTask(chatId);
						File file = new File(localPath);
						if (file.exists()) {
							file.delete();
						}
						downLoading = false;
						hasDownload = false;
						initDownloadState();// 刷新标记按钮
						progressBar.setProgress(0);
						progressBar.setVisibility(View.INVISIBLE);
						progressText.setVisibility(View.INVISIBLE);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		// localPath becomes whatever FileState.reNameFile returns, and only that path's last
		// segment is saved under msgResId. For example, /x/doc/b.pdf saves b.pdf, which initView
		// and onTaskOK later reload as the shown name.
		localPath = FileState.reNameFile(localPath);

		FileState fileState = new FileState();
		fileState.setMsgId(msgResId);
		fileState.setFileName(localPath.substring(localPath.lastIndexOf("/") + 1));
		FileState.saveFileState(DialogFileNetDetailActivity.this, fileState);

		File file = new File(localPath);
		// The task is named by chatId; progressChange ignores events whose task name differs from
		// it.
		FileDownMngr.getInstance().downLoadTask(chatId, downloadUrl, file, new FileDownMngr.TaskHanlder() {

			@Override
			public void onTaskOK(String taskName, String downloadUrl, File file) {
				// On completion the saved name is shown again and, for pictures, the new local
				// copy is drawn; the button's switch to open comes from progressChange.onSuccess.
				String fileName = FileState.loadFileName(DialogFileNetDetailActivity.this, msgResId);
				if (fileName != null && fileName.length() > 0) {
					docName = fileName;
				}
				nameView.setText(docName);
				String type = FileUtil.getFileTypeByFormat(DialogFileNetDetailActivity.this, format);
				if (type.equals("pic")) {
					Glide.with(activity)
							.load("file:///"+localPath)
							.placeholder(R.drawable.app_icon_bg)
							.into(picView);
				}
			}
		});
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
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_msg_file_normal);
	}

	/**
	 * 返回按钮监听事件
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			exitActivity();
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * 后退
	 */
	public void exitActivity() {
		this.finish();
	}

	/**
	 * FileDownMngr delivers events for every task, so each handler first drops those whose task
	 * name is not this chatId.
	 */
	FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange() {

		@Override
		public void onSuccess(String taskName) {
			if (!TextUtils.equals(taskName, chatId)) { return; }
			progressBar.setVisibility(View.INVISIBLE);
			progressText.setVisibility(View.INVISIBLE);
			hasDownload = true;
			initDownloadState();
		}

		@Override
		public void onFailure(String taskName) {

		}

		@Override
		public void onProgressChange(String taskName, int progress) {
			if (!TextUtils.equals(taskName, chatId)) { return; }
			progressBar.setVisibility(View.VISIBLE);
			progressText.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
			// The percentage is shown as it arrives, e.g. progress 42 shows "正在下载  42%".
			progressText.setText("正在下载  " + progress + "%");
			downLoading = true;
		}
	};

	@Override
	protected void onResume() {
		
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		
		super.onResume();
		// The progress listener is attached only between onResume and onPause, so the progress
		// views and flags are updated only while the screen is in the foreground.
		FileDownMngr.getInstance().addListenner(progressChange);

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onPause() {
		super.onPause();
		FileDownMngr.getInstance().removeListenner(progressChange);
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
