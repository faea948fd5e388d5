/*
 * Binds a list of FileItem records to two row layouts: a text row with icon, name, time and size
 * for ordinary files, and a square thumbnail for pictures. Each tap either toggles a selection or
 * opens a detail screen. Which of these a row does is decided at bind time from static flags on
 * MsgFileSelectActivity (fromType, isEdit) and FileUploadActivity (fromType). Selections live
 * outside the adapter: in FileUploadActivity.fileItemSelectList when its fromType is 3, otherwise
 * in MsgFileSelectActivity.fileItemSelectList. FileUtil.allFilesCount and allFilesSize change in
 * step with each accepted toggle, and each accepted toggle then posts a MsgFilesSelectEvent on the
 * default EventBus. Since flags and lists are static and read only in getView, a change to them
 * shows only on rows bound after it.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.event.MsgFilesSelectEvent;
import com.minonix.iportal.service.js.FileUploadActivity;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ToastUtil;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MsgFileNativeAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType; ListView requires them to lie in
     * 0..getViewTypeCount()-1, so adding a type means raising that count too.
     */
    private final int PIC_TYPE = 0;
    private final int NOT_PIC_TYPE = 1;

    /**
     * Used for inflating, resources, Glide requests and starting the detail activity.
     */
    private Context ctx;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show after the
     * adapter is refreshed; it must be non-null since getCount reads its size.
     */
    private List<FileItem> data;
    private LayoutInflater inflater;

    public MsgFileNativeAdapter(Context context, List<FileItem> data) {
        this.ctx = context;
        this.data = data;
        // Created once here and reused for every row inflation.
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching PIC_TYPE and NOT_PIC_TYPE, so ListView keeps separate recycle
        // pools and never hands a picture row to the file-row branch.
        return 2;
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
        // The position doubles as the id, so an id names a slot, not a particular file, and shifts
        // when items are inserted or removed.
        return position;
    }

    /** 判断某一项是不是图片类型 **/
    @Override
    public int getItemViewType(int position) {
        // getFileType must be non-null here, otherwise equalsIgnoreCase throws
        // NullPointerException; the match against FileUtil.PICTURE_FILE_TYPE ignores letter case.
        FileItem fileItem = this.data.get(position);
        if (fileItem.getFileType().equalsIgnoreCase(FileUtil.PICTURE_FILE_TYPE)) {
            return PIC_TYPE; // 图片
        } else {
            return NOT_PIC_TYPE;
        }
    }

    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The FileItem supplies the name, timestamp and size text, while the nested ChatFile
        // supplies format, byte size and path; both are captured as finals for the click listeners
        // below.
        final FileItem fileItem = (FileItem) getItem(position);
        final ChatFile file = fileItem.getChatDocument().getFile();

        int viewType = getItemViewType(position);
        // Ordinary files get the text-row layout; everything else falls to the picture branch
        // further down.
        if (viewType == NOT_PIC_TYPE) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated only when there is no recycled row; because of the view type split, a
                // recycled row here was built from this same layout, so the tag cast below finds a
                // matching holder.
                convertView = inflater.inflate(R.layout.item_msg_use_wordfile, null);
                holder = new ViewHolder();
                // 文件图标view
                holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
                // 选中icon
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
                // 文件名称
                holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
                // 修改时间
                holder.modifyTime = (TextView) convertView.findViewById(R.id.modify_time);
                // 文件大小
                holder.fileLength = (TextView) convertView.findViewById(R.id.file_size);
                // The open label is shown only in browse mode and hidden whenever the select icon
                // is shown.
                holder.fileOpen = (TextView) convertView.findViewById(R.id.file_open);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fileName.setText(fileItem.getChatDocument().getName());
            // The timestamp is taken as milliseconds since the epoch, as the Date constructor
            // expects, before DateUtil formats it.
            holder.modifyTime.setText(DateUtil.getDateStr2(new Date(fileItem.getTimeStamp())));
            holder.fileLength.setText(fileItem.getFileSize());
            // The icon is picked from the ChatFile format, not from the FileItem type used for
            // view type selection.
            FileUtil.showFileImage(holder.fileIcon, file.getFormat(), ctx);
            // Copied into a final local so the click listener created below updates this row's
            // icon.
            final ImageView selectIcon = holder.selectIcon;

            // fromType 1 is picking mode: the select icon is always visible and its image mirrors
            // membership in whichever selection list applies.
            if (MsgFileSelectActivity.fromType == 1) {
                // 从发送的地方点击进入
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.fileOpen.setVisibility(View.GONE);

                // The same fromType 3 test decides both which list is read here and which list the
                // click handler writes, so icon state and stored selection stay in one list.
                if(FileUploadActivity.fromType == 3){
                	if(FileUploadActivity.fileItemSelectList.contains(fileItem)){
                		holder.selectIcon.setImageResource(R.drawable.selecte_y);
                	}else{
                		holder.selectIcon.setImageResource(R.drawable.selecte_b);
                	}
                }else{
                	if (MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                		holder.selectIcon.setImageResource(R.drawable.selecte_y);
                	} else {
                		holder.selectIcon.setImageResource(R.drawable.selecte_b);
                	}
                }
                // A new listener is set on every bind so a recycled row acts on the FileItem it
                // now shows, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	NBSActionInstrumentation.onClickEventEnter(v, this);
                    	if(FileUploadActivity.fromType == 3){
                    		if (!FileUploadActivity.fileItemSelectList.contains(fileItem)) {
                    			// Worked case: with count 0, tapping file A adds it and makes
                    			// count 1; tapping file B then hits this guard, shows the toast
                    			// and returns with nothing changed. Tapping A again takes the else
                    			// branch and drops count back to 0.
                    			if(FileUtil.allFilesCount==1){
                    				ToastUtil.show("最多只能选择1个文件!");
                    				NBSActionInstrumentation.onClickEventExit();
                    				return;
                    			}
                    			selectIcon.setImageResource(R.drawable.selecte_y);
                    			// allFilesSize accumulates ChatFile byte sizes and is reduced by
                    			// the same amount on deselect, so one select plus one deselect
                    			// nets zero.
                    			FileUtil.allFilesSize += file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount++;
                    			FileUploadActivity.fileItemSelectList.add(fileItem);
                    		} else {
                    			selectIcon.setImageResource(R.drawable.selecte_b);
                    			FileUtil.allFilesSize -= file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount--;
                    			// List.remove(Object) drops the first element equal to fileItem by
                    			// equals, the same test contains used above.
                    			FileUploadActivity.fileItemSelectList.remove(fileItem);
                    		}
                    	}else{
                    		if (!MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                    			if(FileUtil.allFilesCount==1){
                    				ToastUtil.show("最多只能选择1个文件!");
                    				NBSActionInstrumentation.onClickEventExit();
                    				return ;
                    			}
                    			
                    			
                    			// Same toggle as the fromType 3 branch above, but against
                    			// MsgFileSelectActivity's list.
                    			selectIcon.setImageResource(R.drawable.selecte_y);
                    			FileUtil.allFilesSize += file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount++;
                    			MsgFileSelectActivity.fileItemSelectList.add(fileItem);
                    		} else {
                    			selectIcon.setImageResource(R.drawable.selecte_b);
                    			FileUtil.allFilesSize -= file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount--;
                    			MsgFileSelectActivity.fileItemSelectList.remove(fileItem);
                    		}
                    	}
                        
                        

                        // 发事件到MsgFileSelectActivity中进行调用句柄
                        MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                        // Posted only after an accepted toggle; the refused path has already
                        // returned, so subscribers hear nothing when the one-file limit blocks a
                        // tap.
                        EventBus.getDefault().post(event);
                        // Each exit path pairs with the enter call at the top of onClick, which is
                        // why the early returns call it as well.
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else if (MsgFileSelectActivity.fromType == 2) {
                // 从文件tab界面点击进入
                if (MsgFileSelectActivity.isEdit) {
                    // 编辑状态
                    holder.fileOpen.setVisibility(View.GONE);
                    // In edit mode the row behaves like picking mode: select icon on, open label
                    // off, icon image taken from the applicable list.
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    if(FileUploadActivity.fromType == 3){
	                	if(FileUploadActivity.fileItemSelectList.contains(fileItem)){
	                		holder.selectIcon.setImageResource(R.drawable.selecte_y);
	                	}else{
	                		holder.selectIcon.setImageResource(R.drawable.selecte_b);
	                	}
	                }else{
	                	if (MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
	                		holder.selectIcon.setImageResource(R.drawable.selecte_y);
	                	} else {
	                		holder.selectIcon.setImageResource(R.drawable.selecte_b);
	                	}
	                }


                    // Toggle logic identical to the fromType 1 listener, including the one-file
                    // guard, the count and size updates and the event post.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	NBSActionInstrumentation.onClickEventEnter(v, this);
                        	if(FileUploadActivity.fromType == 3){
                        		if (!FileUploadActivity.fileItemSelectList.contains(fileItem)) {
                        			if(FileUtil.allFilesCount==1){
                        				ToastUtil.show("最多只能选择1个文件!");
                        				NBSActionInstrumentation.onClickEventExit();
                        				return;
                        			}
                        			
                        			selectIcon.setImageResource(R.drawable.selecte_y);
                        			FileUtil.allFilesSize += file.getSize();
                        			//更新文件个数
                        			FileUtil.allFilesCount++;
                        			FileUploadActivity.fileItemSelectList.add(fileItem);
                        		} else {
                        			selectIcon.setImageResource(R.drawable.selecte_b);
                        			FileUtil.allFilesSize -= file.getSize();
                        			//更新文件个数
                        			FileUtil.allFilesCount--;
                        			FileUploadActivity.fileItemSelectList.remove(fileItem);
                        		}
                        	}else{
                        		if (!MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                        			if(FileUtil.allFilesCount==1){
                        				ToastUtil.show("最多只能选择1个文件!");
                        				NBSActionInstrumentation.onClickEventExit();
                        				return;
                        			}
                        			
                        			selectIcon.setImageResource(R.drawable.selecte_y);
                        			FileUtil.allFilesSize += file.getSize();
                        			//更新文件个数
                        			FileUtil.allFilesCount++;
                        			MsgFileSelectActivity.fileItemSelectList.add(fileItem);
                        		} else {
                        			selectIcon.setImageResource(R.drawable.selecte_b);
                        			FileUtil.allFilesSize -= file.getSize();
                        			//更新文件个数
                        			FileUtil.allFilesCount--;
                        			MsgFileSelectActivity.fileItemSelectList.remove(fileItem);
                        		}
                        	}
                            
                            // 发事件到MsgFileSelectActivity中进行调用句柄
                            MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                            EventBus.getDefault().post(event);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {

                    // Browse mode: a tap on the whole row opens the detail screen instead of
                    // selecting.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Intent intent = new Intent(ctx, DialogFileNativeDetailActivity.class);
                            // The ChatFile is passed whole under the key chatFile, so its type
                            // must be one putExtra accepts, such as Parcelable or Serializable,
                            // and the detail activity must read the same key.
                            intent.putExtra("chatFile", fileItem.getChatDocument().getFile());
                            ctx.startActivity(intent);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    // Hiding the select icon and showing the open label undo what a recycled
                    // edit-mode row may have left visible.
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.fileOpen.setVisibility(View.VISIBLE);
                    // The open label launches the same detail screen as the row tap, giving a
                    // visible target for the same action.
                    holder.fileOpen.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Intent intent = new Intent(ctx, DialogFileNativeDetailActivity.class);
                            intent.putExtra("chatFile", fileItem.getChatDocument().getFile());
                            ctx.startActivity(intent);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                // Picture rows use a separate layout with a thumbnail and a selection overlay
                // instead of text fields.
                convertView = inflater.inflate(R.layout.item_msg_picfile, null);
                holder = new ViewHolder();
                holder.picFileView = (ImageView) convertView.findViewById(R.id.pic_file_icon);
                holder.picSelectView = (ImageView) convertView.findViewById(R.id.pic_select_icon);

                // 按屏幕宽度计算图片尺寸，每行四张
                DisplayMetrics dMetrics = ctx.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lParams = holder.picFileView.getLayoutParams();
                // Four columns with five 5dp gaps: on a 1080px-wide screen where dp2px(ctx, 5)
                // yields 15, (1080 - 75) / 4 = 251px. Integer division drops any remainder.
                lParams.width = (dMetrics.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5) / 4;
                // Height uses the same formula, keeping thumbnails square; sizing happens only at
                // inflation, so recycled rows keep their first size.
                lParams.height = (dMetrics.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5) / 4;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide loads the local file through a file URI built from the ChatFile path and shows
            // the app placeholder until the decode finishes or if it fails.
            Glide.with(ctx).load("file:///" + file.getPath()).placeholder(R.drawable.app_icon_bg).into(holder.picFileView);

            // Finals so the listener below changes this row's thumbnail and overlay.
            final ImageView picView = holder.picFileView;
            final ImageView selectView = holder.picSelectView;

            // For pictures, selection is shown by overlay visibility rather than by swapping an
            // icon image.
            if (MsgFileSelectActivity.fromType == 1) {
                // 从发送的地方点击进入
            	if(FileUploadActivity.fromType == 3){
            		if (FileUploadActivity.fileItemSelectList.contains(fileItem)) {
            			selectView.setVisibility(View.VISIBLE);
            		} else {
            			selectView.setVisibility(View.GONE);
            		}
            	}else{
            		if (MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
            			selectView.setVisibility(View.VISIBLE);
            		} else {
            			selectView.setVisibility(View.GONE);
            		}
            	}
                
                
                
                // The listener is set on the thumbnail, not on the row, so a tap on the picture
                // itself triggers it.
                holder.picFileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	NBSActionInstrumentation.onClickEventEnter(v, this);
                    	if(FileUploadActivity.fromType == 3){
                    		if (!FileUploadActivity.fileItemSelectList.contains(fileItem)) {
                    			if(FileUtil.allFilesCount==1){
                    				ToastUtil.show("最多只能选择1个文件!");
                    				NBSActionInstrumentation.onClickEventExit();
                    				return;
                    			}
                    			
                    			// ImageView.setAlpha(int) takes 0 to 255, so 100 dims a selected
                    			// thumbnail to about 40% and 255 restores full opacity on
                    			// deselect.
                    			picView.setAlpha(100);
                    			selectView.setVisibility(View.VISIBLE);
                    			FileUtil.allFilesSize += file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount++;
                    			// Same count, size and list updates as for text rows, so mixed
                    			// picture and file selections share one limit and one size total.
                    			FileUploadActivity.fileItemSelectList.add(fileItem);
                    		} else {
                    			picView.setAlpha(255);
                    			selectView.setVisibility(View.GONE);
                    			FileUtil.allFilesSize -= file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount--;
                    			FileUploadActivity.fileItemSelectList.remove(fileItem);
                    		}
                    	}else{
                    		if (!MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                    			if(FileUtil.allFilesCount==1){
                    				ToastUtil.show("最多只能选择1个文件!");
                    				NBSActionInstrumentation.onClickEventExit();
                    				return;
                    			}
                    			
                    			picView.setAlpha(100);
                    			selectView.setVisibility(View.VISIBLE);
                    			FileUtil.allFilesSize += file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount++;
                    			MsgFileSelectActivity.fileItemSelectList.add(fileItem);
                    		} else {
                    			picView.setAlpha(255);
                    			selectView.setVisibility(View.GONE);
                    			FileUtil.allFilesSize -= file.getSize();
                    			//更新文件个数
                    			FileUtil.allFilesCount--;
                    			MsgFileSelectActivity.fileItemSelectList.remove(fileItem);
                    		}
                    	}
                        
                        
                        // 发事件到MsgFileSelectActivity中进行调用句柄
                        MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                        EventBus.getDefault().post(event);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                // 从文件tab界面点击进入
                if (MsgFileSelectActivity.isEdit) {
                	
                	// Any fromType other than 1 reaches this branch, unlike the file rows, which
                	// test for 2. Here the fromType 3 check runs at bind time, so each listener is
                	// fixed to one list until the row is rebound.
                	if(FileUploadActivity.fromType == 3){
                		// 编辑状态
                		if (FileUploadActivity.fileItemSelectList.contains(fileItem)) {
                			selectView.setVisibility(View.VISIBLE);
                		} else {
                			selectView.setVisibility(View.GONE);
                		}

                		holder.picFileView.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				NBSActionInstrumentation.onClickEventEnter(v, this);
                				if (!FileUploadActivity.fileItemSelectList.contains(fileItem)) {
                					if(FileUtil.allFilesCount==1){
                						ToastUtil.show("最多只能选择1个文件!");
                						NBSActionInstrumentation.onClickEventExit();
                						return;
                					}
                					
                					// Same dimming and overlay change as in picking mode, so a
                					// picture looks the same whichever mode selected it.
                					picView.setAlpha(100);
                					selectView.setVisibility(View.VISIBLE);
                					FileUtil.allFilesSize += file.getSize();
                					//更新文件个数
                					FileUtil.allFilesCount++;
                					FileUploadActivity.fileItemSelectList.add(fileItem);
                				} else {
                					picView.setAlpha(255);
                					selectView.setVisibility(View.GONE);
                					FileUtil.allFilesSize -= file.getSize();
                					//更新文件个数
                					FileUtil.allFilesCount--;
                					FileUploadActivity.fileItemSelectList.remove(fileItem);
                				}

                				// 发事件到MsgFileSelectActivity中进行调用句柄
                				MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                				// The event post follows both the select and the deselect path but
                				// is skipped by the guard's early return.
                				EventBus.getDefault().post(event);
                				NBSActionInstrumentation.onClickEventExit();
                			}
                		});
                	}else{
                		// 编辑状态
                		if (MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                			selectView.setVisibility(View.VISIBLE);
                		} else {
                			selectView.setVisibility(View.GONE);
                		}

                		holder.picFileView.setOnClickListener(new View.OnClickListener() {
                			@Override
                			public void onClick(View v) {
                				NBSActionInstrumentation.onClickEventEnter(v, this);
                				// Mirror of the fromType 3 listener above, writing to
                				// MsgFileSelectActivity's list instead.
                				if (!MsgFileSelectActivity.fileItemSelectList.contains(fileItem)) {
                					if(FileUtil.allFilesCount==1){
                						ToastUtil.show("最多只能选择1个文件!");
                						NBSActionInstrumentation.onClickEventExit();
                						return;
                					}
                					
                					picView.setAlpha(100);
                					selectView.setVisibility(View.VISIBLE);
                					FileUtil.allFilesSize += file.getSize();
                					//更新文件个数
                					FileUtil.allFilesCount++;
                					MsgFileSelectActivity.fileItemSelectList.add(fileItem);
                				} else {
                					picView.setAlpha(255);
                					selectView.setVisibility(View.GONE);
                					FileUtil.allFilesSize -= file.getSize();
                					//更新文件个数
                					FileUtil.allFilesCount--;
                					MsgFileSelectActivity.fileItemSelectList.remove(fileItem);
                				}
                				// 发事件到MsgFileSelectActivity中进行调用句柄
                				MsgFilesSelectEvent event = new MsgFilesSelectEvent("ok");
                				EventBus.getDefault().post(event);
                				NBSActionInstrumentation.onClickEventExit();
                			}
                		});
                	}
                } else {
                    // Browse mode for pictures: the thumbnail opens the detail screen with the
                    // same chatFile extra used by text rows.
                    holder.picFileView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Intent intent = new Intent(ctx, DialogFileNativeDetailActivity.class);
                            intent.putExtra("chatFile", fileItem.getChatDocument().getFile());
                            ctx.startActivity(intent);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        }
        // Returns the recycled or newly inflated row; its holder is kept as the view tag for later
        // reuse.
        return convertView;
    }

    /**
     * One holder type serves both layouts: in picture rows only picFileView and picSelectView are
     * set, and in file rows only the other six are set, leaving the rest null.
     */
    private class ViewHolder {
        ImageView fileIcon, selectIcon, picFileView, picSelectView;
        TextView fileName, modifyTime, fileLength, fileOpen;
    }
}
