/*
 * Shows chat file items either as document rows or as picture grid cells. One constructor flag
 * picks the layout for the whole list. How each row behaves depends on static state in
 * MsgFileSelectActivity: `fromType`, `isEdit` and the shared `fileItemSelectList`. Selecting or
 * deselecting a row toggles the item in that list, adjusts the `FileUtil` count and size totals,
 * and posts a `MsgFilesSelectEvent` on the default EventBus. In non-edit document mode, each row's
 * button label comes from `checkFile`, and the button opens details, cancels a `FileDownMngr` task
 * or starts a download after a network check. Each of these actions ends with
 * `notifyDataSetChanged` so the rows are rebound with fresh state.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MsgFileNetAdapter extends BaseAdapter {
	private SudyActivity ctx;
	private List<FileItem> data;
	private LayoutInflater inflater;
	/**
	 * These two view-type values must stay within 0 to `getViewTypeCount()` - 1, because the
	 * framework uses them as indexes into its recycling pools.
	 */
	private final int PIC_TYPE = 0;
	private final int NOT_PIC_TYPE = 1;
	/**
	 * One flag for every row, so `getItemViewType` returns the same type at each position and the
	 * list never mixes layouts.
	 */
	private boolean isPicFile = true;

	/**
	 * The list is kept by reference, so later changes to it appear only after
	 * `notifyDataSetChanged`.
	 */
	public MsgFileNetAdapter(SudyActivity ctx, List<FileItem> data, boolean isPicFile) {
		this.ctx = ctx;
		this.data = data;
		inflater = LayoutInflater.from(ctx);
		this.isPicFile = isPicFile;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (isPicFile) {
			return PIC_TYPE;
		} else {
			return NOT_PIC_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the framework keep recycled document rows and picture cells apart, so
		// each branch of `getView` gets back only a view whose tag holds the holder it built.
		return 2;
	}

	@SuppressLint({"SimpleDateFormat", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileItem item = (FileItem) getItem(position);
		final ChatFile file = item.getChatDocument().getFile();
		final ChatDocument doc = item.getChatDocument();
		int itemViewType = getItemViewType(position);
		if (itemViewType == NOT_PIC_TYPE) {
			ViewHolder holder = null;
			// Views are inflated once per recycled row and their lookups cached in the tag; later
			// binds only refresh contents and listeners.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_msg_manage_wordfile, null);
				holder = new ViewHolder();
				holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
				holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
				holder.modifyTime = (TextView) convertView.findViewById(R.id.modify_time);
				holder.fileLength = (TextView) convertView.findViewById(R.id.file_size);
				holder.fileOpen = (TextView) convertView.findViewById(R.id.file_open);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.msg_file_download_dialog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.fileName.setText(doc.getName());
			// An `inOut` value of 0 gets the "来自" label before the chatter name; any other value
			// gets "发给".
			if (item.getInOut() == 0) {
				holder.modifyTime.setText(DateUtil.getDateStr2(new Date(item.getTimeStamp())) + "  来自" + item.getChatterName());
			} else {
				holder.modifyTime.setText(DateUtil.getDateStr2(new Date(item.getTimeStamp())) + "  发给" + item.getChatterName());
			}
			holder.fileLength.setText(item.getFileSize());
			FileUtil.showFileImage(holder.fileIcon, file.getFormat(), ctx);

			// A final copy is needed because the anonymous click listener below captures it.
			final ImageView selectIcon = holder.selectIcon;

			// In `fromType` 1 every row is selectable and the open button is hidden.
			if (MsgFileSelectActivity.fromType == 1) {
				holder.selectIcon.setVisibility(View.VISIBLE);
				holder.fileOpen.setVisibility(View.GONE);
				// The check mark is restored from the shared list on every bind, since a recycled
				// row may still show the previous item's mark.
				if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
					holder.selectIcon.setImageResource(R.drawable.selecte_y);
				} else {
					holder.selectIcon.setImageResource(R.drawable.selecte_b);
				}

				// A new listener is set on every bind so that it captures this position's item,
				// not the one the recycled view last showed.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
							// The cap counts selections across the shared `FileUtil` counter. With
							// 20 already selected, tapping an unselected row only shows the toast
							// and changes nothing, while deselecting is still allowed.
							if (FileUtil.allFilesCount >= 20) {
								ToastUtil.show("最多只能选择20个文件!");
								return;
							}
							selectIcon.setImageResource(R.drawable.selecte_y);
							// The running size total adds this file's size here and subtracts it
							// on deselect, so it stays equal to the sum over the selected list.
							FileUtil.allFilesSize += file.getSize();
							FileUtil.allFilesCount++;
							MsgFileSelectActivity.fileItemSelectList.add(item);
						} else {
							selectIcon.setImageResource(R.drawable.selecte_b);
							FileUtil.allFilesSize -= file.getSize();
							FileUtil.allFilesCount--;
							MsgFileSelectActivity.fileItemSelectList.remove(item);
						}
						// An event is posted after every toggle so that subscribers can refresh
						// their counts and totals.
						MsgFilesSelectEvent mEvent = new MsgFilesSelectEvent("ok");
						EventBus.getDefault().post(mEvent);
					}
				});
			} else if (MsgFileSelectActivity.fromType == 2) {
				// `fromType` 2 in edit mode behaves like plain selection mode.
				if (MsgFileSelectActivity.isEdit) {
					holder.fileOpen.setVisibility(View.GONE);
					holder.selectIcon.setVisibility(View.VISIBLE);
					if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
						holder.selectIcon.setImageResource(R.drawable.selecte_y);
					} else {
						holder.selectIcon.setImageResource(R.drawable.selecte_b);
					}

					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
								if (FileUtil.allFilesCount >= 20) {
									ToastUtil.show("最多只能选择20个文件!");
									return;
								}
								selectIcon.setImageResource(R.drawable.selecte_y);
								FileUtil.allFilesSize += file.getSize();
								FileUtil.allFilesCount++;
								MsgFileSelectActivity.fileItemSelectList.add(item);
							} else {
								selectIcon.setImageResource(R.drawable.selecte_b);
								FileUtil.allFilesSize -= file.getSize();
								FileUtil.allFilesCount--;
								MsgFileSelectActivity.fileItemSelectList.remove(item);
							}
							MsgFilesSelectEvent mEvent = new MsgFilesSelectEvent("ok");
							EventBus.getDefault().post(mEvent);
						}
					});
				} else {
					holder.selectIcon.setVisibility(View.GONE);
					holder.fileOpen.setVisibility(View.VISIBLE);
					// The bar is hidden on every bind; none of the `checkFile` states below shows
					// it.
					final ProgressBar bar = holder.progressBar;
					bar.setVisibility(View.GONE);
					final String format = file.getFormat();
					final String urlString = SeuUtil.analyzeFileUrl(file.getResId(), item.getId());
					final String localUrl = FileUtil.getFilePathByFormat(ctx, format);
					final String resId;
					// The FileState key is `imFileId_imFileResId` when an IM file id exists,
					// otherwise `itemId_resId`. For example, id "m7" with resId "r1" gives
					// "m7_r1". The same rule is repeated in `checkFile` and the click handler, so
					// all three must change together.
					if (item.getImFileId().length() > 0) {
						resId = item.getImFileId() + "_" + item.getImFileResId();
					} else {
						resId = item.getId() + "_" + item.getChatDocument().getFile().getResId();
					}
					// A name saved for this key when a download started takes precedence over the
					// document name.
					String fileNameTemp = FileState.loadFileName(ctx, resId);
					if (fileNameTemp == null || fileNameTemp.length() == 0) {
						fileNameTemp = doc.getName();
					}

					bar.setTag(item.getId());
					// New downloads target a path built from the document name, which is then
					// passed through `FileState.reNameFile` before use.
					final String localUrlTemp = localUrl + localFileName(doc.getName());

					String fileName = fileNameTemp;
					holder.fileName.setText(fileName);
					// Result 2 gives "查看", 1 gives "取消" and 0 gives "下载".
					int checkFile = checkFile(item);
					switch (checkFile) {
					case 2:
						holder.fileOpen.setText("查看");
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 1:
						holder.fileOpen.setText("取消");
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 0:
						holder.fileOpen.setText("下载");
						holder.progressBar.setVisibility(View.GONE);
						break;
					default:
						break;
					}

					holder.fileOpen.setTag(item.getId() + "_fileOpen");
					TextView fileOpen = holder.fileOpen;
					// Tapping the row itself opens the detail screen whatever the download state.
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(ctx,DialogFileNetDetailActivity.class);
							intent.putExtra("chatId", item.getId());
							intent.putExtra("doc", item.getChatDocument());
							ctx.startActivity(intent);
						}
					});
					fileOpen.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The state is read again at click time, because the download may have
							// progressed or the file may have been removed since the row was
							// bound.
							final int state = checkFile(item);
							String resId;
							if (item.getImFileId().length() > 0) {
								resId = item.getImFileId() + "_" + item.getImFileResId();
							} else {
								resId = item.getId() + "_" + item.getChatDocument().getFile().getResId();
							}
							if (state == 2) {// 查看文件详情

								Intent intent = new Intent(ctx, DialogFileNetDetailActivity.class);
								intent.putExtra("chatId", item.getId());
								intent.putExtra("doc", item.getChatDocument());
								ctx.startActivity(intent);

							} else if (state == 1) {// 取消任务
									
								// The task is stopped by item id, the same id the download was
								// started under.
								FileDownMngr.getInstance().stopTask(item.getId());
								bar.setProgress(0);
								bar.setVisibility(View.GONE);
								String format2 = file.getFormat();
								String filePath = FileUtil.getFilePathByFormat(ctx, format2);

								String fileNameTemp = FileState.loadFileName(ctx, resId);
								if (fileNameTemp == null || fileNameTemp.length() == 0) {
									fileNameTemp = doc.getName();
								}

								// The path is rebuilt from the saved name rather than
								// `localUrlTemp`, so it points at the file actually written by the
								// download.
								String filePathName = filePath + localFileName(fileNameTemp);
								File file = new File(filePathName);
								if (file.exists()) {
									file.delete();
								}
								// After the partial file is deleted, `checkFile` no longer finds
								// it locally. The row then shows 0, or 2 for an outgoing item
								// whose original path still exists.
								notifyDataSetChanged();
							} else {
								String fileSize = item.getFileSize();
								// `checkFail` does nothing, so the download starts only from
								// `checkDone`. The file size is passed along to the check.
								SeuMobileUtil.checkNet(ctx, new SeuMobileUtil.CheckNetListener() {
									@Override
									public void checkFail() {
									}

									@Override
									public void checkDone() {
										// The part after the last '/' of the returned path is
										// saved under the key, so `checkFile` and cancel can later
										// find the file under that name.
										String localFile = FileState.reNameFile(localUrlTemp);
										File targetFile = new File(localFile);
										String fileNameTemp = localFile.substring(localFile.lastIndexOf("/") + 1);
										FileState fileState = new FileState();
										fileState.setMsgId(resId);
										fileState.setFileName(fileNameTemp);
										FileState.saveFileState(ctx, fileState);

										// The task is keyed by item id, and its completion
										// callback refreshes the list so the row can move to the
										// viewable state.
										FileDownMngr.getInstance().downLoadTask(item.getId(), urlString, targetFile, new FileDownMngr.TaskHanlder() {
											@Override
											public void onTaskOK(String taskID, String url, File file) {
												notifyDataSetChanged();
											}
										});

										// This refresh runs right after the task is queued,
										// without waiting for completion, so the row is redrawn
										// with whatever `checkFile` reports now.
										notifyDataSetChanged();
									}
								}, fileSize);
							}
						}
					});
				}
			}
		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_msg_picfile, null);
				holder = new ViewHolder();
				holder.picFileView = (ImageView) convertView.findViewById(R.id.pic_file_icon);
				holder.picSelectView = (ImageView) convertView.findViewById(R.id.pic_select_icon);
				DisplayMetrics dm2 = ctx.getResources().getDisplayMetrics();
				ViewGroup.LayoutParams params = holder.picFileView.getLayoutParams();
				// Four square cells share the width with five 5dp gaps. For example, at 1080px
				// wide and 15px per 5dp: (1080 - 75) / 4 = 251px. The held LayoutParams object is
				// changed in place.
				params.width = (dm2.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5) / 4;
				params.height = (dm2.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5) / 4;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlString = SeuUtil.analyzeFileUrl(file.getResId(), item.getId());
			String localUrl = FileUtil.getFilePathByFormat(ctx, file.getFormat());
			String localUrlTemp = localUrl + localFileName(doc.getName());

			// The picture is loaded from the remote URL, with a placeholder shown until it
			// arrives.
			Glide.with(ctx).load(urlString)
					.placeholder(R.drawable.app_icon_bg).into(holder.picFileView);

			final ImageView picView = holder.picFileView;
			final ImageView selectView = holder.picSelectView;

			// For pictures, the check overlay is shown only while the item is in the shared
			// selection list.
			if (MsgFileSelectActivity.fromType == 1) {
				if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
					selectView.setVisibility(View.VISIBLE);
				} else {
					selectView.setVisibility(View.GONE);
				}
				holder.picFileView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
							if (FileUtil.allFilesCount >= 20) {
								ToastUtil.show("最多只能选择20个文件!");
								return;
							}
							// `ImageView.setAlpha(int)` takes 0–255. 100 dims the cell while
							// selected and 255 restores it.
							picView.setAlpha(100);
							selectView.setVisibility(View.VISIBLE);
							FileUtil.allFilesSize += file.getSize();
							FileUtil.allFilesCount++;
							MsgFileSelectActivity.fileItemSelectList.add(item);
						} else {
							picView.setAlpha(255);
							selectView.setVisibility(View.GONE);
							FileUtil.allFilesSize -= file.getSize();
							FileUtil.allFilesCount--;
							MsgFileSelectActivity.fileItemSelectList.remove(item);
						}
						MsgFilesSelectEvent mEvent = new MsgFilesSelectEvent("ok");
						EventBus.getDefault().post(mEvent);
					}
				});
			} else {
				// Any `fromType` other than 1 reaches this branch, in edit mode or not.
				if (MsgFileSelectActivity.isEdit) {
					if (MsgFileSelectActivity.fileItemSelectList.contains(item)) {
						selectView.setVisibility(View.VISIBLE);
					} else {
						selectView.setVisibility(View.GONE);
					}
					holder.picFileView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (!MsgFileSelectActivity.fileItemSelectList.contains(item)) {
								if (FileUtil.allFilesCount >= 20) {
									ToastUtil.show("最多只能选择20个文件!");
									return;
								}
								picView.setAlpha(100);
								selectView.setVisibility(View.VISIBLE);
								FileUtil.allFilesSize += file.getSize();
								FileUtil.allFilesCount++;
								MsgFileSelectActivity.fileItemSelectList.add(item);
							} else {
								picView.setAlpha(255);
								selectView.setVisibility(View.GONE);
								FileUtil.allFilesSize -= file.getSize();
								FileUtil.allFilesCount--;
								MsgFileSelectActivity.fileItemSelectList.remove(item);
							}
							MsgFilesSelectEvent mEvent = new MsgFilesSelectEvent("ok");
							EventBus.getDefault().post(mEvent);
						}
					});
				} else {
					// Outside edit mode, tapping a picture opens the same detail screen as a
					// document row.
					holder.picFileView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx, DialogFileNetDetailActivity.class);
							intent.putExtra("chatId", item.getId());
							intent.putExtra("doc", item.getChatDocument());
							ctx.startActivity(intent);
						}
					});
				}
			}
		}
		return convertView;
	}

	/**
	 * Picture cells fill only `picFileView` and `picSelectView`; document rows fill the other
	 * fields.
	 */
	private class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
		ImageView picFileView;
		ImageView picSelectView;
		TextView modifyTime;
		TextView fileLength;
		TextView fileOpen;
		ImageView selectIcon;
		ProgressBar progressBar;
	}

	/**
	 * Keeps only the text after the last '/' or '\', so a stored name cannot point outside the
	 * target directory. For example, "a/b\c.txt" gives "c.txt", and "x/.." gives "_". Null passes
	 * through as null.
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.equals("..") || base.equals(".")) {
			return "_";
		}
		return base;
	}

	// 返回 0 未下载, 1 未下载完成, 2 可查看
	private int checkFile(FileItem item) {
		// With no item there is nothing to look up, so it reports not downloaded.
		if (null == item) {
			return 0;
		}

		ChatDocument Doc = item.getChatDocument();
		ChatFile file = Doc.getFile();
		final String resId;
		if (item.getImFileId().length() > 0) {
			resId = item.getImFileId() + "_" + item.getImFileResId();
		} else {
			resId = item.getId() + "_" + item.getChatDocument().getFile().getResId();
		}
		String format = file.getFormat();
		// Whether a download was recorded comes from FileState for the same key used when the
		// download was started.
		boolean downState = FileState.downLoadState(ctx, resId);

		String localUrl = FileUtil.getFilePathByFormat(ctx, format);
		String fileNameTemp = FileState.loadFileName(ctx, resId);
		if (fileNameTemp == null || fileNameTemp.length() == 0) {
			fileNameTemp = Doc.getName();
		}

		String localUrlTemp = localUrl + localFileName(fileNameTemp);
		File localFile = new File(localUrlTemp);
		// The target directory is created here as a side effect, so it exists before any download
		// writes into it.
		File parentFile = localFile.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		// A recorded download counts as complete once the local file is at least the expected
		// size. With an expected 2048 bytes, 1024 on disk gives 1 and 2048 gives 2.
		if (downState && localFile.exists()) {
			long file_size = file.getSize();
			long localFileSize = localFile.length();
			if (localFileSize >= file_size) {
				return 2;
			} else {
				return 1;
			}
		} else {
			// An item with `inOut` 1 can still be viewed from its original path when that file
			// exists.
			if (item.getInOut() == 1) {
				String sendPath = file.getPath();
				if (sendPath == null) {
					return 0;
				} else {
					File sendFile = new File(sendPath);
					if (sendFile.exists()) {
						return 2;
					} else {
						return 0;
					}
				}
			} else {
				return 0;
			}
		}

	}
}
