/*
 * Adapter that draws a list of group files: each row shows an icon, a name, the size with the
 * sender, a time, and an action button. The button's label and click action depend on the file's
 * download state. checkFile works out that state on every bind and again on every click: 0 means
 * no usable local copy, 1 means a download is recorded but the local file is still shorter than
 * the expected size, and 2 means the copy is complete or the current user's own source file
 * exists. Local files live in a directory chosen by format, and a name saved in FileState under
 * "fileId_resId" takes precedence over the server name.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.db.msg.GroupFile;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * described: 群文件
 */
@SuppressLint("InflateParams")
public class DialogClusterFileAdapter extends BaseAdapter {

    SudyActivity mCtx;
    private LayoutInflater inflater;
    private List<GroupFile> files;
    /**
     * One Glide option set is reused for every row; a loading or failed preview both show the app
     * icon background.
     */
    private RequestOptions photoOptions;

    public DialogClusterFileAdapter(SudyActivity context, List<GroupFile> msgFiles) {
        mCtx = context;
        inflater = LayoutInflater.from(mCtx);
        files = msgFiles;
        // 预览图片显示参数
        photoOptions = new RequestOptions()
                .placeholder(R.drawable.app_icon_bg)
                .error(R.drawable.app_icon_bg);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        final GroupFile msgFile = files.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_fragment_msg_file, null);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.msg_group_file_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.msg_group_file_name);
            viewHolder.remarkView = (TextView) view.findViewById(R.id.msg_group_file_remark);
            viewHolder.timeView = (TextView) view.findViewById(R.id.msg_group_file_time);
            viewHolder.downloadView = (TextView) view.findViewById(R.id.msg_group_file_download);
            viewHolder.progressView = (ProgressBar) view
                    .findViewById(R.id.msg_group_file_download_process);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        msgFile.showImage(viewHolder.iconView, mCtx, photoOptions, msgFile.getFileId());
        // 设置大小和来自
        viewHolder.remarkView.setText((msgFile.getFile() == null ? ""
                : FileUtil.changeBtoKb(msgFile.getFile().getSize()))
                + "  来自  " + msgFile.getCreaterName());
        Date date = new Date();
        // createTime must be a decimal string of epoch milliseconds; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        date.setTime(Long.parseLong(msgFile.getCreateTime()));
        viewHolder.timeView.setText(DateUtil.getDateStr2(date));
        // 检测是否存在当前下载任务且正在下载
        final int type = checkFile(msgFile);
        // Every branch hides the progress bar; only the button label differs between states.
        if (type == 2) {
            viewHolder.downloadView.setText("查看");
            viewHolder.progressView.setVisibility(View.GONE);
        } else if (type == 1) {
            viewHolder.downloadView.setText("取消");
            viewHolder.progressView.setVisibility(View.GONE);
        } else {
            viewHolder.downloadView.setText("下载");
            viewHolder.progressView.setVisibility(View.GONE);
        }
        // 重置资源标记
        viewHolder.progressView.setTag(msgFile.getFileId());
        final ProgressBar progressView = viewHolder.progressView;
        final TextView downloadView = viewHolder.downloadView;
        // 设置名称
        String name = msgFile.getFile() == null ? null : FileState
                .loadFileName(mCtx, msgFile.getFileId() + "_" + msgFile.getFile().getResId());
        if (name == null || name.length() == 0) {
            name = msgFile.getName();
        }
        viewHolder.nameView.setText(name);
        // 设置下载按钮标记
        viewHolder.downloadView.setTag(msgFile.getFileId() + "_file");
        String filePath = msgFile.getFile() == null ? ""
                : FileUtil.getFilePathByFormat(mCtx, msgFile.getFile().getFormat());
        // Only the last path part is kept, so "a/b/report.pdf" becomes "report.pdf", joined to the
        // per-format directory.
        String fileName = new File(name).getName();
        final String fullPath = filePath + fileName;
        viewHolder.downloadView.setOnClickListener(view1 -> {
            // The state is checked again at click time because a download may have started,
            // finished or been stopped since the row was bound.
            int state = checkFile(msgFile);
            if (state == 2) {
                Intent intent = new Intent(mCtx, DialogFileDetailActivity.class);
                intent.putExtra("chatId", msgFile.getFileId());
                intent.putExtra("file", msgFile);
                mCtx.startActivityForResult(intent, SettingManager.MsgTempFileDetailNormalActivity_FORRESULT);
            } else if (state == 1) { // 取消下载中任务
                FileDownMngr mngr = FileDownMngr.getInstance();
                // Stops the task for this fileId and redraws the list. State 1 implies the file
                // metadata is non-null, because checkFile returns 0 when it is missing.
                mngr.stopTask(msgFile.getFileId());
                notifyDataSetChanged();
                progressView.setProgress(0);
                progressView.setVisibility(View.GONE);
                // The partial download is found through the name saved in FileState and deleted,
                // so a later check does not see it as a local copy.
                String fn = FileState.loadFileName(mCtx,
                        msgFile.getFileId() + "_" + msgFile.getFile().getResId());
                File file = new File(filePath + fn);
                if (file.exists()) {
                    file.delete();
                }
            } else if (msgFile.getFile() != null) {
                final String change = SeuUtil.changeBtoKb(msgFile.getFile().getSize());
                // The size text is passed to the network check. The download starts only in
                // checkDone; checkFail does nothing.
                SeuMobileUtil.checkNet(mCtx, new SeuMobileUtil.CheckNetListener() {
                    @Override
                    public void checkDone() {
                        // The file name after the last "/" of the path returned here is what gets
                        // saved and used as the download target.
                        String filePathCur = FileState.reNameFile(fullPath);
                        File dest = new File(filePathCur);
                        String name = filePathCur
                                .substring(filePathCur.lastIndexOf("/") + 1);
                        // 保存文件下载状态
                        FileState fileState = new FileState();
                        fileState.setMsgId(
                                msgFile.getFileId() + "_" + msgFile.getFile().getResId());
                        fileState.setFileName(name);
                        // The state is saved before the download starts, so checkFile and the
                        // cancel branch can find this file's local name under "fileId_resId".
                        FileState.saveFileState(mCtx, fileState);
                        String url = SeuUtil.analyzeFileUrl(msgFile.getFile().getResId(),
                                msgFile.getFileId());
                        FileDownMngr mngr = FileDownMngr.getInstance();
                        // When the task finishes, the list is redrawn so the row's button changes
                        // to "查看".
                        mngr.downLoadTask(msgFile.getFileId(), url, dest, new FileDownMngr.TaskHanlder() {

                            @Override
                            public void onTaskOK(String downId, String url, File file) {
                                // 更新列表
                                notifyDataSetChanged();
                            }

                        });
                    }

                    @Override
                    public void checkFail() {

                    }
                }, change);
            }
        });
        view.setTag(viewHolder);
        return view;
    }

    class ViewHolder {

        // 文件类型图标
        ImageView iconView;
        // 文件名称
        TextView nameView;
        // 文件备注
        TextView remarkView;
        // 发送时间
        TextView timeView;
        // 查看文件
        TextView downloadView;
        // 下载进度
        ProgressBar progressView;
    }

    /**
     * 0 没有下载 且没有本地路径 1 正在下载 2 已经下载或者有本地路径
     */
    private int checkFile(GroupFile file) {
        boolean isLoad = false;
        if (file.getFile() == null) {
            return 0;
        }
        // 已经下载完成
        String id = file.getFileId() + "_" + file.getFile().getResId();
        // Reads whether a download was recorded under the "fileId_resId" key.
        isLoad = FileState.downLoadState(mCtx, id);
        String filePath = FileUtil.getFilePathByFormat(mCtx, file.getFile().getFormat());
        String fileName = FileState
                .loadFileName(mCtx, file.getFileId() + "_" + file.getFile().getResId());
        if (fileName == null || fileName.length() == 0) {
            fileName = file.getName();
        }
        if (fileName != null) {
            fileName = new File(fileName).getName();
        }
        File down = new File(filePath + fileName);
        File parent = down.getParentFile();
        // Creates the per-format directory if it is missing, as a side effect of checking.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (isLoad && down.exists()) {
            // Compares the local length with the expected size: 500 KB of a 1000 KB file gives 1,
            // and 1000 KB or more gives 2. A recorded download whose file is gone falls through to
            // the sender check.
            if (down.length() >= file.getFile().getSize()) {
                return 2;
            } else {
                return 1;
            }
        }
        // 发送方拥有源文件
        long user = SeuMobileUtil.getCurrentUserId();
        // Applies only when the current user id, as text, matches the creator id; the sender's
        // original file then counts as downloaded.
        if (("" + user).equals(file.getCreaterId())) {
            if (file.getFile().getPath() == null) {
                return 0;
            }
            File src = new File(file.getFile().getPath());
            if (src.exists()) {
                return 2;
            }
        }
        return 0;
    }
}
