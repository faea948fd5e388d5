/*
 * Shows a local HTML page from the app's assets in a SeuWebView, under a custom action bar titled
 * "功能介绍". The progress bar is hidden and is never attached to the web view. The back area of the
 * bar finishes the activity directly, without stepping back through the web view's history.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.view.SeuWebView;

public class AppIntroActivity extends SudyActivity {

    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_app);
        initActionBar();
        progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        progressbar.setVisibility(View.GONE);
        SeuWebView webView = (SeuWebView) findViewById(R.id.app_html_webview);
        webView.loadUrl("file:///android_asset/www/versionInfo/14.html");
    }

    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        // Same bar set-up as the skin screen: the actionbar_common_two custom view with the home,
        // logo and title parts turned off.
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("功能介绍");
        // When getInitBarNum is 0, the bar is recoloured to suda_bg with a red back arrow and an
        // actionbar_bg_normal title colour.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ((ImageView) findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * The bar's back area only closes this screen. Pages opened from links inside the web view are
     * not revisited.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
