/*
 * Plain holder for one recharge record; unlike the other records, its amount is a float, so
 * callers can sum it or format it as a number.
 */
package com.minonix.iportal.wifi;

/**
 * 一条充值记录: 编号, 金额(元), 时间
 */
public class RechargeSheet {

    private String id;
    private float money;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
