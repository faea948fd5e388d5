package com.minonix.iportal.db.msg.content;

import com.j256.ormlite.field.DatabaseField;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;

import java.io.Serializable;

/**
 * 位置消息
 */
public class ChatPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String name;
    @DatabaseField
    private String address;
    /** 经度 */
    @DatabaseField
    private double x;
    /** 纬度 */
    @DatabaseField
    private double y;
    @DatabaseField
    private float scale;
    @DatabaseField
    private int type;
    @DatabaseField
    private ChatThumb thumb;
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
