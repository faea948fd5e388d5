/*
 * Collects a feedback text plus up to 8 photos, packs the local photos into one zip archive and
 * posts it with the text and any remote photo URLs. The grid shows dataList through
 * UserFeedBackAddPidAdapter, which holds the same list instance, so every edit here is followed by
 * notifyDataSetChanged. The photo picker result arrives in onActivityResult, which rebuilds or
 * extends that list. Pressing send runs sendListener, then createFeedBack, then, after an optional
 * network check, uploadMethod. The clickable flag blocks a second submission until a response,
 * cancel or failed check resets it.
 */
package com.minonix.iportal.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.app.publisharticle.SelectArticlePicWindow;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedBackActivity extends SudyActivity {
	private EditText feedbackContent;
	private GridView feedbackAddPhoto;
	private DisplayImageOptions options;
	private UserFeedBackAddPidAdapter adapter;
	private TextView submitFeedBack;
	private ProgressDialog progressDialog;
	/**
	 * Set to false only when a valid text is submitted, and set back to true in the failure,
	 * success and cancel callbacks and in the failed network check; while it is false, further
	 * send clicks are ignored.
	 */
	private boolean clickable = true;
	/**
	 * Grid model. While fewer than 8 photos are held, the last entry is a placeholder whose thumb
	 * URL is the id of R.drawable.app_article_create_photo. Click and long-click handlers treat that entry as the add button, not
	 * as a photo.
	 */
	private List<PublishArticleCreatePhoto> dataList = new ArrayList<PublishArticleCreatePhoto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedbackContent = (EditText) findViewById(R.id.feedback_my);
		initActionBar();
		// One options object is shared with the adapter, so grid thumbs are cached in memory and
		// on disk and show the same drawable while loading and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_icon_bg).showImageOnFail(R.drawable.app_icon_bg).displayer(new SimpleBitmapDisplayer())
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		feedbackAddPhoto = (GridView) findViewById(R.id.feedback_add_photo);
		// The placeholder is added before the adapter is built, so the grid starts with a single
		// add cell.
		initPlus();
		adapter = new UserFeedBackAddPidAdapter(this, dataList, options);
		feedbackAddPhoto.setAdapter(adapter);
		feedbackAddPhoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The removal dialog is offered only for a real photo; a long press on the add
				// cell does nothing, but true is still returned so the press is consumed.
				PublishArticleCreatePhoto pacp = dataList.get(position);
				final String noPhoto = R.drawable.app_article_create_photo + "";
				if (!pacp.getThumbUrl().equals(noPhoto)) {
					AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
						@Override
						public void onConfirm() {
							// The captured position is the one at the time of the long press.
							// Removing a photo from a full list of 8 photos (no add cell) leaves 7
							// photos ending in a photo, so the add cell is appended again and the
							// list has 8 entries.
							dataList.remove(position);
							if (!dataList.get(dataList.size() - 1).getThumbUrl().equals(noPhoto)) {
								PublishArticleCreatePhoto btp = new PublishArticleCreatePhoto();
								btp.setThumbUrl(noPhoto);
								dataList.add(btp);
							}
							adapter.notifyDataSetChanged();
						}
					}, "您确定要移除该图片吗？");
				}
				return true;
			}
		});

		feedbackAddPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// Only the trailing add cell reacts to a tap; tapping an existing photo does
				// nothing.
				if (index == dataList.size() - 1 && dataList.get(dataList.size() - 1).getThumbUrl().equals(R.drawable.app_article_create_photo + "")) {
					if (dataList.size() > 8) {
						toast("最多只能添加  8  张图片！");
					} else {
						// The current photos, without the add cell, are handed to the picker as
						// preselected items, with the original path as the file path and the thumb
						// URL as the thumb path, so its result can replace the whole list.
						ArrayList<ImageFile> selectImages = new ArrayList<ImageFile>();
						for (PublishArticleCreatePhoto pc : dataList) {
							if (!pc.getThumbUrl().equals(R.drawable.app_article_create_photo + "")) {
								ImageFile im = new ImageFile(pc.getOriUrl());
								im.setThumbPath(pc.getThumbUrl());
								selectImages.add(im);
							}
						}
						Intent it = new Intent(UserFeedBackActivity.this, SelectArticlePicWindow.class);
						it.putExtra("limitCount", 8);
						it.putExtra("selectImages", selectImages);
						startActivityForResult(it, SettingManager.PHOTO_SELECTED_WITH_DATA);
					}
				}
			}
		});
		submitFeedBack = (TextView) findViewById(R.id.submit_feed_back);
		submitFeedBack.setOnClickListener(sendListener);
		dynamicAddSkinEnableView(submitFeedBack, "background", R.drawable.corner_view_feed_back);
	}

	/**
	 * 初始化 加号背景
	 */
	private void initPlus() {
		// The thumb URL is the drawable id as a string; the adapter and the click handlers
		// recognise the add cell by comparing against this exact string.
		if (dataList != null) {
			PublishArticleCreatePhoto btp = new PublishArticleCreatePhoto();
			btp.setThumbUrl(R.drawable.app_article_create_photo + "");
			dataList.add(btp);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();

		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("意见反馈");

		// When the bar setting is 0, the skin colours set above are overridden with the
		// alternative background colour, red back icon and title colour.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftImg = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImg.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	/**
	 * Photos are split by their real URL: http or https URLs go into the urls JSON array, and
	 * local paths are zipped as feedbackN.jpg. The add cell has no real URL and is skipped. The
	 * counter i also advances for remote photos, so names can have gaps; for example remote,
	 * local, local gives feedback2.jpg and feedback3.jpg.
	 */
	private void createFeedBack(final String content) {
		final JSONArray urls = new JSONArray();
		String fileName = "tempZipFile.zip";
		// The archive name is fixed, so each submission overwrites the previous archive at this
		// path.
		String filePath = SettingManager.DIALOG_OTHER_APK_PATH + "/" + fileName;
		final File zipFile = new File(filePath);
		File dir = zipFile.getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// If the archive cannot be opened, out stays null and the close step below is skipped.
		ZipOutputStream out = null;
		boolean hasFile = false;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		int i = 0;
		long length = 0;
		for (PublishArticleCreatePhoto photo : dataList) {
			if (TextUtils.isEmpty(photo.getRealUrl())) {
				continue;
			}
			if (photo.getRealUrl().startsWith("http://") || photo.getRealUrl().startsWith("https://")) {
				urls.put(photo.getRealUrl());
			} else {
				hasFile = true;
				fileName = "feedback" + (i + 1) + ".jpg";
				File picFile = new File(photo.getRealUrl());
				// Uncompressed file sizes are summed; SeuUtil.changeBtoKb converts the total into
				// the size text handed to the network check.
				length += picFile.length();
				ZipUtil.zipFiles(picFile, out, "", fileName);
			}
			i++;
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// The network check runs only when a local file is attached. On success it uploads with
		// the archive; on failure it only re-enables sending.
		if (hasFile) { // 用户再发送图片
			String fileSize = SeuUtil.changeBtoKb(length);
			SeuMobileUtil.checkNet(this, new SeuMobileUtil.CheckNetListener() {
				@Override
				public void checkDone() {
					uploadMethod(true, content, zipFile, urls);
				}

				@Override
				public void checkFail() {
					clickable = true;
				}
			}, fileSize);
		} else {
			// With no local photos the post goes out at once; the archive file is passed but not
			// attached, because hasFile is false.
			uploadMethod(false, content, zipFile, urls);
		}
	}

	/**
	 * 最终调用上传数据
	 * 
	 * @param hasFile
	 *            是否包含图片
	 */
	private void uploadMethod(boolean hasFile, String content, File zipFile, JSONArray urls) {
		// 根据参数上传
		RequestParams params = new RequestParams();
		params.put("content", content);
		// If the archive cannot be opened, the error is logged and the request is still sent with
		// the text and URLs only.
		if (hasFile) {
			try {
				FileInputStream stream = new FileInputStream(zipFile);
				params.put(zipFile.getAbsolutePath(), stream, "feedback.zip", "zipFile", "application/zip");
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
		// The remote URLs are always sent as a JSON array string, "[]" when none were chosen.
		params.put("imageUrls", urls.toString());
		params.setNeedLogin(true);
		// A result of "1" thanks the user, clears the text and closes the screen. Any other result
		// only logs the server's reason and leaves the form in place, so the user can send again.
		// The progress dialog is dismissed on both success and failure.
		RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.CreateFeedBack_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				progressDialog.dismiss();
				super.onFailure(statusCode, headers, throwable, errorResponse);
				clickable = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				clickable = true;
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							toast("感谢您的反馈");
							feedbackContent.setText("");
							finish();
						} else {
							SeuLogUtil.error(UserFeedBackActivity.this.TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				progressDialog.dismiss();
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onCancel() {
				clickable = true;
				super.onCancel();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
		// The dialog is created after the post is started and is given the request handle; the
		// callbacks above dismiss it through this field.
		progressDialog = CommonProgressDialog.createCommonProgressDialog(this, progressDialog, "正在提交...", requestHandle);
	}

	/**
	 * The first press hides the keyboard instead of leaving, but only while isOpen is true and the
	 * window's soft input mode is 0. After that isOpen stays false, so the next press finishes the
	 * activity. With a non-zero mode the first press finishes at once.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isOpen) {
				isOpen = getWindow().getAttributes().softInputMode == 0;
			}
			if (isOpen) {
				isOpen = false;
				SoftInputUtil.hideSoftInput(view);
			} else {
				finish();
			}
		}
	};

	/**
	 * Starts true and is changed only by backListener.
	 */
	boolean isOpen = true;

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SoftInputUtil.hideSoftInput(view); // 隐藏输入法
			String content = feedbackContent.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty. An empty or
			// over-200-character text only shows a toast and leaves clickable unchanged.
			if (content == null || content.length() == 0)
				toast("内容不能为空");
			else {
				if (content.length() > 200) {
					toast("输入的长度超过最大长度");
				} else {
					if (clickable) {
						clickable = false;
						createFeedBack(content);
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case SettingManager.PHOTO_SELECTED_WITH_DATA:
				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageFile> items = (ArrayList<ImageFile>) data.getExtras().get("selectImages");
					// A non-empty selection list replaces the whole grid. Each item is inserted
					// before the trailing entry, and whenever the list grows past 8 the last entry
					// is dropped. For example, with 8 items the 8th insert makes 9 entries and the
					// add cell is removed, leaving 8 photos. The thumb path is used as the real
					// URL, so the thumbnail file is what gets zipped.
					if (items != null && items.size() > 0) {
						dataList.clear();
						initPlus();
						for (ImageFile item : items) {
							PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
							pacp.setThumbUrl(item.getThumbPath());
							pacp.setRealUrl(item.getThumbPath());
							pacp.setOriUrl(item.getPath());
							dataList.add(dataList.size() - 1, pacp);
							if (dataList.size() > 8) {
								dataList.remove(dataList.size() - 1);
							}
						}
					} else {
						// Without a selection list, a single photo from the thumbUrl and oriUrl
						// extras is appended before the add cell, keeping the existing photos and
						// the same 8-entry cap.
						String thumbUrl = data.getStringExtra("thumbUrl");
						data.getStringExtra("realUrl");
						String oriUrl = data.getStringExtra("oriUrl");
						PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
						pacp.setThumbUrl(thumbUrl);
						pacp.setRealUrl(thumbUrl);
						pacp.setOriUrl(oriUrl);
						dataList.add(dataList.size() - 1, pacp);
						if (dataList.size() > 8) {
							dataList.remove(dataList.size() - 1);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Image loading is paused here and resumed in onResume. An open progress dialog is
		// dismissed when the screen pauses.
		ImageLoader.getInstance().pause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		ImageLoader.getInstance().resume();
		super.onResume();
	}

}
