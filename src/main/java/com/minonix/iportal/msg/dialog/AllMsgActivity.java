/*
 * Shows all portal messages in a web view beneath a custom action bar. onCreate sets the layout,
 * builds the action bar, then loads a fixed message page into the web view. The action bar uses a
 * custom layout with left, title and right areas. The back area is registered for skin handling,
 * and when the stored initial bar setting is zero the bar is recolored with the default theme
 * colors.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.view.SeuWebView;

public class AllMsgActivity extends SudyActivity{
    
    private SeuWebView seuWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookup below, since findViewById searches the content
        // view.
        setContentView(R.layout.activity_all_msg);
        
        initActionBar();
        
        seuWebView = (SeuWebView) findViewById(R.id.all_msg);
        seuWebView.loadUrl("http://msg.example/_web/portal_msg/app/message.html");
    }

    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        // With home, logo and title all turned off, only the custom view set above is shown in the
        // bar.
        actionBar.setDisplayShowTitleEnabled(false);
        
        View view = actionBar.getCustomView();
        LinearLayout backLlt = (LinearLayout) view
                .findViewById(R.id.left_actionbar_base);
        backLlt.setOnClickListener(backListener);
        // Registers the back area with the "background" attribute and the app_bg drawable for the
        // inherited skin handling.
        dynamicAddSkinEnableView(backLlt, "background", R.drawable.app_bg);
        TextView title = (TextView) view
                .findViewById(R.id.title_actionbar_base);
        title.setText("全部消息");
        
        
        // Initial bar style: recolor the action bar with the default theme colors
        if (SettingManager.getInitBarNum(activity) == 0L) {
            RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);           
            // The root, back and right areas all get the same color, so the bar reads as one solid
            // band, with a red back icon and a contrasting title color.
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));           
            backLlt.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ImageView left = (ImageView)findViewById(R.id.leftFun_actionbar_base);
            left.setImageResource(R.drawable.red_back);
            title.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            LinearLayout rignLlt = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rignLlt.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            
        }
    }

}
