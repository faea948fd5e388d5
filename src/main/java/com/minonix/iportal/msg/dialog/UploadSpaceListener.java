/*
 * Callback for SeuMobileUtil's space-limit check before an upload. When the check passes,
 * checkDone hands the chat and file captured at construction to the activity's uploadToServer;
 * checkFail does nothing.
 */
package com.minonix.iportal.msg.dialog;

import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.util.SeuMobileUtil;

import java.io.File;

class UploadSpaceListener implements SeuMobileUtil.CheckLimitSpaceListener {
    final DialogPersonActivity activity;
    final Chat chat;
    final File newFile;

    UploadSpaceListener(DialogPersonActivity activity, Chat chat, File newFile) {
        this.activity = activity;
        this.chat = chat;
        this.newFile = newFile;
    }

    @Override
    public void checkDone() {
        this.activity.uploadToServer(this.chat, this.newFile);
    }

    @Override
    public void checkFail() {
    }
}
