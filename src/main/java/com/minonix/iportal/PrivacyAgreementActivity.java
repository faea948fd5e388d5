/*
 * First-run consent screen: it shows a welcome title with the app name, a permission description
 * and an agreement text in which two bracketed titles become links. Agree stores a persistent flag
 * and then routes to a popup screen, a login screen or the main screen. Disagree only finishes.
 * Every agree route also finishes this activity, so going back from the next screen does not
 * return here. Navigation runs in a fixed order: passToMainOrAdvertActivity saves the flag,
 * passToPopWindow decides whether a popup applies, and passToMainActivity chooses between login
 * and main.
 */
package com.minonix.iportal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.customized.JluzhTermsActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.mine.LuasServiceActivity;
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SudyClickableSpan;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

@NBSInstrumented
public class PrivacyAgreementActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private TextView mContent;

    private TextView mTitleTv;
    private TextView mTintTv;

    private String mPrivacyStr = "《隐私政策》";
    private String mAgreementStr = "《使用协议》";

    /**
     * onCreate calls no setContentView itself, so its findViewById calls depend on this layout
     * having been set by the time they run.
     */
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_privacy_agreement);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // 设置状态栏为浅色
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        mContent = (TextView) findViewById(R.id.content_tv);


        // Both buttons use the activity as their listener; onClick below tells them apart by view
        // id.
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.disagree_btn).setOnClickListener(this);
        mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("欢迎来到 " + getResources().getString(R.string.app_name));


        mTintTv = findViewById(R.id.content2_tv);
        String value = getResources().getString(R.string.string_permission_desc);
        // replaceAll treats "Webplus" as a regex, which has no special characters here, so every
        // literal occurrence is replaced by the app name; '$' or '\' in the app name would be read
        // as replacement syntax.
        value = value.replaceAll("Webplus", getResources().getString(R.string.app_name));
        mTintTv.setText(value);
        changeTextColor();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The superclass handler runs before this screen's own buttons are handled.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.agree_btn) {
            passToMainOrAdvertActivity();
        } else if (id == R.id.disagree_btn) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void passToMainOrAdvertActivity() {
        // The flag is written before any navigation, so it is stored even if the next screen fails
        // to open.
        PreferenceUtil.getInstance(this)
                .savePersistSys(SeuMobileUtil.NEED_PRIVACY_TAG, true);
        passToPopWindow();
    }

    private void passToPopWindow() {
        // An empty string means no popup id is stored, which sends the user straight to
        // passToMainActivity.
        String id = PreferenceUtil.getInstance(this).queryPersistSysString("POPUP_WINDOW_ID");
        if (id.length() > 0) {
            // The count key is built from the id, e.g. id "7" gives "POPUP_WINDOW_COUNT_7"; the
            // popup screen opens only when both id and count are non-empty.
            String key = "POPUP_WINDOW_COUNT_" + id;
            String count = PreferenceUtil.getInstance(this).queryPersistSysString(key);
            if (count.length() > 0) {
                startActivity(new Intent(this, PopWindowActivity.class));
                finish();
            } else {
                passToMainActivity();
            }
        } else {
            passToMainActivity();
        }
    }

    private void passToMainActivity() {
        User loginUser = SeuMobileUtil.getCurrentUser();
        // Login is forced only when the configuration demands it and no current user exists;
        // otherwise the main screen opens even with no user.
        if (Urls.MustLogin == ConfigConstant.MustLogin_Need && loginUser == null) {
            // The client type chooses between the two login screens.
            if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
                startActivity(new Intent(PrivacyAgreementActivity.this, CloudLoginActivity.class));
                PrivacyAgreementActivity.this.finish();
            } else {
                startActivity(new Intent(PrivacyAgreementActivity.this, LoginActivity.class));
                PrivacyAgreementActivity.this.finish();

            }
        } else {
            startActivity(new Intent(PrivacyAgreementActivity.this, MainActivity.class));
            PrivacyAgreementActivity.this.finish();
        }
    }

    /**
     * Turns the two bracketed titles in the agreement text into clickable links to the terms and
     * service screens.
     */
    private void changeTextColor() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.string_privacy_agreement_content));
        SudyClickableSpan ss = new SudyClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                Intent intent = new Intent(PrivacyAgreementActivity.this, JluzhTermsActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        // Example: in "阅读《隐私政策》和《使用协议》" the title starts at 2 and is 6 characters long, so the
        // span covers 2 to 8. If the title is missing, start and end both become 0, giving an
        // empty span with no clickable text.
        int start = builder.toString().indexOf(mPrivacyStr);
        int end = 0;
        if (start == -1) {
            start = 0;
        } else {
            end = start + mPrivacyStr.length();
        }
        // SPAN_EXCLUSIVE_INCLUSIVE would stretch the span over text typed at its end, but the
        // builder is not edited after this.
        builder.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SudyClickableSpan ss2 = new SudyClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                Intent intent = new Intent(PrivacyAgreementActivity.this, LuasServiceActivity.class);
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        // The same search and empty-span fallback as for the privacy title, applied to the
        // agreement title.
        int start2 = builder.toString().indexOf(mAgreementStr);
        int end2 = 0;
        if (start2 == -1) {
            start2 = 0;
        } else {
            end2 = start2 + mAgreementStr.length();
        }
        builder.setSpan(ss2, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mContent.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick, so
        // neither link would respond.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
