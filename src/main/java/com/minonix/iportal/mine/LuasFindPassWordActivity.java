/*
 * Hosts a web view that opens one account page chosen by the integer "fromType" intent extra: 1
 * for password change, 2 for email verification, 3 for password recovery. initWidght sets the
 * matching title with the same codes. onCreate loads the matching URL, and for recovery it picks
 * the alternative address when Urls.TargetType equals ConfigConstant.ClientType_hfu. With 0 or any
 * unknown value no title is set and nothing is loaded. The lifecycle overrides wrap the superclass
 * calls in tracing hooks.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class LuasFindPassWordActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private String findPwUrl = "https://ehall.school-one.example/yhzt/usercenter-front-web/open/forgetpsw.html?service=sudyapp";
    private String modifyPwUrl = "https://imp.school-one.example/_ids_mobile/passUpdate";
    private String emailIdentifyUrl = "https://imp.school-one.example/_ids_mobile/emailUpdate";

    /**
     * Recovery page used instead of findPwUrl when the client target type is the hfu type.
     */
    private String hfuFindPwd = "https://my.school-two.example/imp/_web/_apps/ids/api/passwordRecovery/new.rst";

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_luas_find_pass_word);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_black);
        // A missing extra reads as 0, which leaves the default title.
        int fromType=getIntent().getIntExtra("fromType", 0);

        switch (fromType) {
            case 1:
                setTitleName("密码修改");
                break;
            case 2:
                setTitleName("邮箱验证");
                break;
            case 3:
                setTitleName("密码找回");
                break;
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it after the URL is loaded.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The web view is looked up after super.onCreate, so the layout set in setRootView has to
        // be in place by then.
        SeuWebView findpwWebView = (SeuWebView) findViewById(R.id.web_findpw);
        int fromType=getIntent().getIntExtra("fromType", 0);

        switch (fromType) {
            case 1:
                findpwWebView.loadUrl(modifyPwUrl);
                break;
            case 2:
                findpwWebView.loadUrl(emailIdentifyUrl);
                break;
            case 3:
                // Only the recovery code, 3, depends on the client target type; codes 1 and 2
                // always use fixed addresses.
                if(Urls.TargetType == ConfigConstant.ClientType_hfu) {
                    findpwWebView.loadUrl(hfuFindPwd);
                }else {
                    findpwWebView.loadUrl(findPwUrl);
                }
                break;
            case 0:
                break;
            default:
                break;
        }
        NBSAppInstrumentation.activityCreateEndIns();

    }

    /**
     * Passes every key to the superclass unchanged.
     */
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
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
