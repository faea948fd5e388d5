/*
 * Shows a server-configured pop-up page before the main screen and records how often it has been
 * shown. onCreate reads the popup id, then that id's URL, mode, countdown, remaining shows and
 * title from persisted preferences, and updates two counters for the id. initTitle then chooses
 * between a self-posting one-second countdown and a tap-to-close label, and both paths end in
 * InitUtil.passToMainActivity. While the activity is resumed it is registered on the event bus, so
 * a "webviewfinish" message can remove the cover image from over the web view.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

public class PopWindowActivity extends SudyActivity {

    private SeuWebView webView;
    private ImageView webViewFirst;
    private TextView passView;
    private LinearLayout leftLayout;
    private TextView titleView;
    private ImageView imageTitle;

    private String id;
    private String url;
    private String type;
    private String time;
    private String count;
    private String title;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_window);


        // Every other key is suffixed with this id, so each popup keeps its own settings and
        // counters.
        id = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_ID");
        url = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_URL_" + id);
        type = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_TYPE_" + id);
        time = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_TIME_" + id);
        count = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_COUNT_" + id);
        title = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_TITLE_" + id);

        // preference save once count
        int countInt = Integer.parseInt(count);
        if (countInt != 0) {
            countInt--;
            if (countInt == 0) {
                PreferenceUtil.getInstance(this).savePersistSys("POPUP_WINDOW_COUNT_" + id, "");
            } else {
                PreferenceUtil.getInstance(this).savePersistSys("POPUP_WINDOW_COUNT_" + id, countInt + "");
            }
        }

        // preference save already count
        String alreadyCount = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_ALREADY_COUNT_" + id);
        // A popup that has never been shown has no stored value, and the empty string is treated
        // as 0 before it is incremented.
        if (alreadyCount.length() == 0) {
            alreadyCount = "0";
        }
        int alreadyCountInt = Integer.parseInt(alreadyCount);
        alreadyCountInt++;
        PreferenceUtil.getInstance(this).savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + id, alreadyCountInt + "");


        webView = (SeuWebView) findViewById(R.id.pop_window_webview);
        webViewFirst = (ImageView) findViewById(R.id.webViewFirst);
        // The cover image stays visible only for the fvti client type, where the bus event below
        // later removes it.
        if (Urls.TargetType != ConfigConstant.ClientType_fvti){
            webViewFirst.setVisibility(View.GONE);
        }
        webView.loadUrl(url);


        passView = (TextView) findViewById(R.id.pop_window_left_text);
        leftLayout = (LinearLayout) findViewById(R.id.pop_window_left_layout);
        titleView = (TextView) findViewById(R.id.pop_window_title);
        titleView.setText(title);

        imageTitle =  (ImageView) findViewById(R.id.pop_window_image_title);

        // Inner46 and fvti show the school icon in place of the text title.
        if(Urls.TargetType == ConfigConstant.ClientType_Inner46  || Urls.TargetType == ConfigConstant.ClientType_fvti){
            titleView.setVisibility(View.GONE);
            imageTitle.setVisibility(View.VISIBLE);
            imageTitle.setImageDrawable(getResources().getDrawable(R.drawable.school_icon));
        }

        initTitle();
    }

    private void initTitle() {
        // In "auto" mode the left label shows the remaining seconds and no click listener is set.
        // In any other mode the label reads "关闭" and tapping it opens the main screen.
        if (type.equals("auto")) {
            passView.setText(time);
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            passView.setText("关闭");
            leftLayout.setOnClickListener(rightListener);
        }

    }

    /**
     * Each tick posts itself again on the shared main-thread Handler until the count reaches 0. The
     * countdown is cancelled when the activity is destroyed.
     */
    Runnable countdownRunnable = new Runnable() {
        // With time "5", the label shows 4, 3, 2 and 1 on successive ticks. The fifth tick reaches
        // 0 and opens the main screen, about five seconds after start.
        @Override
        public void run() {
            int timeInt = Integer.parseInt(time);
            timeInt--;
            if (timeInt > 0) {
                time = timeInt + "";
                passView.setText(time);
                handler.postDelayed(this, 1000);
            } else {
                // go to main activity
                InitUtil initUtil = new InitUtil(PopWindowActivity.this);
                initUtil.passToMainActivity();
            }
        }
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // go to main activity
            InitUtil initUtil = new InitUtil(PopWindowActivity.this);
            initUtil.passToMainActivity();
        }
    };

    @Subscribe
    public void onReciveChat(String msg) {
        // Only the "webviewfinish" message, compared ignoring case, runs the slide-out. The view
        // is set to GONE as soon as the one-second animation starts.
        if(msg.equalsIgnoreCase(String.valueOf("webviewfinish"))){

            TranslateAnimation ta = new TranslateAnimation(1.0f, 0.0f, 0.0f, 0.0f);
            ta.setDuration(1000);
            webViewFirst.startAnimation(ta);
            webViewFirst.setVisibility(View.GONE);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means bus messages are delivered
        // only while this screen is in the foreground.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a pending tick could still run after the activity is gone and open the
        // main screen a second time.
        handler.removeCallbacks(countdownRunnable);
    }

}
