/*
 * Gets the user's VPN consent on behalf of TelnelioVpnService and then closes. onCreate stores the
 * startFromWhereKey extra and calls requestVpnPermission. That method either shows the system
 * consent screen with request code 15 or, when consent already exists, calls onActivityResult
 * itself with RESULT_OK. onActivityResult records the outcome in the shared Utils.ISAUTHORIZATION
 * flag, then starts the service or posts a cancel event, and always finishes the activity. The
 * other lifecycle overrides only wrap their super calls in NBS instrumentation hooks.
 */
package com.Telnelio.TunnelSdk.service;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.tool.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class TelnelioUtilActivity extends Activity {
    /**
     * Value of the startFromWhereKey extra from the launching intent, passed unchanged to
     * TelnelioVpnService once consent is given; it is null when the launcher set no such extra.
     */
    private String extraData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("EnSDK_VPN", "postEvent: 4");
        // Request code 15 must match the one used in requestVpnPermission; a result with any other
        // code skips both branches and only finishes.
        if (requestCode == 15 && resultCode == RESULT_OK) {
            Log.i("EnSDK_VPN", "postEvent: 4.5");
            // 1 marks consent as granted for any code that reads this shared flag.
            Utils.ISAUTHORIZATION = 1;
            Intent intent = new Intent(this, TelnelioVpnService.class);
            intent.putExtra(TelnelioVpnService.startFromWhereKey, extraData);
            startService(intent);

        } else if (requestCode == 15 && resultCode != RESULT_OK) {
            Log.i("EnSDK_VPN", "postEvent: 5");
            //用户取消
            Utils.ISAUTHORIZATION = -1;
            EventBus.getDefault().post(new ReceiveBean.UserCancleVpn());
        }
        // Finishing in every branch keeps this activity from staying open behind the consent
        // dialog.
        finish();

    }


    private void requestVpnPermission() {
        Intent vpnIntent = VpnService.prepare(TelnelioUtilActivity.this);
        // 0 marks the request as pending until onActivityResult sets it to 1 or -1.
        Utils.ISAUTHORIZATION = 0;
        if (vpnIntent != null) {
            Log.i("EnSDK_VPN", "postEvent: 2.5");
            //请求权限
            startActivityForResult(vpnIntent, 15);
        } else {
            Log.i("EnSDK_VPN", "postEvent: 3");
            // VpnService.prepare returns null when consent is already held, so the result handler
            // is called directly; -1 equals RESULT_OK, which leads to the service start.
            onActivityResult(15, -1, null);
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());//NBSInit
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        extraData = intent.getStringExtra(TelnelioVpnService.startFromWhereKey);
        Log.i("EnSDK_VPN", "postEvent: 2");
        requestVpnPermission();


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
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
