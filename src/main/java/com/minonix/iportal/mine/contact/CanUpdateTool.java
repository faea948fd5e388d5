/*
 * Holds two edit permissions for a contact entry: whether its content may change and whether its
 * sharing may change. It also holds the tip shown when content edits are refused. All fields are
 * plain getters and setters, defaulting to false and null.
 */
package com.minonix.iportal.mine.contact;

public class CanUpdateTool {
    private boolean canUpdateContent;
    private boolean canUpdateShare;
    private String cannotUpdateContentTip;

    public boolean isCanUpdateContent() {
        return canUpdateContent;
    }

    public void setCanUpdateContent(boolean canUpdateContent) {
        this.canUpdateContent = canUpdateContent;
    }

    public boolean isCanUpdateShare() {
        return canUpdateShare;
    }

    public void setCanUpdateShare(boolean canUpdateShare) {
        this.canUpdateShare = canUpdateShare;
    }

    public String getCannotUpdateContentTip() {
        return cannotUpdateContentTip;
    }

    public void setCannotUpdateContentTip(String cannotUpdateContentTip) {
        this.cannotUpdateContentTip = cannotUpdateContentTip;
    }
}
