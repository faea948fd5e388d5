/*
 * A plain data holder for one redeemable item in the points shop, with a getter and setter per
 * field and no checks.
 */
package com.minonix.iportal.customized;

/**
 * 可兑换的积分商品: 编号, 名称, 图片, 所需积分, 是否可兑换, 排序, 类别
 */
public class IntegralWareInfo {

    private int id;
    private String name;
    private String img;
    private int score;
    /**
     * Kept as an int, not a boolean; nothing here limits its values.
     */
    private int enable;
    /**
     * An ordering key only; nothing in this class sorts by it.
     */
    private int sort;
    private int typeId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
