/*
 * Keeps retrying a Wi-Fi login while the device is on the configured network (see
 * WifiService.isConnectNju) and automatic login is on, and reports progress as broadcasts.
 * startMonitor builds a LoopTask whose runs are posted to an Android Handler. Each run checks the
 * network and the preference, gets a signature, and queries the state endpoint; when that answers
 * with code 2 it calls the login endpoint. Each response path in doLogin and login either stops
 * the task or calls doNext to post the next run. Status changes and results all go through
 * loginResult, which turns them into intents sent with context.sendBroadcast.
 */
package com.minonix.iportal.service.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class AutoWifi {
    /**
     * Result code used only for status-change reports from setStatus; 0 and 1 are used here for
     * success and error results, so the three never collide.
     */
    public static final int ON_STATUS_CHANGE = 2;
    /**
     * Five minutes (300000 ms), the wait after runs 20 through 29; see doNext.
     */
    private static final long RETRY_TIME = 1000 * 60 * 5;


    private static AutoWifi instance;
    private Context context;

    public AutoWifi(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the shared instance on the first call and keeps the context given then;
     * contexts passed on later calls are ignored.
     */
    public static AutoWifi getInstance(Context context) {
        if (instance == null) {
            instance = new AutoWifi(context);
        }
        return instance;
    }

    /**
     * Single sink for every report in this class: code ON_STATUS_CHANGE becomes
     * STATUS_CHANGE_STATUS, 0 becomes STATUS_CHANGE_SUCCESS, and anything else
     * STATUS_CHANGE_ERROR. When value holds a LoopTask, its status and next-try time go in as a
     * WifiStatus extra. A non-null msg goes in as the msg extra.
     */
    private SignuatureUtil.Result<SignuatureUtil.CommonResult> loginResult = new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {

        @Override
        public void onResult(SignuatureUtil.CommonResult result) {
            Intent intent = new Intent("");
            // Within this class only setStatus stores a task in value; when value is null, no
            // WifiStatus extra is added.
            LoopTask task = (LoopTask)result.value;
            if(task != null){
                WifiStatus status = new WifiStatus();
                status.status  = task.getStatus();
                status.nextTryTime = task.getNextTryTime();
                intent.putExtra(WifiStatus.class.getName(),status);
            }
            if(result.msg != null){
               intent.putExtra("msg",result.msg);
            }
            if(result.code == ON_STATUS_CHANGE){
                intent.setAction(WifiService.STATUS_CHANGE_STATUS);
            }else if(result.code == 0){
                intent.setAction(WifiService.STATUS_CHANGE_SUCCESS);
            }else{
                intent.setAction(WifiService.STATUS_CHANGE_ERROR);
            }
            context.sendBroadcast(intent);
        }
    };

    /**
     * Current task. startMonitor replaces it; stopMonitor only cancels it, so getStatus then
     * reports CANCLE.
     */
    private LoopTask task;
    public LoopTask getLoopTask(){
        return task;
    }

    /**
     * NOT_START only until the first startMonitor builds a task.
     */
    public int getStatus(){
        if(task == null){
            return WifiService.NOT_START;
        }else{
            return task.getStatus();
        }
    }

    /**
     * Does nothing without a current user. Otherwise it cancels any previous task first, so that
     * task's pending run and any late doNext become no-ops, then posts a new task to run at once.
     */
    public void startMonitor() {

        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        stopMonitor();//关闭上一个task
        task = new LoopTask() {
            @Override
            protected void doTask(LoopTask task) {
                // Leaving the configured Wi-Fi or turning off automatic login ends the loop
                // instead of retrying; stop also broadcasts the CANCLE status.
                if (!WifiService.isConnectNju(context)) {
                    task.stop();
                    return;
                }
                if (!isAuto()) {
                    task.stop();
                    return;
                }
                doLogin(task);
            }
        };
        // A delay of 0 still goes through the Handler, so the first run happens on its looper
        // after this call returns.
        task.start(0);
    }

    /**
     * Marks the task cancelled; queued runs are not removed but return early when they fire.
     */
    public void stopMonitor() {
        if (task != null) {
            task.stop();
        }
    }

    private boolean isAuto() {
        return Boolean.valueOf(PreferenceUtil.getInstance(context).queryPersistUserBoolean("wifi_self_login"));
    }


    /**
     * One attempt: get a signature, query Urls.Wifi_State with it as the query string, and branch
     * on reply_code. Code 0 counts as success and ends the loop. Code 2 hands over to login with
     * the same signature. Any other code reports an error and waits for the next run.
     */
    private void doLogin(
            final LoopTask task
    ) {
        Log.e("autoLogin","try to auth to nju wifi");
        SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {
            @Override
            public void onResult(SignuatureUtil.CommonResult result) {
                if (result.code == 0) {
                    RequestParams params = new RequestParams();
                    String url = String.format("%s?%s", Urls.Wifi_State, result.value.toString() );
                    Log.e("wifi_signature", url);

                    SeuHttpClient.getClient().get(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            JSONObject rspJson = parseJson(responseBody);
                            Log.e("wifi_signature", rspJson instanceof JSONObject?(NBSJSONObjectInstrumentation.toString(rspJson)):String.valueOf(rspJson));
                            try {
                                // Stays -1 when the body is not JSON, which leads to the error
                                // branch below.
                                int reply_code = -1;
                                if (rspJson != null) {
                                    reply_code = rspJson.getInt("reply_code");
                                }
                                if (reply_code == 0) {
                                    // The report comes before stop, because stop sets cancle and
                                    // the isCancle check would then drop this success broadcast.
                                    if (loginResult != null && !task.isCancle()) {
                                        loginResult.onResult(new SignuatureUtil.CommonResult(0, ""));
                                    }
                                    task.stop();
                                    return;
                                } else if (reply_code == 2) {
                                    // login schedules its own next run, so this returns without
                                    // doNext.
                                    login(result.value.toString(), task);
                                    return;
                                } else {
                                    if (loginResult != null && !task.isCancle()) {
                                        loginResult.onResult(new SignuatureUtil.CommonResult(1, rspJson.getString("reply_msg")));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception here, such as reading reply_msg from a null parse,
                                // is only logged and falls through to doNext, so the loop keeps
                                // its schedule.
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            task.doNext();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                            // A transport failure reports error code 1 with the HTTP status and
                            // retries on the normal schedule.
                            if (loginResult != null && !task.isCancle()) {
                                loginResult.onResult(new SignuatureUtil.CommonResult(1, "网络请求失败,状态码" + statusCode));
                            }
                            task.doNext();


                        }
                    });
                } else {
                    SeuLogUtil.error("check-signature","check signature error" + result.msg);
                }

            }
        });
    }

    /**
     * Calls Urls.Wifi_Login with the signature query string. reply_code 1 or 6 is success and ends
     * the loop. reply_code 3 stops the task before the report, so isCancle is already true: no
     * error broadcast is sent and the doNext that follows does nothing. Other codes report
     * reply_msg as an error and retry.
     */
    protected void login(String value, final LoopTask task) {
        RequestParams params = new RequestParams();
        String url = String.format("%s?%s", Urls.Wifi_Login, value);
        SeuHttpClient.getClient().get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject rspJson = parseJson(responseBody);
                Log.e("wifi_signature", rspJson instanceof JSONObject?(NBSJSONObjectInstrumentation.toString(rspJson)):String.valueOf(rspJson));
                try {
                    // A null parse makes getInt throw; the catch below logs it, and doNext still
                    // retries.
                    int reply_code = rspJson.getInt("reply_code");
                    if (reply_code == 1 || reply_code == 6) {
                        if (loginResult != null && !task.isCancle()) {
                            loginResult.onResult(new SignuatureUtil.CommonResult(0, ""));
                        }
                        task.stop();
                        return;
                    }
                    else{
                        if(reply_code == 3){
                            task.stop();
                        }
                        if (loginResult != null && !task.isCancle()) {
                            loginResult.onResult(new SignuatureUtil.CommonResult(1, rspJson.getString("reply_msg")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                task.doNext();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loginResult != null && !task.isCancle()) {
                    loginResult.onResult(new SignuatureUtil.CommonResult(1, "网络请求失败,状态码" + statusCode));
                }
                task.doNext();
            }
        });
    }



    /**
     * Decodes the body as UTF-8 JSON. On any failure, including a null body or invalid JSON, it
     * logs the error and returns null.
     */
    private JSONObject parseJson(byte[] responseBody) {
        try {
            return new JSONObject(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }


    /**
     * One retry loop. As an inner class, it reports through the outer loginResult. The Handler is
     * created with the task and bound to the constructing thread's looper, so start and doNext
     * post every run there. Once cancle is set it is never cleared, so running again needs a new
     * task.
     */
    abstract class LoopTask {
        private boolean cancle;
        private Handler handler = new Handler();
        private Runnable runnable;
        private int runCount;
        private int status;
        private long nextTry;
        public void start(long after) {
            // doNext reposts this same runnable, so each run passes the cancle check and counts
            // toward runCount.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(cancle){
                        return;
                    }
                    // Counted before doTask, so doNext sees 1 after the first run.
                    ++runCount;
                    setStatus(WifiService.RUNNING);

                    LoopTask.this.doTask(LoopTask.this);
                }
            };
            handler.postDelayed(runnable, after);
        }

        /**
         * Has no guard, so a second stop sets CANCLE and broadcasts again.
         */
        void stop() {
            this.cancle = true;
            setStatus(WifiService.CANCLE);
        }

        /**
         * Each status change is broadcast as an ON_STATUS_CHANGE result carrying this task.
         */
        private void setStatus(int status){
            this.status = status;
            if(loginResult != null){
                SignuatureUtil.CommonResult result = new SignuatureUtil.CommonResult(ON_STATUS_CHANGE,"");
                result.value = this;
                loginResult.onResult(result);
            }
        }
        public boolean isCancle(){
            return cancle;
        }

        public long getNextTryTime() {
            return nextTry;
        }

        public int getStatus() {
            return status;
        }

        protected abstract void doTask(LoopTask task);


        /**
         * Trace: after runs 1 to 19 (runCount 1 to 19) the wait is 30 s. After runs 20 to 29 it is
         * RETRY_TIME. At runCount 30 the task stops, so at most 30 runs happen.
         */
        public void doNext() {
            //前20次每30秒尝试一次,之后以5分钟间隔尝试
            if(runCount < 20){
                doNext(1000 * 30);
            }else if(runCount < 30){
                doNext(RETRY_TIME);
            }else{
                stop();//最多尝试30次
            }

        }

        public void doNext(long after) {
            if(!cancle) {
                setStatus(WifiService.WAITING);
                // Absolute wall-clock time in ms of the next run, e.g. now plus 30000 for a 30 s
                // wait; listeners get it through WifiStatus.
                nextTry = System.currentTimeMillis() + after;
                handler.postDelayed(runnable, after);
            }
        }

        public int getRunCount() {
            return runCount;
        }
    }


}
