/*
 * Maps one folder of a site to the t_m_folder table with ORMLite. Folders form a tree stored flat:
 * each row names its parent through parentFolderId and its site through siteId. hasChild is a
 * stored flag, not derived from other rows. The four can* booleans are stored values only, and
 * nothing here checks them, so any code that edits, drafts, publishes or deletes must read them
 * itself.
 */
package com.minonix.iportal.db.news;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 信息发布中站点下的文件夹
 */
@DatabaseTable(tableName = "t_m_folder")
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key supplied by the caller, since it is not marked as generated; reusing an id
     * addresses the existing row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private long parentFolderId;
    @DatabaseField
    private long siteId;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean hasChild;
    @DatabaseField
    private boolean canEdit;
    @DatabaseField
    private boolean canDraft;
    @DatabaseField
    private boolean canPublish;
    @DatabaseField
    private boolean canDelete;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanDraft() {
        return canDraft;
    }

    public void setCanDraft(boolean canDraft) {
        this.canDraft = canDraft;
    }

    public boolean isCanPublish() {
        return canPublish;
    }

    public void setCanPublish(boolean canPublish) {
        this.canPublish = canPublish;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }
}
