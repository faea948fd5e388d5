/*
 * Renders one file message inside a dialog: icon, file name, size, a download or send status and
 * an optional progress bar. setChatData drives all of it. It stores the Chat, loads the icon,
 * builds a key that FileState uses for the saved name and the download flag, picks the status text
 * by message direction, and reads progress for the chat id from SettingManager.FILE_PROCESS. Every
 * shown field is set on each call, so calling setChatData again redraws the whole view.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.FileState;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SettingManager;

import java.io.File;

public class ItemDialogFileLayout extends LinearLayout {

    private ImageView fileIconView;
    private TextView fileTitleView;
    private TextView fileSizeView;
    private TextView fileDownloadState;
    private ProgressBar fileDownloadProcess;

    /**
     * Starts as an empty Chat, so getChatData returns that until setChatData runs.
     */
    private Chat chatData = new Chat();


    public ItemDialogFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_model_file, this, true);
        fileIconView = view.findViewById(R.id.msg_dialog_detail_file_icon);
        fileTitleView = view.findViewById(R.id.msg_dialog_detail_file_title);
        fileSizeView = view.findViewById(R.id.msg_dialog_detail_file_size);
        fileDownloadState = view.findViewById(R.id.msg_dialog_detail_file_download);
        fileDownloadProcess = view.findViewById(R.id.msg_dialog_detail_file_download_process);
    }

    public Chat getChatData() {
        return chatData;
    }

    public void setChatData(Chat chatData) {
        this.chatData = chatData;
        showImage();

        String fileKey;
        // Key for the stored name and download state. When an IM file id is present, it is that id
        // plus the IM resource id. Otherwise it is the chat id plus the document file's resource
        // id, or nothing after the "_" when the document has no file.
        if (chatData.getImFileId().length() > 0) {
            // For example, IM file id f1 with resource id r2 gives the key f1_r2.
            fileKey = chatData.getImFileId() + "_" + chatData.getImFileResId();
        } else {
            fileKey = chatData.getId() + "_" + (chatData.getChatDocument().getFile() != null ? chatData.getChatDocument().getFile().getResId() : "");
        }

        String fileName = FileState.loadFileName(getContext(), fileKey);
        // A missing or empty stored name falls back to the document's own name.
        if (fileName == null || fileName.length() <= 0) {
            fileName = chatData.getChatDocument().getName();
        }
        fileTitleView.setText(fileName);
        // Stays 0 when the document has no file, so the size text shows the zero value.
        long fileSize = 0;
        if (chatData.getChatDocument().getFile() != null) {
            fileSize = chatData.getChatDocument().getFile().getSize();
        }
        fileSizeView.setText(FileUtil.changeBtoKb(fileSize));
        // 0: incoming message
        if (chatData.getInOut() == Chat.IN) {
            // A document with no file has no format, so its path falls in the "other" folder.
            String filePath = FileUtil.getFilePathByFormat(getContext(), chatData.getChatDocument().getFile() != null ? chatData.getChatDocument().getFile().getFormat() : null) + fileName;
            File file = new File(filePath);
            // Shown as downloaded only when the saved flag is set and the file still exists at the
            // expected path, so a file deleted from disk shows as not downloaded.
            if (FileState.downLoadState(getContext(), fileKey) && file.exists()) {
                fileDownloadState.setText("已下载");
            } else {
                fileDownloadState.setText("未下载");
            }
        } else {
            // Outgoing messages show as sent only for UPLOAD_SUCCESS; every other upload state
            // reads as not sent.
            if (chatData.getUploadState() == Chat.UPLOAD_SUCCESS) {
                fileDownloadState.setText("已发送");
            } else {
                fileDownloadState.setText("未发送");
            }
        }
        // Progress is looked up by chat id; when there is no entry, the bar is hidden.
        if (SettingManager.FILE_PROCESS.containsKey(chatData.getId())) {
            fileDownloadProcess.setVisibility(VISIBLE);
            fileDownloadProcess.setProgress(SettingManager.FILE_PROCESS.get(chatData.getId()));
        } else {
            fileDownloadProcess.setVisibility(GONE);
        }
        // Tags the bar with the id of the chat it currently shows.
        fileDownloadProcess.setTag(chatData.getId());
    }

    private void showImage() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.app_icon_bg)
                .error(R.drawable.app_icon_bg);
        // The document loads its own icon into fileIconView, with app_icon_bg as both placeholder
        // and error image.
        chatData.getChatDocument().showImage(fileIconView, getContext(), options, chatData.getId());
    }
}
