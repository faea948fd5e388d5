/*
 * Shows service terms in a SeuWebView under a custom action bar. Urls.TargetType picks the
 * variant. For ClientType_zyful the page loads Urls.Zyful_Server_Term_Url with a progress bar
 * attached, the root layout gets a 70 dp top margin, and the title reads 服务协议. Every other target
 * loads one fixed page address and titles the bar 服务条款.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

public class SudaServiceActivity extends SudyActivity {

    private SeuWebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suda_service);

        // Sets up the action bar before the web view, so the title is in place while the page
        // starts loading.
        initActionBar();

        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (SeuWebView) findViewById(R.id.service_webview);
        // initActionBar repeats this TargetType test for the title, so both checks must change
        // together to keep page and title in step.
        if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
            // The progress bar is handed to the web view only in this branch; other targets leave
            // the layout's progress bar unattached.
            webView.setProgressBar(progressBar);
            // New MATCH_PARENT params replace whatever the layout gave the root, and the 70 dp top
            // margin is converted to pixels by UICommonUtil.dp2px before it is applied.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, UICommonUtil.dp2px(this, 70), 0, 0);
            root.setLayoutParams(params);
            webView.loadUrl(Urls.Zyful_Server_Term_Url);
        } else {
            // Non-zyful targets always load this one hard-coded address rather than a value from
            // Urls.
            webView.loadUrl("http://news.portal.example/2018/0302/c40a182242/pagem.htm");
        }
    }

    /**
     * Builds the same custom action bar as the password screens, with backListener on the left
     * area; only the title text depends on the target type.
     */
    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
        if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
            textView.setText("服务协议");
        } else {
            textView.setText("服务条款");
        }

        // Only a value of 0 from SettingManager.getInitBarNum repaints the bar and its side areas
        // suda_bg, swaps in the red_back icon and recolours the title.
        if (SettingManager.getInitBarNum(activity) == 0) {
            RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ImageView leftFun_actionbar_base = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            leftFun_actionbar_base.setImageResource(R.drawable.red_back);
            textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }
}
