/*
 * Scans local storage for the files of one category chosen by sortName, groups them by sort name
 * and shows them in an expandable list. filePrepare picks the root path, type constant and
 * accepted postfixes. ReadDataTask then clears the shared sortNameSet, fileItemList and
 * loadedPathSet on a background thread and calls initFileSortItems. That method fills them from
 * the media store through loadPhoneMedios and/or by walking directories in loadRootFile, then
 * turns each collected sort name into a FileSortItem. onPostExecute copies the result into
 * fileSortList, the same list the adapter holds, and notifies it; EventBus events either redraw
 * the rows or rerun the whole scan.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileSortItem;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesDeleteEvent;
import com.minonix.iportal.event.MsgFilesEditEvent;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.GifMovieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("DefaultLocale")
@NBSInstrumented
public class MsgFileNativeFragment extends SudyFragment {

	private SudyActivity mCtx;
	private ExpandableListView mLvFile;
	private GifMovieView emptyView;
	/**
	 * Category key set by newInstance; filePrepare uses "文档" when it is null and matches it
	 * against five fixed values.
	 */
	private String sortName;
	/**
	 * Scan root, type constant and accepted postfix string are set together by filePrepare and
	 * stay null if sortName matches none of its five values.
	 */
	private String fileSource = null;
	private String fileType = null;
	private String filePostFixs = null;
	/**
	 * True only for the "相册" category; the adapter reads it once in its constructor to choose a
	 * grid over a list.
	 */
	private boolean isPicFile = false;
	/**
	 * Held by reference by fileSortAdapter, so it is cleared and refilled in place, never
	 * replaced.
	 */
	public ArrayList<FileSortItem> fileSortList = new ArrayList<FileSortItem>();
	public MsgFileNativeSortAdapter fileSortAdapter;
	/**
	 * Distinct group names found during a scan; each becomes one group.
	 */
	private Set<String> sortNameSet = new HashSet<String>();
	private List<FileItem> fileItemList = new ArrayList<FileItem>();
	/**
	 * Absolute paths already taken from the media store, so loadRootFile skips them and a video
	 * found both ways is listed once.
	 */
	private Set<String> loadedPathSet = new HashSet<String>();
	public NBSTraceUnit _nbs_trace;

	/**
	 * The value is set on the field, not stored in the arguments Bundle.
	 */
	public static MsgFileNativeFragment newInstance(String sortName) {
		MsgFileNativeFragment mFragment = new MsgFileNativeFragment();
		mFragment.sortName = sortName;
		return mFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SudyActivity; it supplies the content resolver, the UI thread and the
		// adapter's context.
		mCtx = (SudyActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tracing calls wrap view creation with begin and end markers under this class name.
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment", container);
		View mView = inflater.inflate(R.layout.activity_msg_wordfile, null);
		initViews(mView);
		// Views and adapter are built before the scan starts, so the adapter exists when
		// onPostExecute notifies it.
		initData();
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment");
		return mView;
	}

	private void initViews(View view) {
		mLvFile = (ExpandableListView) view.findViewById(R.id.elv_file_view);
		// The empty view shows a loading animation until the scan ends; onPostExecute swaps it for
		// the no-content image when nothing is found.
		emptyView = SeuUtil.setListEmptyView(mCtx, mLvFile,
                R.drawable.file_loading);
		mLvFile.setGroupIndicator(null);	
		// Must run before the adapter is built, because the adapter takes isPicFile only at
		// construction.
		filePrepare();
		fileSortAdapter = new MsgFileNativeSortAdapter(mCtx, fileSortList, isPicFile);
		mLvFile.setAdapter(fileSortAdapter);
		mLvFile.expandGroup(0);
	}

	/**
	 * Each call starts a new ReadDataTask that clears and refills the shared collections; a delete
	 * event also lands here.
	 */
	private void initData() {
		ReadDataTask mReadDaataTask = new ReadDataTask();
		mReadDaataTask.execute();
	}

	/**
	 * "文档" and "其他" scan the whole external storage root, while "视频", "相册" and "音乐" use source
	 * paths from FileUtil; FileUtil.initFileTypePostFixs is called first with this context.
	 */
	private void filePrepare() {
		FileUtil.initFileTypePostFixs(mCtx);
		if (sortName == null) {
			sortName = "文档";
		}
		if (sortName.equals("文档")) {
			fileSource = Environment.getExternalStorageDirectory().getPath();
			Log.e("kmoore file >= 23", "fileSource: " + fileSource);
			fileType = FileUtil.OFFICE_FILE_TYPE;
			filePostFixs = FileUtil.OFFICE_POSTFIXS;
		} else if (sortName.equals("视频")) {
			fileSource = FileUtil.VEDIO_FILEPATH_SOURCE;
			fileType = FileUtil.VEDIO_FILE_TYPE;
			filePostFixs = FileUtil.VEDIO_POSTFIXS;
		} else if (sortName.equals("相册")) {
			isPicFile = true;
			fileSource = FileUtil.PICTURE_FILEPATH_SOURCE;
			fileType = FileUtil.PICTURE_FILE_TYPE;
			filePostFixs = FileUtil.PICTURE_POSTFIXS;
		} else if (sortName.equals("音乐")) {
			fileSource = FileUtil.AUDIO_FILEPATH_SOURCE;
			fileType = FileUtil.AUDIO_FILE_TYPE;
			filePostFixs = FileUtil.AUDIO_POSTFIXS;
		} else if(sortName.equals("其他")) {
			fileSource = Environment.getExternalStorageDirectory().getPath();
			fileType = FileUtil.OTHER_FILE_TYPE;
			filePostFixs = FileUtil.OTHER_POSTFIXS;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void loadPhoneMedios(Uri uri, String columName) {

		Cursor cursor = mCtx.getContentResolver()
				.query(uri, null, null, null, null);
		// A null cursor means the query gave nothing back, so no items are added.
		if (cursor == null) {
			return;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String path = cursor.getString(cursor.getColumnIndex(columName));
			FileItem fileItem = new FileItem();
			File wordFile = new File(path);
			String postFix = FileUtil.getPostFix(wordFile).toLowerCase();
			// The cursor must advance before continue, or the loop would revisit the same row
			// forever.
			if (wordFile.length() == 0) {
				cursor.moveToNext();
				continue;
			}
			fileItem.setId(wordFile.getAbsolutePath());
			ChatFile chatFile = new ChatFile();
			chatFile.setPath(wordFile.getAbsolutePath());
			chatFile.setFormat(postFix);
			chatFile.setSize(wordFile.length());
			chatFile.setLocalNet(0);
			chatFile.setName(wordFile.getName());
			ChatDocument chatDoc = new ChatDocument();
			chatDoc.setName(chatFile.getName());
			chatDoc.setFile(chatFile);
			String json = ReflectUtil.toJsonString(chatDoc);
			fileItem.setContent(json);
			fileItem.setTimeStamp(wordFile.lastModified());
			fileItem.setFileType(fileType);
			String fileSize = FileUtil.changeBtoKb(wordFile.length());
			fileItem.setFileSize(fileSize);
			fileItem.setNet(false);
			String sortPath = wordFile.getParent();
			// lastIndexOf plus one gives the start of the last path segment; with no separator it
			// is -1 + 1 = 0, the whole string.
			String sortFlag = sortPath.substring(sortPath
					.lastIndexOf(File.separator) + 1);
			if (sortFlag.equalsIgnoreCase("Camera")) {
				sortFlag = "手机相册";
				sortNameSet.add("手机相册");
			} else {
				sortNameSet.add(sortFlag);
			}
			fileItem.setSortName(sortFlag);
			sortNameSet.add(sortFlag);
			// Recorded so a later loadRootFile walk skips this same path.
			loadedPathSet.add(wordFile.getAbsolutePath());
			fileItemList.add(fileItem);
			cursor.moveToNext();
		}
		// The cursor is closed only after the last row has been read.
		cursor.close();
	}

	@SuppressLint("SimpleDateFormat")
	private List<FileSortItem> initFileSortItems(String filePath,
			String fileType, String postFixs) {
		// This local list hides the field; the field itself changes only in onPostExecute on the
		// UI thread.
		List<FileSortItem> fileSortList = new ArrayList<FileSortItem>();
		File mFile = new File(filePath);
		// Documents and other files come only from the directory walk, pictures and audio only
		// from the media store, and videos from both; the media store runs first so loadedPathSet
		// can stop duplicates.
		if (fileType.equals(FileUtil.OFFICE_FILE_TYPE)) {
			loadRootFile(mFile.listFiles(), fileType, postFixs);
		} else if(fileType.equals(FileUtil.OTHER_FILE_TYPE)) {
			loadRootFile(mFile.listFiles(), fileType, postFixs);
		} else if (fileType.equals(FileUtil.PICTURE_FILE_TYPE)) {
			loadPhoneMedios(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"_data");
		} else if (fileType.equals(FileUtil.VEDIO_FILE_TYPE)) {
			loadPhoneMedios(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data");
			loadRootFile(mFile.listFiles(), fileType, postFixs);
		} else if (fileType.equals(FileUtil.AUDIO_FILE_TYPE)) {
			loadPhoneMedios(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data");
		}
		Iterator<String> sortIterator = sortNameSet.iterator();
		List<FileSortItem> myFileSortList=new ArrayList<FileSortItem>();
		while (sortIterator.hasNext()) {
			String sfileSort = sortIterator.next();
			FileSortItem fileSort = new FileSortItem();
			List<FileItem> fileitemList = new ArrayList<FileItem>();
			for (FileItem fileItem : fileItemList) {
				if (fileItem.getSortName().equals(sfileSort)) {
					fileitemList.add(fileItem);
				}
			}
			
			fileSort.setSortName(sfileSort);
			fileSort.setFileList(fileitemList);
			if (sfileSort.equals("已下载图片")) {
				myFileSortList.add(0, fileSort);
			}else {
				myFileSortList.add(fileSort);
			}
		}
		if (myFileSortList.size()>0) {
			for (FileSortItem fileSort : myFileSortList) {
				if (fileSort.getSortName().equals("手机相册")) {
					fileSortList.add(0,fileSort);
				}else {
					fileSortList.add(fileSort);
				}
			}
		}
		
		return fileSortList;
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public void loadRootFile(File[] files, String fileType, String postFixs) {

		// listFiles returns null when a directory cannot be read, so such directories, and empty
		// ones, add nothing.
		if (files == null || files.length == 0) {
			return;
		}
		String sortFlag;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				loadRootFile(files[i].listFiles(), fileType, postFixs);
			} else {
				FileItem fileItem;
				String postFix = FileUtil.getPostFix(files[i]).toLowerCase();
				// 只取出需要的后缀文件
				if (postFixs.contains(postFix) && postFix.length() >= 1) {
					if (files[i].length() == 0 || loadedPathSet.contains(files[i].getAbsolutePath())) {
						continue;
					}
					fileItem = new FileItem();
					fileItem.setId(files[i].getAbsolutePath());
					ChatFile chatFile = new ChatFile();
					chatFile.setPath(files[i].getAbsolutePath());
					chatFile.setFormat(postFix);
					chatFile.setSize(files[i].length());
					chatFile.setLocalNet(0);
					chatFile.setName(files[i].getName());
					ChatDocument chatDoc = new ChatDocument();
					chatDoc.setName(chatFile.getName());
					chatDoc.setFile(chatFile);
					String json = ReflectUtil.toJsonString(chatDoc);
					fileItem.setContent(json);
					fileItem.setTimeStamp(files[i].lastModified());
					fileItem.setFileType(fileType);
					String fileSize = FileUtil.changeBtoKb(files[i].length());
					fileItem.setFileSize(fileSize);
					fileItem.setNet(false);
					String sortPath = files[i].getParent();
					sortFlag = sortPath.substring(sortPath.lastIndexOf(File.separator)+1);
					if (fileType.equals(FileUtil.OFFICE_FILE_TYPE) || fileType.equals(FileUtil.OTHER_FILE_TYPE)) {
						fileItem.setSortName(postFix.toUpperCase());
						sortNameSet.add(postFix.toUpperCase());
					}else {
						fileItem.setSortName(sortFlag);
						sortNameSet.add(sortFlag);
					}
					fileItemList.add(fileItem);
				}
			}
		}

	}

	/**
	 * Runs the scan off the UI thread and hands the grouped list back to it.
	 */
	class ReadDataTask extends AsyncTask<Object, Integer, List<FileSortItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<FileSortItem> doInBackground(Object... params) {
			// Cleared first so a rescan, such as after a delete event, rebuilds every group from
			// nothing.
			sortNameSet.clear();
			fileItemList.clear();
			loadedPathSet.clear();
			List<FileSortItem> fileSortList = initFileSortItems(fileSource,
					fileType, filePostFixs);
			return fileSortList;
		}

		@Override
		protected void onPostExecute(List<FileSortItem> result) {
			// Cleared before refilling so the adapter never mixes old and new groups. An empty
			// result still notifies the adapter so stale groups vanish, and the loading image
			// becomes the no-content image.
			fileSortList.clear();
			if (result != null && result.size() > 0) {
				fileSortList.addAll(result);
				fileSortAdapter.notifyDataSetChanged();
			} else {
				fileSortAdapter.notifyDataSetChanged();
				emptyView.setMovieResource(R.drawable.no_content);
			}
		}

	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
		super.onPause();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the subscribers below get events for
		// the whole life of the fragment.
		EventBus.getDefault().register(this);
		NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onReciveChat(MsgFilesEditEvent event) {
		mCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MsgFileSelectActivity.fromType == 2) {
					if (fileSortAdapter != null) {
						fileSortAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Subscribe
	public void onReciveChat(MsgFilesDeleteEvent event) {
		mCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initData();	
			}
		});

	}
	

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment");
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.msg.file.MsgFileNativeFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
