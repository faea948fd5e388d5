/*
 * A plain data holder for one points record, with a getter and setter per field. Nothing is
 * validated, and fields start as null or 0.
 */
package com.minonix.iportal.customized;

/**
 * 一条积分明细: 时间, 登录名, 名称, 收支类型, 积分
 */
public class IntegralDetailInfo {

    /**
     * The time is kept as the text it arrived in; nothing here parses it.
     */
    private String createTime;
    private String loginName;
    private String name;
    private String type;
    private int score;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
