/*
 * A static help screen that lists the ways to earn points. setRootView inflates the layout.
 * initWidght then sets up a title bar with a back arrow, a white title and the primary colour, and
 * fills the text view with a fixed numbered list.
 */
package com.minonix.iportal.customized;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;

/**
 * 积分获取: 说明获得东豆的途径 (与 IntegralObtainUtil 上报的类型一致)
 */
public class IntegralObtainActivity extends SudyActivity {

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_integral_obtain);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("东豆获取");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        TextView rules = findViewById(R.id.integral_obtain_tv);
        // The rules are fixed text in code, so changing them means editing this line.
        rules.setText("1. 每日登录\n2. 阅读文章\n3. 使用应用\n4. 打开客户端");
    }
}
