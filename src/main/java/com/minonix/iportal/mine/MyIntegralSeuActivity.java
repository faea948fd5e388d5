/*
 * Shows the points page from a local layout with a back-enabled title and records one analytics
 * event when created.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分页面，本地加载
 */

public class MyIntegralSeuActivity extends SudyActivity{
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_integral_layout);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("我的积分");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "MyIntegralSeuActivity");
        map.put("eventId", "integralSeu");
        map.put("value", "我的积分");
        MobclickAgent.onEventObject(MyIntegralSeuActivity.this, "integralSeu", map);
    }

    /**
     * Closes the screen directly on back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
