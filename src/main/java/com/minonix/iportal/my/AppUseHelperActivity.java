/*
 * Loads the page at Urls.APP_HELP_URL in a SeuWebView that is bound to a progress bar, under a
 * custom action bar titled "使用帮助". Both the bar's back area and the hardware back key go back
 * through the web view's history first, and finish the activity only when there is no page to
 * return to. The right side of the bar finishes the activity at once. Its icon and label depend on
 * Urls.IndexCardType.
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
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

public class AppUseHelperActivity extends SudyActivity {

    String appHelperUrl;

    ProgressBar progressbar;
    private SeuWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_helper);
        initActionBar();
        webView = (SeuWebView) findViewById(R.id.app_helper_webview);
        progressbar = (ProgressBar) findViewById(R.id.app_helper_progressbar);
        // The progress bar is reset to 0 before it is handed to the web view, so each visit starts
        // from an empty bar.
        progressbar.setProgress(0);
        webView.setProgressBar(progressbar);
        webView.loadUrl(Urls.APP_HELP_URL);
    }

    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        // This screen uses actionbar_common_one, which has a right-hand area holding an icon view
        // and a text label.
        actionBar.setCustomView(R.layout.actionbar_common_one);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        RelativeLayout action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
        dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("使用帮助");
        GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
        TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);

        // With IndexCardType_NotNeed, the right side shows the app_bg drawable and the label "关闭".
        // Otherwise the icon is hidden and the label keeps whatever text the layout gives it.
        if (Urls.IndexCardType == ConfigConstant.IndexCardType_NotNeed) {
            gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
            rightTtext.setText("关闭");
        } else {
            gifMovieView.setVisibility(View.GONE);
        }

        LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
        // The right area finishes the activity without going back through web history.
        rightActionBar.setOnClickListener(rightListener);
        dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);

        // When getInitBarNum is 0, every part of the bar is recoloured to suda_bg with a red back
        // arrow and actionbar_bg_normal text. The icon is set to a suda_bg colour drawable even if
        // it was hidden above.
        if (SettingManager.getInitBarNum(activity) == 0) {
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));

            ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
            gifMovieView.setImageDrawable(getResources().getDrawable(R.color.suda_bg));
            action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    /**
     * Goes back one page while the web view has history, and finishes only once it has none.
     * onBackPressed repeats this so that both back controls behave the same.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * super.onBackPressed is not called, so the activity closes only through the explicit finish()
     * once the web history is used up.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
