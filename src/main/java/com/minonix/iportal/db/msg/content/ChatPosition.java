/*
 * Describes a shared location as a Serializable bean: a name and address, the coordinates, a map
 * scale, an int type, an optional thumbnail and a selection flag. The class does no calculation
 * itself.
 */
package com.minonix.iportal.db.msg.content;

import com.minonix.iportal.db.msg.content.obj.ChatThumb;

import java.io.Serializable;

/**
 * 位置消息
 */
public class ChatPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    /** 经度 */
    private double x;
    /** 纬度 */
    private double y;
    /**
     * A float kept exactly as set; nothing here limits its range.
     */
    private float scale;
    private int type;
    /**
     * Null when the location carries no thumbnail. ChatThumb offers several sources for the image.
     */
    private ChatThumb thumb;
    /**
     * A plain boolean with no effect inside this class; it is serialised along with the other
     * fields.
     */
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ChatThumb getThumb() {
        return thumb;
    }

    public void setThumb(ChatThumb thumb) {
        this.thumb = thumb;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
