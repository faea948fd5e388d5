/*
 * Lets a member write a group notice for the box whose id arrives in the "boxId" extra, optionally
 * with one picture, and send it. The action-bar send button first checks the lengths of the
 * subject and content. Without a picture it posts the notice straight away. With a picture it runs
 * a network check and a size/space check, uploads the picture, then posts the notice carrying the
 * returned resource id. A successful post hands the new GroupNotice back to the caller with
 * RESULT_OK and closes the screen, while the isClicking flag is shared across these asynchronous
 * steps to block repeated sends.
 */
package com.minonix.iportal.msg.cluster.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.publisharticle.SelectArticlePicWindow;
import com.minonix.iportal.db.msg.GroupNotice;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogClusterNoticeAddActivity extends SudyActivity{
	
	private EditText subjectView,contentView;
	private ImageView noticeImage;
	private TextView editView;
	private DisplayImageOptions options;
	/**
	 * Empty means no picture is attached; the send handler uses this length to choose between
	 * posting directly and uploading first.
	 */
	private String noticeImagePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_group_notice_add);
		
		// Read before any listener can fire, since the send flow, the upload and createNotice all
		// build request values from it.
		boxId = getIntent().getStringExtra("boxId");
		
		// Options for the preview shown after a picture is picked: the app icon background shows
		// while loading or on failure, and the image is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_icon_bg) // resource or drawable
		.showImageOnFail(R.drawable.app_icon_bg) // resource or drawable
		.displayer(new SimpleBitmapDisplayer()).
		cacheInMemory(true).cacheOnDisk(true)// 是否緩存到內存
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		subjectView = (EditText) findViewById(R.id.msg_notice_subject);
		contentView = (EditText) findViewById(R.id.msg_notice_content);
		noticeImage = (ImageView) findViewById(R.id.msg_notice_photo);
		editView = (TextView) findViewById(R.id.msg_notice_photo_edit);
		
		// A long press asks for confirmation, then resets the preview, the hint text and the path,
		// so the next send goes out without a picture.
		noticeImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
					
					@Override
					public void onConfirm() {
						noticeImage.setImageResource(R.drawable.photo_add);
						noticeImagePath = "";
						editView.setText("添加照片");
					}
				}, new String[]{"您确定要移除该图片吗？"});
				return true;
			}
		});
		
		noticeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogClusterNoticeAddActivity.this,SelectArticlePicWindow.class);
				// The picker's answer comes back through onActivityResult under this request code.
				startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);
			}
		});
		initActionBar();
	}
	
	private void initActionBar() {
		// 初始化actionbar的内容
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// 设置自定义view
		View view = actionBar.getCustomView();
		RelativeLayout action_common_one = (RelativeLayout) view
				.findViewById(R.id.action_common_one);
		
		this.dynamicAddSkinEnableView(action_common_one, "background",R.color.actionbar_bg_normal);
		
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		
		leftActionBar.setOnClickListener(backListener);
		
		this.dynamicAddSkinEnableView(leftActionBar, "background",R.drawable.app_bg);
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("发送");
		centerText.setText("添加群公告");

		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_bg_normal));
		
		LinearLayout rightActionBar = (LinearLayout) view
				.findViewById(R.id.right_actionbar_base);
		
		
		
		rightActionBar.setOnClickListener(rightListener);
		this.dynamicAddSkinEnableView(rightActionBar, "background",R.drawable.app_bg);
		
		// When SettingManager reports zero, the bar is recoloured to the suda_bg background with
		// actionbar_bg_normal text, and the back icon is swapped.
		if(SettingManager.getInitBarNum(activity) == 0){
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			//右边text的文字颜色
			rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			//标题颜色
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		    //后退的图标
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};	
	private String subject = "",content = "";
	/**
	 * Guards against a second send while a request is still pending; it is cleared in the HTTP
	 * callbacks or when a pre-upload check fails.
	 */
	private boolean isClicking = false;
	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			// While a send is in flight the tap is ignored entirely, with no message.
			if( !isClicking ){
				subject = subjectView.getText().toString();
				content = contentView.getText().toString();
				// Lengths are counted with String.length. The subject must be 4 to 40 and the
				// content 15 to 500, both inclusive, so a 3-character subject stops here while a
				// 40-character one passes.
				if( subject.length() < 4 ){
					toast("标题字数太少");
					return ;
				}
				if( subject.length() > 40 ){
					toast("标题字数太多");
					return ;
				}
				if( content.length() < 15 ){
					toast("内容字数太少");
					return ;
				}
				if( content.length() > 500 ){
					toast("内容字数太多");
					return ;
				}
				// Set only after all four length checks pass, so a rejected tap leaves the button
				// usable.
				isClicking = true;
				if( noticeImagePath.length() == 0 ){//无图片
					createNotice("");
				}else{
					final File file = new File(noticeImagePath);
					long size = file.length();
					// The file size in bytes is turned into text by SeuUtil.changeBtoKb and passed
					// to checkNet together with the listener.
					String result = SeuUtil.changeBtoKb(size);
					SeuMobileUtil.checkNet(DialogClusterNoticeAddActivity.this, new SeuMobileUtil.CheckNetListener() {
						
						@Override
						public void checkFail() {
							// Each failed check clears the flag so the user can send again.
							isClicking = false;
							
						}
						
						@Override
						public void checkDone() {
							// Sets a static field on SeuMobileUtil just before checkLimitAndSpace,
							// using the same "b:" prefix that the upload sends as toUserId.
							SeuMobileUtil.boxId = "b:"+boxId;
							SeuMobileUtil.checkLimitAndSpace(file.length(), new SeuMobileUtil.CheckLimitSpaceListener() {
								
								@Override
								public void checkFail() {
									isClicking = false;
									
								}
								
								@Override
								public void checkDone() {
									uploadPhoto();
								}
							});
						}
					}, result);
				}
			}
		}
	};

	/**
	 * Builds the local GroupNotice that goes back to the caller and posts the same subject,
	 * content and pictures to the server. resId is the uploaded picture's resource id, or empty
	 * when there is no picture.
	 */
	private void createNotice(String resId) {
		final GroupNotice notice = new GroupNotice();
		notice.setContent(content);
		notice.setSubject(subject);
		notice.setIsTop(0);
		// Stored as epoch milliseconds in a decimal string, the form the list adapter parses back
		// into a date.
		notice.setCreateTime(""+System.currentTimeMillis());
		User user = SeuMobileUtil.getCurrentUser();
		// Without a current user the screen simply closes and nothing is posted.
		if( user==null ){
			finish();
		}else{
			notice.setCreaterName(user.getUserName());
			notice.setCreaterId(""+user.getId());
			
			// The unread count is seeded from ClusterUtil.getClusterMembers for this box.
			notice.setUnReadersCount(ClusterUtil.getClusterMembers(this, boxId));
		
			if( resId.equals("") ){
				notice.setPictures("[]");
			}else{
				// One picture yields a one-element array whose "pic" member is itself a JSON
				// object serialised to a string, carrying format jpg, width 0, height 0 and the
				// resId.
				JSONArray pics = new JSONArray();
				JSONObject temppic = new JSONObject();
				JSONObject pic = new JSONObject();
				try {
					pic.put("format", "jpg");
					pic.put("width", 0);
					pic.put("height", 0);
					pic.put("resId", resId);
					temppic.put("pic", pic.toString());
					pics.put(temppic);
				} catch (JSONException e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				notice.setPictures(pics.toString());
			}
			
			// isTop is fixed at 0, both here and on the local notice.
			RequestParams params = new RequestParams();
			params.put("boxId", boxId);
			params.put("isTop", 0);
			params.put("subject", subject);
			params.put("content", content);
			params.put("pictures", notice.getPictures());
			
			SeuHttpClient.getClient().post(Urls.GROUP_CREATE_NOTICE_URL, params, new SudyJsonHttpResponseHandler(){
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					
					super.onFailure(statusCode, headers, throwable, errorResponse);
					isClicking = false;
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					isClicking = false;
					if( response != null){
						try {
							// The server signals success with result "1" and returns the new
							// notice id in data. That id fills in the local copy before it goes
							// back in the "notice" extra, so GroupNotice must be Parcelable or
							// Serializable for putExtra to accept it.
							if( response.getString("result").equals("1") ){
								toast("创建成功");
								String data = response.getString("data");
								notice.setNoticeId(data);
								Intent intent = new Intent();
								intent.putExtra("notice", notice);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								SeuLogUtil.error(TAG, response.getString("reason"));
							}
						} catch (JSONException e) {
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
		
				@Override
				public void onFinish() {

                    super.onFinish();
                }
			});
		}
		
	}

	/**
	 * Posts the picked file as multipart form data along with the box and sender ids in their "b:"
	 * and "u:" forms. On a result of "1" it passes the returned data.resId to createNotice, which
	 * then posts the notice itself.
	 */
	private void uploadPhoto() {
		
		File file = new File(noticeImagePath);
		
		RequestParams params = new RequestParams();
       
		try {
			params.put("upload", file, "application/octet-stream");
			params.put("format", "jpg");
			params.put("fileName",file.getName());
			params.put("toUserId", "b:"+boxId);
			params.put("fromUserId", "u:"+SeuMobileUtil.getCurrentUserId());
        	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		} 
		
		SeuHttpClient.getClient().post(Urls.MSG_FILE_UPLOAD_URL, params, new SudyJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
				isClicking = false;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				isClicking = false;
				if( response != null){
					try {
						if( response.getString("result").equals("1") ){
							// A response without data.resId throws JSONException here, which is
							// only logged, so no notice is posted.
							String resId = response.getJSONObject("data").getString("resId");
							createNotice(resId);
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFinish() {

                super.onFinish();
            }
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful return from the picker is used, so a cancelled pick keeps any earlier
        // picture.
        if (resultCode == RESULT_OK && requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {
            if (intent != null) {
                String thumbUrl = null, realUrl = null;
                if (intent.getStringExtra("thumbUrl") != null) {
                    thumbUrl = intent.getStringExtra("thumbUrl");
                }
                if (intent.getStringExtra("realUrl") != null) {
                    realUrl = intent.getStringExtra("realUrl");
                }
              // The full-size path is what gets uploaded, while the thumbnail path serves only the
              // preview.
              noticeImagePath = realUrl;
              ImageLoader.getInstance().displayImage("file:///" + thumbUrl, noticeImage, options);
              editView.setText("更改照片");
            }
        }
    }
	
	private String boxId ;
	
	
	@Override
	public void onResume() {
		// Event-bus registration and ImageLoader resume/pause are paired across onResume and
		// onPause, so the activity is on the bus only while it is in the foreground.
		BusProvider.getInstance().register(this);
		ImageLoader.getInstance().resume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		BusProvider.getInstance().unregister(this);
		ImageLoader.getInstance().pause();
		super.onPause();
	}
}
