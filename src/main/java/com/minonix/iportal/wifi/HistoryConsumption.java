/*
 * Plain holder for one month's spending; both the month and the amount are kept as unparsed
 * strings.
 */
package com.minonix.iportal.wifi;

/**
 * 一个月的上网消费: 月份, 金额
 */
public class HistoryConsumption {

    private String month;
    private String money;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
