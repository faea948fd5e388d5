/*
 * Receives WeChat SDK callbacks in an activity that lives only for a single request or response.
 * onCreate and onNewIntent both give the current intent to IWXAPI.handleIntent, which calls back
 * into onReq or onResp on this activity. Each of those paths ends in finish(): responses show
 * toasts built from the result code and type-specific fields, and a show-message request opens
 * MainActivity first. The lifecycle overrides wrap their super calls in NBS tracing calls.
 * MyHandler turns a JSON result held in a message bundle into MainActivity extras and keeps only a
 * weak link to the activity.
 */
package cn.minonix.iportal.sudy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.minonix.iportal.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Read only by MyHandler, to log JSON parse errors; the other log calls use their own literal
     * tags.
     */
    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Set in onCreate, which the Activity lifecycle always runs before onNewIntent, so onNewIntent
     * can use it without a null check.
     */
    private IWXAPI api;
    /**
     * Built in onCreate and tied to this instance through a WeakReference inside MyHandler.
     */
    private MyHandler handler;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns runs after the intent is
        // handled, so the measured span covers both steps.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Log.e("wxdebug", "WXEntryActivity onCreate: ");
        // The false argument turns off the SDK's signature check for this API object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        handler = new MyHandler(this);

        // A failure in handleIntent is only printed, so creation still reaches the NBS end call
        // instead of crashing.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one the
        // activity was first created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        switch(req.getType()) {
            case 3: // get message from WeChat
                Log.e("goToGetMsg", "goToShowMsg onCreate: ");
                goToGetMsg();
                break;
            case 4: // show message from WeChat
                Log.e("wxdebug", "goToShowMsg onCreate: ");
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        // The activity finishes after every request type, including ones the switch ignores, so it
        // never stays on screen.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Holds a string resource id chosen from errCode; any code not listed falls through to
        // errcode_unknown.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        // The first toast always shows, for example the text of errcode_cancel followed by ",
        // type=" and the response type number.
        Toast.makeText(this, getString(result) + ", type=" + resp.getType(), Toast.LENGTH_SHORT).show();

        // subscribe message
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            // The cast is safe only because the type check above matched. The four type checks are
            // independent, and at most one of them matches a single response.
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId,subscribeMsgResp.templateID,subscribeMsgResp.scene,
                    subscribeMsgResp.action,subscribeMsgResp.reserved);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        // launch mini program
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId,launchMiniProgramResp.extMsg,launchMiniProgramResp.errStr);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // open business view
        if(resp.getType()==ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW){
            WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg,
                    launchMiniProgramResp.errStr,launchMiniProgramResp.businessType);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // open business webview
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) resp;
            // The response's errCode is shown under the label ret and is formatted with %d, like
            // businessType.
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",response.businessType, response.resultInfo, response.errCode);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        // Like onReq, every response ends the activity after its toasts are queued.
        finish();
    }

    /**
     * Finishes at once; onReq then calls finish() a second time after the switch.
     */
    private void goToGetMsg() {
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // Assumes the message's media object is a WXAppExtendObject; any other media type throws
        // ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();
        msg.append("description: ").append(wxMsg.description).append("\n");
        msg.append("extInfo: ").append(obj.extInfo).append("\n");
        msg.append("filePath: ").append(obj.filePath);
        // MainActivity is started with no extras, and this activity then finishes.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference lets a finished
     * activity be collected while messages are still pending.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Only what == 1 is handled. The bundle must hold "result" as a JSON object with
            // openid, access_token, refresh_token and scope; a missing key raises JSONException,
            // which is logged, and no activity is started.
            if (msg.what == 1) {
                //解析数据
                Bundle data = msg.getData();
                try {
                    JSONObject json = new JSONObject(data.getString("result"));
                    String openId = json.getString("openid");
                    String accessToken = json.getString("access_token");
                    String refreshToken = json.getString("refresh_token");
                    String scope = json.getString("scope");
                    // The four JSON values go to MainActivity under the extra keys openId,
                    // accessToken, refreshToken and scope.
                    Intent intent = new Intent(wxEntryActivityWeakReference.get(), MainActivity.class);
                    intent.putExtra("openId", openId);
                    intent.putExtra("accessToken", accessToken);
                    intent.putExtra("refreshToken", refreshToken);
                    intent.putExtra("scope", scope);
                    wxEntryActivityWeakReference.get().startActivity(intent);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets its super call with NBS begin and end calls, so the
        // timing covers only the framework work.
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
        // The state monitor hears of the start before super.onStart, and it hears of the stop
        // before super.onStop.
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
