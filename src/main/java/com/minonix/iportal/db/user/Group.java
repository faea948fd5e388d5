/*
 * Maps one friend group to the t_m_group table with ORMLite, owned by ownerId. The stored columns
 * are the id, name, owner, sort and the isSystem and blackList flags. friendCount, selected and
 * friendItems have no @DatabaseField and exist only in memory. A group loaded from the table
 * therefore has a count of 0, is unselected and has an empty friend list until a caller fills
 * them.
 */
package com.minonix.iportal.db.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友分组
 */
@DatabaseTable(tableName = "t_m_group")
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    /** -1 我的好友, -10 黑名单 */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private long ownerId;
    @DatabaseField
    private int sort;
    /** 系统分组 */
    @DatabaseField
    private boolean isSystem;
    /**
     * Stored independently of the id; nothing here sets it from the -10 value, so whoever writes
     * the row keeps the two in step.
     */
    @DatabaseField
    private boolean blackList;
    private long friendCount;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public boolean isBlackList() {
        return blackList;
    }

    public void setBlackList(boolean blackList) {
        this.blackList = blackList;
    }

    public long getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(long friendCount) {
        this.friendCount = friendCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The group's friends, filled by the list screens. */
    public List<Friend> friendItems = new ArrayList<Friend>();

    /**
     * Replaces the list reference rather than copying, so later changes to the caller's list show
     * through friendItems.
     */
    public void setFriendItems(List<Friend> friendItems) {
        this.friendItems = friendItems;
    }
}
