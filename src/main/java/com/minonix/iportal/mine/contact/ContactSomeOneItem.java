/*
 * Serializable holder for one contact entry of a profile. It carries the entry's content and type,
 * its permission flags and its list of share scopes. As with AttributesItem, equality and hash
 * code use only id, so a list or set treats an edited copy with the same id as the same entry. A
 * null id equals only another null id. Serializing an entry also serializes the permission list,
 * whose AttributesItem elements are serializable too.
 */
package com.minonix.iportal.mine.contact;

import java.io.Serializable;
import java.util.List;

/**
 * 个人资料中的一条联系信息 (电话, 邮箱, 即时通讯...): 内容, 类别, 分享范围与可否修改
 */
public class ContactSomeOneItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized entries readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String content;
    private String type;
    private boolean extra;
    private boolean canEdit;
    /**
     * canUpdateContent and canUpdateShare are separate flags, so the content and the sharing can
     * be locked independently of each other.
     */
    private boolean canUpdateContent;
    private boolean canUpdateShare;
    private String cannotUpdateContentTip;
    private boolean dataChangeFlag;
    private List<AttributesItem> permission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExtra() {
        return extra;
    }

    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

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

    public void setDataChangeFlag(boolean dataChangeFlag) {
        this.dataChangeFlag = dataChangeFlag;
    }

    public List<AttributesItem> getPermission() {
        return permission;
    }

    public void setPermission(List<AttributesItem> permission) {
        this.permission = permission;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactSomeOneItem)) {
            return false;
        }
        // Only id is compared; content, flags and permissions are ignored.
        String otherId = ((ContactSomeOneItem) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
