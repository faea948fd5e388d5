/*
 * Shows one video message in a chat: setChatData loads the thumbnail, attaches the play listener
 * and sets the cache path to one mp4 per chat id. A tap shows the spinner, builds the download URL
 * from the video's resource id and chat id, and calls playVideo. playVideo downloads to that path
 * when the file is missing or empty, then opens it in an external viewer with an ACTION_VIEW
 * intent. The isPlaying flag and resetPlayState keep the play button and spinner consistent on
 * success, on an empty response and on failure.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class ItemDialogVideoLayout extends LinearLayout {
	private ImageView thumbView;// 图片
	private SurfaceView videoView;// 视频预览
	private ProgressBar progressView;// 视频加载进度条
	private ImageView playView;// 播放视频按钮
	private Chat chatData = new Chat();// 单条聊天内容信息
	/**
	 * Empty until setChatData; the play listener is attached only there, so playVideo and videoUri
	 * always see a real path.
	 */
	private String path = "";
	private boolean isPlaying = false;// 是否正在播放
	private Context context;
	public ItemDialogVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.item_dialog_model_video, this,true);
		videoView = (SurfaceView) view.findViewById(R.id.msg_dialog_detail_video_view);
		progressView = (ProgressBar) view.findViewById(R.id.msg_dialog_detail_video_progress);
		playView = (ImageView) view.findViewById(R.id.msg_dialog_detail_video_play);
		thumbView = (ImageView) view.findViewById(R.id.msg_dialog_detail_video_thumb_view);
		// The preview surface starts hidden; playback happens in the external viewer.
		videoView.setVisibility(View.GONE);
	}

	public Chat getChatData() {
		return chatData;
	}

	public void setChatData(Chat chatData) {
		this.chatData = chatData;
		showImage();
		playView.setOnClickListener(playListener);
		// E.g. a chat id of 42 gives 42.mp4 in the dialog file folder.
		path = SettingManager.DIALOG_FILE_PATH + "/" +chatData.getId() + ".mp4" ;
		progressView.setVisibility(View.GONE);
	}

	private OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// isPlaying ignores repeat taps while a download is pending. It is cleared after the
			// viewer intent is started or when the download fails.
			if (isPlaying) {
				return;
			}
			isPlaying = true;
			playView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			String videoFileUrl = chatData.getChatVideo().getVideo().getResId();
			String url = SeuUtil.analyzeFileUrl(videoFileUrl, chatData.getId());
			playVideo(url);
		}
	};

	private void playVideo(String url) {
		RequestParams params = new RequestParams();
		File file = new File(path);
		File pathFile = file.getParentFile();
		// The folder is created before the response handler writes the file into it.
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		// A zero-length file counts as missing, so an empty leftover is downloaded again.
		if(!file.exists()||file.length()<=0){
			SeuHttpClient.getClient().get(url, params , new SudyFileHttpResponseHandler(file){
				@Override
				public void onSuccess(int i, Header[] headers,File respose) {
					// The viewer opens only for a non-empty response. Otherwise, as in
					// onFailure, the play button is shown again so the user can retry.
					if(respose.exists()&&respose.length()>0){
						progressView.setVisibility(View.GONE);
					    thumbView.setVisibility(View.VISIBLE);
					    playView.setVisibility(View.VISIBLE);
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setDataAndType(videoUri(), "video/mp4");
				        // Lets the viewer app read the content URI that videoUri returns on
				        // Android 7 and later.
				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				        context.startActivity(intent);
				        isPlaying = false;
					}else{
						resetPlayState();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2,
						File arg3) {
					resetPlayState();
				}
			});
		}else{
			// Cached file: restore the controls and open the viewer without downloading.
			progressView.setVisibility(View.GONE);
		    thumbView.setVisibility(View.VISIBLE);
		    playView.setVisibility(View.VISIBLE);
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(videoUri(), "video/mp4");
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        context.startActivity(intent);
	        isPlaying = false;
		}
	}

	// From Android 7 a file: URI may not leave the app, so the viewer gets a content: URI of
	// the app's FileProvider there, as FileUtil.openFile does.
	private Uri videoUri() {
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	private void resetPlayState() {
		progressView.setVisibility(View.GONE);
		playView.setVisibility(View.VISIBLE);
		isPlaying = false;
	}
	

	/**
	 * 显示图片
	 */
	private void showImage() {
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.app_icon_bg)
				.error(R.drawable.app_icon_bg);
		// The chat's video part loads the thumbnail into thumbView, with the app icon background
		// as both placeholder and error image.
		chatData.getChatVideo().showImage(thumbView, getContext(), options, chatData.getId());
	}
}
