/*
 * Drives a tunnel client against a controller over HTTPS: Init picks a controller host from a list
 * and stores its base URL, getKey and getLoginKey fetch a session key and log in with a password
 * encrypted by Aes.encrypt, and getLogin then pulls rules through getTunnel2 and getTunnel, which
 * set SPA data, routes and rule lists before startTunnel connects a TunnelAuthenticator socket.
 * Every request goes through Resquest asynchronously, and each callback turns the HTTP outcome
 * into a result bean for the caller's ResultCallback. State is shared through the GlobalVars,
 * TunnelVars and Utils singletons, the "jzz" SharedPreferences file and this singleton's fields.
 * Init and Reopen block their calling thread on sleeps and latch waits.
 */
package com.Telnelio.TunnelSdk.utils.tool.Control.control_Two;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.Telnelio.TunnelSdk.R;
import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.prenser.EnSDK_TWO;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelAuthenticator;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.CheckGwBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ControllerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Controller_mqtt;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayServerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeParam;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginInformationBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.LoginResultDevice;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTIDBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTSOCKETBEAN;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ResultTunBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBeanTwo;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Tunnel_ConnectBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VersionControlBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.Param.param_Two.LOGINParam;
import com.Telnelio.TunnelSdk.utils.Param.param_Two.LoginOutParam;
import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.Telnelio.TunnelSdk.utils.encryption.Aes;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.ToastUtils;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

public class Control_Two {
    /**
     * Created eagerly at class load, so every instance field below is process-wide state shared by
     * all callers of getInstance().
     */
    private static Control_Two instance = new Control_Two();
    private static Context ctx = null;
    private Socket socket;
    /**
     * Rule lists for the gateway being processed: getTunnel and getTunnelSelectVersion overwrite
     * inIpList and inDomainFilter per gateway, and Reopen leaves in inIpList_reopen the IP list of
     * the last gateway in the reply.
     */
    List<String> inIpList ,inDomainFilter, inIpList_reopen;
    /**
     * Number of failed key requests in the current Init pass; Init resets it to 0 and compares it
     * with the host count to decide whether to start the whole pass again.
     */
    int count_flag=0;
    ArrayList<String> list_ip=new ArrayList<>();
    ArrayList<String> list_code=new ArrayList<>();
    /**
     * Index of the gateway getTunnel is processing, written on every step of its loop.
     */
    int count;
    GlobalVars globalVars = GlobalVars.getInstance();
    /**
     * key_flag becomes true when a multi-host Init gets a 200 key reply and is what Init returns;
     * flag_reopen is what Reopen returns. Both are written from network callbacks and read by the
     * thread that waits on a latch.
     */
    boolean Tunnel_Select,key_flag=false,flag_reopen;
    private Utils enSDKUtils =Utils.getInstance();
    /**
     * One event object reused by getLoginOut: its content is overwritten and the same instance is
     * posted on each logout.
     */
    ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();


    public static Control_Two getInstance() {
        return instance;
    }

    /**
     * Forces a controller switch: marks a relogin, requests logout, waits, then runs Init with
     * index 1 over the stored host list. The logout is asynchronous and not awaited, so the
     * two-second sleep is the only spacing between it and Init, and the calling thread is blocked
     * for that time.
     */
    private void qiehuan(Context context) {
        // Set before Init so that Init, after its key wait, sees RELOGIN and logs in again with
        // the stored LOGINBean; that login's callback clears the flag.
        GlobalVars.getInstance().setRELOGIN(true);
        EnSDK_TWO.getInstance().EnSDK_LOGINOUT(context, new ResultCallback<LoginOutBean>() {
            @Override
            public void cack(LoginOutBean loginOutBean) {
                Log.i("loginOutBean", "cack: "+ loginOutBean.getCode());
            }
        });
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<INITBean> initBeans = GlobalVars.getInstance().getInitBeans();
        List<INITBean> initBeans_one = GlobalVars.getInstance().getInitBeans_one();
        String enServer = GlobalVars.getInstance().getEnsbrainHost_mqtt();
        // The alternate list initBeans_one wins over initBeans; nothing is re-initialized unless
        // an mqtt host has been recorded, which Init does for each host it processes.
        if (initBeans_one != null && enServer != null) {
            Log.i("EnSDK_INIT===++", "EnSDK_INIT: "+initBeans_one.toString());
            getInstance().Init(context,initBeans_one,1);
        }else if (initBeans != null && enServer != null){
            Log.i("EnSDK_INIT===--", "EnSDK_INIT: "+initBeans.toString());
            getInstance().Init(context,initBeans,1);
        }
    }

    /**
     * Returns true only when a new TunnelAuthenticator socket reports connected. It returns false
     * without connecting when no base URL is stored, when both TunnelVars rule lists are empty
     * (after reporting STOP_SERVICE_ERROR to the tunnel listener), or when the tunnel service
     * already runs. Callers pass the gateway index as count and the gateway total as tunnelId.
     */
    private  boolean startTunnel(Context context, int count, int tunnelId) {
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)){
            return false;
        }
        // Both lists were filled by getTunnel or getTunnelSelectVersion just before this call;
        // with no IP rule and no domain rule there is nothing to route, so the failure is reported
        // at once.
        if (enSDKUtils.isEmpty(TunnelVars.getInstance().getInIpList()) && enSDKUtils.isEmpty(TunnelVars.getInstance().getInDomain())) {
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            return false;
        }else if(!TelnelioVpnService.isTunnelRunning()){

            // Connects synchronously on the caller's thread; getTunnel calls this from inside its
            // HTTP response callback.
            Socket socket = new TunnelAuthenticator(context).connect(false,context);
            Log.v("EnSDK_TAG", "startTunnel: " + socket.isConnected());
            if(socket.equals("") || socket.equals(null)) return false;
            if (!socket.isConnected()) {
                // Only the last gateway reports failure, so earlier ones fail quietly while the
                // loop tries the next. Example: with 3 gateways, index 2 gives 2 + 1 == 3 and
                // reports; indexes 0 and 1 do not.
                if (count + 1 == tunnelId) {
                    Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses two "a:b" strings into integers and derives a value from the difference of their
     * first parts: 500 when equal, the second-part difference plus 1200 when the second string's
     * first part is one higher, plus 2200 when two higher, and 1000 for any other gap, negative
     * included. Example: ("3:40", "4:10") gives 10 - 40 + 1200 = 1170. A string without a colon or
     * with non-digits throws.
     */
    private int time_key(String DateTime_mqtt, String DateTimes) {
        String[] split_mqtt = DateTime_mqtt.split(":");
        String day_mqtt = split_mqtt[0];
        String days_mqtt = split_mqtt[1];

        String[] split_key = DateTimes.split(":");
        String day_key = split_key[0];
        String days_key = split_key[1];
        int weather_mqtt = Integer.parseInt(day_mqtt);
        int weather_mqtts = Integer.parseInt(days_mqtt);
        int weather_key = Integer.parseInt(day_key);
        int weather_keys = Integer.parseInt(days_key);
        int key=0;
        int keyNum = weather_key - weather_mqtt;
        if (keyNum == 0)
            key=500;
        else if (keyNum==1)
            key= weather_keys-weather_mqtts+1000+200;
        else if (keyNum==2)
            key= weather_keys-weather_mqtts+2000+200;
        else
            key=1000;
        return key;
    }





    /**
     * Fetches connection info with a GET on API_CONNECT. A network failure reports ERROR_CODE; any
     * response reports the HTTP status and reason phrase as code and messages, so even a parsed
     * body carries "200" rather than the server's own code. The failure path calls cack without a
     * null check, so cack must be non-null.
     */
    public void CONNECT_NUMBER(Context context,ResultCallback<Tunnel_ConnectBean> cack) {
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CONNECT.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            Tunnel_ConnectBean mqttbean = new Tunnel_ConnectBean();

            @Override
            public void onFailure(Call call, IOException e) {
                mqttbean.setCode(HttpCode.ERROR_CODE.code());
                mqttbean.setMessages(HttpCode.ERROR_CODE.desc());
                cack.cack(mqttbean);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                if (response.code() == 200) {
                    try {
                        // On a parse IOException the trace is printed and the empty bean created
                        // with the callback is reported instead.
                        mqttbean = Utils.getInstance().toJson(t, Tunnel_ConnectBean.class);
                        String code = mqttbean.getCode();

                        if (code.equals("200")) {
                        } else {
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Replaces whatever code the body carried; after a non-200 response the bean is
                // otherwise empty.
                mqttbean.setCode(String.valueOf(response.code()));
                mqttbean.setMessages(response.message());
                if (cack!=null)
                    cack.cack(mqttbean);

            }
        });
    }




    /**
     * Asks the second controller base (HttpReq2Controller) about a pool id by appending the key to
     * API_TWO_CHECKBYPOOLID. An empty key returns without ever calling cack. Unlike most calls
     * here, a 200 response passes the body's own code and message through; other statuses report
     * the HTTP status and reason phrase.
     */
    public void CheckGateWayID(Context context, String key,ResultCallback<CheckGwBean> cack) {
        if (StringUtils.isEmpty(key)) return;
        if (key != null) {
            Resquest.getInstance().HttpReq2Controller(context, HttpCode.API_TWO_CHECKBYPOOLID.desc()+key, GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                CheckGwBean checkGateWayIDBean = new CheckGwBean();

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("ConnectivityManager网络情况", "onFailure: " + e.toString());
                    checkGateWayIDBean.setCode(HttpCode.ERROR_CODE.code());
                    checkGateWayIDBean.setMessages(HttpCode.ERROR_CODE.desc());
                    cack.cack(checkGateWayIDBean);
                }

                @Override
                public void onResponse(Call call, Response response, String t) {
                    MyLog.v(HttpCode.API_TWO_CHECKBYPOOLID.desc(), "onResponse: " + response);
                    // Every response, successful or not, empties the shared gateway list in
                    // TunnelVars, so a later getTunnel or getTunnelSelectVersion has to rebuild
                    // it.
                    TunnelVars.getInstance().getTunnelsBeans().clear();
                    if (response.code() == 200) {
                        try {
                            checkGateWayIDBean = Utils.getInstance().toJson(t, CheckGwBean.class);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        checkGateWayIDBean.setCode(String.valueOf(response.code()));
                        checkGateWayIDBean.setMessages(response.message());
                    }
                    if (cack!=null)
                        cack.cack(checkGateWayIDBean);

                }
            });

        }
    }




    /**
     * Posts a gateway code change for the current gateway: the unique id is the one getTunnel
     * stored in GlobalVars, with change type "2". Without a stored gateway id it returns and cack
     * never runs. The HTTP status and reason phrase replace the body's code and message.
     */
    public void GATEWAY_CODE(Context context, ResultCallback<Gateway_codeBean> cack) {
        String gateway_id = GlobalVars.getInstance().getGateway_id();
        if (StringUtils.isEmpty(gateway_id)) return;
        Gateway_codeParam gatewayCodeParam = new Gateway_codeParam();
        gatewayCodeParam.setUnique(gateway_id);
        gatewayCodeParam.setChangeType("2");
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_GATAWAY_CODE.desc(), GlobalVars.POST_REQ_METHOD, gatewayCodeParam, new HttpCallback() {
            Gateway_codeBean gateway_codeBean = new Gateway_codeBean();

            @Override
            public void onFailure(Call call, IOException e) {
                gateway_codeBean.setCode(HttpCode.ERROR_CODE.code());
                gateway_codeBean.setMessages(HttpCode.ERROR_CODE.desc());
                Utils.LOG_Show("onFailure: " + gateway_codeBean);
                cack.cack(gateway_codeBean);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {

                MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + response);
                if (response.code() == 200) {
                    try {
                        gateway_codeBean = Utils.getInstance().toJson(t, Gateway_codeBean.class);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                gateway_codeBean.setCode(String.valueOf(response.code()));
                gateway_codeBean.setMessages(response.message());
                MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + gateway_codeBean);
                cack.cack(gateway_codeBean);

            }
        });


    }




    /**
     * Returns the app package name from VersionCodeUtil and logs it.
     */
    public String Get_PackName(Context context) {
        String packName = VersionCodeUtil.getPackName(context);
        Log.i("EnSDK_GETPACKNAME", "Get_PackName: "+packName);
        return packName;

    }




    /**
     * Walks the controller list from last entry to first, storing each usable host's connection
     * data and fetching a key from it. index 1 acts only on a host whose URL differs from the
     * stored base URL; index 0 always switches. With two or more hosts each key reply is awaited
     * and the loop stops at the first 200; if every host fails, the pass restarts. With one host
     * the key request is not awaited. Returns key_flag, which only a multi-host 200 reply sets, so
     * a one-host call returns false.
     */
    public boolean Init(Context context, @Body List<INITBean> initBeans, int index) {
        Log.i("InitInit", "Init: "+initBeans.size());
        // Both counters are fields, so they are reset here; a nested retry call resets them again,
        // and the outer call's final return reports the nested result.
        key_flag = false;
        count_flag = 0;
        // Reverse order: with 3 entries the hosts are tried at index 2, then 1, then 0.
        for (int i = initBeans.size() - 1; i >= 0; i--) {
            String l_EnsbrainHost = initBeans.get(i).getEnsbrainHost();
            String l_Port = initBeans.get(i).getEnsbrainPort();
            String l_DoorPort = initBeans.get(i).getDoorPort();
            String serverPort = initBeans.get(i).getSpaServerPort();
            String spaShardSecret = initBeans.get(i).getSpaSharedSecret();

            // Only an entry with both host and port empty is passed over; either one present is
            // enough to proceed.
            if (StringUtils.isEmpty(l_EnsbrainHost) && StringUtils.isEmpty(l_Port)) {
                Utils.LOG_Show(context.getString(R.string.initialization_failed));
            }else {
                // Recorded for every processed host, so after the loop it names the last host
                // handled; qiehuan checks it before re-running Init.
                GlobalVars.getInstance().setEnsbrainHost_mqtt(l_EnsbrainHost);
                String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
                String SERVICE_IP = "https://" + l_EnsbrainHost + ":" + l_Port;
                if (StringUtils.isEmpty(SERVICE_IP)) continue;
                // The "jzz" preferences are read back by getTunnel and getTunnelSelectVersion,
                // which take "PasswdStr" and decrypt it for the SPA data.
                SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("dress", l_EnsbrainHost);// access address
                edit.putString("dress_Port", l_Port);
                edit.putString("door_Port", l_DoorPort);
                // The SPA fields are written only as a pair; if either is empty both keys are set
                // to empty strings, so values from an earlier host do not remain.
                if (!StringUtils.isEmpty(serverPort) && !StringUtils.isEmpty(spaShardSecret)) {

                    edit.putString("ServerPort", serverPort);
                    String spa_PasswdStr = spaShardSecret;
                    try {
                        spa_PasswdStr = EncryptUtils.getInstance().encrypt(spaShardSecret);
                        Log.i("SpaSaSharedSecret", "Init: encrypted");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    edit.putString("PasswdStr", spa_PasswdStr);
                } else {

                    edit.putString("ServerPort", "");
                    edit.putString("PasswdStr", "");
                }
                // commit() writes synchronously and returns whether it succeeded; its result is
                // not looked at here.
                edit.commit();
                // index 1 is the re-initialization path used by qiehuan: a host whose URL equals
                // the stored base URL gets no key request, and the loop moves on to the next
                // entry.
                if (index==1){
                    Log.i("saveBaseUrl", "Init: "+saveBaseUrl);
                    Log.i("saveBaseUrl", "Init: "+SERVICE_IP);
                    if (!saveBaseUrl.equals(SERVICE_IP)) {
                        // Saved before getKey, which reads the saved base URL and reports ERROR at
                        // once when it is empty.
                        Utils.getInstance().setSaveBaseUrl(context, SERVICE_IP);
                        Utils.LOG_Show(context.getString(R.string.initialized_successfully));
                        Log.i("11Init", "11Init: " + SERVICE_IP);

                        // Two or more hosts: server type 2 is set up front and the key reply is
                        // awaited, so a failure can move on to the next host.
                        if (initBeans.size() >= 2) {
                            Utils.getInstance().setSERVERTYPE(context,2);
                            // Counted down by either branch of the reply; if getKey's parse
                            // throws, its callback never runs and the wait lasts the full 15 s.
                            CountDownLatch keyReply = new CountDownLatch(1);
                            getInstance().getKey(context, new ResultCallback<GenerateKey>() {
                                @Override
                                public void cack(GenerateKey generateKey) {
                                    Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                    if (generateKey.getCode().equals("200")) {
                                        Log.i("TAG", "serviceUrl=" + SERVICE_IP);
                                        Utils.getInstance().setSaveBaseUrl(context, SERVICE_IP);
                                        // key_flag true ends the host loop after the wait; REGATE
                                        // is set true here and cleared by the relogin callback
                                        // below.
                                        key_flag = true;
                                        GlobalVars.getInstance().setREGATE(true);
                                        keyReply.countDown();

                                        LOGINBean loginBeans = GlobalVars.getInstance().getLoginBeans();

                                        // On the index 1 path a successful key starts a login at
                                        // once with the stored LOGINBean; a non-200 login only
                                        // shows a toast with its message.
                                        EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBeans, new ResultCallback<Result>() {
                                            @Override
                                            public void cack(Result resultBean) {
                                                if (!resultBean.getCode().equals("200")) {
                                                    ToastUtils.showMessageString(context, resultBean.getMessages());
                                                    Log.i("EnSDK_LOGIN", "cack: " + resultBean.getCode() + "--" + resultBean.getMessages());

                                                }

                                            }
                                        });
                                    } else {
                                        // A failed key counts towards the retry threshold compared
                                        // after the wait.
                                        count_flag++;
                                        key_flag = false;
                                        keyReply.countDown();
                                    }
                                }
                            });

                            // The 1.5 s sleep always runs, then await returns as soon as a reply
                            // has counted down; after a timeout neither flag has changed, so the
                            // loop simply continues with the next host.
                            try {
                                Thread.sleep(1500);
                                keyReply.await(15, TimeUnit.SECONDS); // the reply sets key_flag or count_flag (its request times out at 5 s a step)
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // RELOGIN is set by qiehuan; when it is set, a second login runs whose
                            // callback clears both RELOGIN and REGATE whatever its code.
                            boolean aREGATE = GlobalVars.getInstance().isRELOGIN();
                            Log.i("resultBean_quick_login", "cack: " + aREGATE);

                            if (aREGATE) {
                                LOGINBean loginBeans = GlobalVars.getInstance().getLoginBeans();
                                if (loginBeans != null) {
                                    EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBeans, new ResultCallback<Result>() {
                                        @Override
                                        public void cack(Result resultBean) {
                                            Log.i("resultBean_quick_login", "cack: " + resultBean.getCode());
                                            GlobalVars.getInstance().setRELOGIN(false);
                                            GlobalVars.getInstance().setREGATE(false);

                                        }
                                    });
                                }

                            }

                            Log.i("saveBaseUrl", "Init: "+key_flag);
                            Log.i("saveBaseUrl", "Init: "+ count_flag);
                            // A successful host stops the loop and stays the base URL.
                            if (key_flag)break;
                            // The retry fires only when every host failed in this pass. Example: 2
                            // hosts both answering non-200 give count_flag 2 == 2 at i = 0, so
                            // Init starts again from the last host.
                            if(!key_flag && count_flag==initBeans.size()) {
                                getInstance().Init(context, initBeans, 1);
                            }
                        } else {
                            // One host: the key request runs in the background and only chooses
                            // the server type, 2 on a 200 reply and 1 otherwise; key_flag stays
                            // false.
                            getInstance().getKey(context, new ResultCallback<GenerateKey>() {
                                @Override
                                public void cack(GenerateKey generateKey) {
                                    Log.i("TAG", "serviceUrl=" + generateKey.getCode());

                                    if (generateKey.getCode().equals("200")) {
                                        Utils.getInstance().setSERVERTYPE(context,2);
                                    }else {
                                        Utils.getInstance().setSERVERTYPE(context,1);
                                    }
                                }
                            });
                        }
                    }
                }else if (index==0){
                    // index 0 is the first initialization: the host's URL is stored
                    // unconditionally, then the same single or multi-host key logic runs, except
                    // that a successful key reply does not start a login by itself.
                    Utils.getInstance().setSaveBaseUrl(context, SERVICE_IP);
                    Utils.LOG_Show(context.getString(R.string.initialized_successfully));
                    Log.i("11Init", "11Init: " + SERVICE_IP);

                    if (initBeans.size() >= 2) {
                        Utils.getInstance().setSERVERTYPE(context,2);
                        CountDownLatch keyReply = new CountDownLatch(1);
                        getInstance().getKey(context, new ResultCallback<GenerateKey>() {
                            @Override
                            public void cack(GenerateKey generateKey) {
                                Log.i("TAG", "serviceUrl=" + generateKey.getCode());
                                if (generateKey.getCode().equals("200")) {
                                    Log.i("TAG", "serviceUrl=" + SERVICE_IP);
                                    Utils.getInstance().setSaveBaseUrl(context, SERVICE_IP);
                                    key_flag = true;
                                    GlobalVars.getInstance().setREGATE(true);
                                    keyReply.countDown();


                                } else {
                                    count_flag++;
                                    key_flag = false;
                                    keyReply.countDown();
                                }
                            }
                        });

                        try {
                            Thread.sleep(1500);
                            keyReply.await(15, TimeUnit.SECONDS); // the reply sets key_flag or count_flag (its request times out at 5 s a step)
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean aREGATE = GlobalVars.getInstance().isRELOGIN();
                        Log.i("resultBean_quick_login", "cack: " + aREGATE);

                        if (aREGATE) {
                            LOGINBean loginBeans = GlobalVars.getInstance().getLoginBeans();
                            if (loginBeans != null) {
                                EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBeans, new ResultCallback<Result>() {
                                    @Override
                                    public void cack(Result resultBean) {
                                        Log.i("resultBean_quick_login", "cack: " + resultBean.getCode());
                                        GlobalVars.getInstance().setRELOGIN(false);
                                        GlobalVars.getInstance().setREGATE(false);

                                    }
                                });
                            }

                        }
                        Log.i("InitInit", "Init: "+key_flag);
                        Log.i("InitInit", "Init: "+i);
                        if (key_flag) break;
                        if(!key_flag && count_flag==initBeans.size()) {
                            // Retries with index 0 again, so a fully failed pass repeats the
                            // first-time behaviour.
                            getInstance().Init(context, initBeans, 0);
                        }
                    } else {
                        // Same one-host handling as the index 1 path: only the server type depends
                        // on the key reply.
                        getInstance().getKey(context, new ResultCallback<GenerateKey>() {
                            @Override
                            public void cack(GenerateKey generateKey) {
                                Log.i("TAG", "serviceUrl=" + generateKey.getCode());

                                if (generateKey.getCode().equals("200")) {
                                    Utils.getInstance().setSERVERTYPE(context,2);
                                }else {
                                    Utils.getInstance().setSERVERTYPE(context,1);
                                }
                            }
                        });
                    }
                }


            }
        }

        // Reached after a break or after the last host; in the one-host case the key callback may
        // not have run yet.
        return key_flag;
    }


    /**
     * Removes a subscriber only when it is registered, so a second call or a call before
     * registering does nothing.
     */
    public void ListeningToCancellation(Context context) {
        if (EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().unregister(context);
        }
    }

    public void ListeningToRegister(Context context) {
        EventBus.getDefault().register(context);
    }




    /**
     * Posts the user id and feature code to API_MQTT for MQTT socket details. Failure messages
     * follow the rule used across this class: an exception whose text contains the ERROR_EXCEPTION
     * description gets the generic ERROR_CODE text, any other its own message. A 200 response
     * keeps the body's code; other statuses report the HTTP status.
     */
    public void MQTT_CONNECT(Context context, String userId, String featureCode, ResultCallback<MQTTSOCKETBEAN> cack) {
        MQTTIDBean mqttidBean = new MQTTIDBean();
        mqttidBean.setUserId(userId);
        mqttidBean.setFeatureCode(featureCode);
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_MQTT.desc(), GlobalVars.POST_REQ_METHOD, mqttidBean, new HttpCallback() {
            MQTTSOCKETBEAN mqttbean = new MQTTSOCKETBEAN();

            @Override
            public void onFailure(Call call, IOException e) {
                mqttbean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    mqttbean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    mqttbean.setMessages(e.getMessage());
                }

                cack.cack(mqttbean);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                // Clears the shared gateway list on every response, as CheckGateWayID does.
                TunnelVars.getInstance().getTunnelsBeans().clear();
                if (response.code() == 200) {
                    try {
                        mqttbean = Utils.getInstance().toJson(t, MQTTSOCKETBEAN.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    mqttbean.setCode(String.valueOf(response.code()));
                    mqttbean.setMessages(response.message());
                }

                cack.cack(mqttbean);

            }
        });
    }




    /**
     * Re-reads tunnel rules and returns true when they are unusable. With the version flag set it
     * goes through getTunnel2 and returns true for any reported code other than "200". Otherwise
     * it uses getTunnel, returns true when the last gateway's IP list is empty, and later reports
     * to cack once authorization has settled. A 15 s timeout returns false. cack is called only on
     * the getTunnel path.
     */
    public boolean Reopen(Context context,ResultCallback<ResultTunBean> cack) {
        // VPN_flag is cleared first; getTunnel2 sets it back to true when it finds an IP tunnel
        // rule.
        GlobalVars.getInstance().setVPN_flag(false);
        flag_reopen = false;
        // Blocks this thread until the rules reply arrives or 15 s pass.
        CountDownLatch reopenReply = new CountDownLatch(1);
        if( Utils.getInstance().getVersion(context)){
            getTunnel2(context,"Tunnel", new ResultCallback<TunnelBeanTwo>() {
                @Override
                public void cack(TunnelBeanTwo tunnelBean) {
                    if (!tunnelBean.getCode().equals("200"))flag_reopen = true;
                    reopenReply.countDown();
                }
            });
        }else {
            getTunnel(context, new ResultCallback<TunnelBean>() {
                // These field initializers run when the callback object is created here on
                // Reopen's thread, so the Handler binds to that thread's Looper, which must exist
                // or Handler() throws, and the polling below runs there.
                ResultTunBean resultTunnelBean = new ResultTunBean();

                Handler handler = new Handler();
                private Runnable runnable;

                @Override
                public void cack(TunnelBean cbean) {

                    resultTunnelBean.setCode(cbean.getCode());
                    resultTunnelBean.setMessages(cbean.getMessages());
                    // Only a reply whose message is "OK" builds a result and starts polling; any
                    // other reply counts down the latch without ever calling cack.
                    if (cbean.getMessages().equals("OK")) {
                        List<TunnelBean.DataBean.GatewayListBean> list = cbean.getData().getGateway_list();
                        // Each pass overwrites the field, so after the loop it holds the list of
                        // the last gateway only.
                        for (int j = 0; j < list.size(); j++) {
                            inIpList_reopen = list.get(j).getInIpList();

                        }
                        if (inIpList_reopen.isEmpty()) {
                            flag_reopen=true;
                        }


                        // The virtual IP and gateway domain name are read when the rules arrive,
                        // not when polling finishes.
                        ResultTunBean.GatewayBean gatewayBean = resultTunnelBean.getTunnelsBeans();
                        gatewayBean.setVirtualIp(TunnelVars.getInstance().getVirtualIp());
                        gatewayBean.setAddress(GlobalVars.getInstance().getGateway_domain_name());
                        // polls every second until the authorization state is decided
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The next run is queued before the check, so removeCallbacks
                                // below is what ends the loop once ISAUTHORIZATION is 1 or -1; any
                                // other value keeps polling every second.
                                handler.postDelayed(runnable, 1000);
                                Utils.LOG_Show("ISAUTHORIZATION333"+Utils.ISAUTHORIZATION);
                                if (Utils.ISAUTHORIZATION == 1 || Utils.ISAUTHORIZATION == -1) {
                                    // isRunning is sampled at the moment authorization settles.
                                    gatewayBean.setIsRunning(TelnelioVpnService.isTunnelRunning());
                                    cack.cack(resultTunnelBean);
                                    handler.removeCallbacks(runnable);

                                }
                            }
                        };
                        // If Reopen's thread is the Handler's Looper thread, the first poll can
                        // run only after Reopen has returned from its await.
                        handler.postDelayed(runnable, 1000);

                    }
                    // Counted down right after scheduling, so Reopen returns before cack is called
                    // on this path.
                    reopenReply.countDown();
                }
            });
        }
        try {
            reopenReply.await(15, TimeUnit.SECONDS); // the reply above sets flag_reopen
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return flag_reopen;
    }






    /**
     * Stores detection data through Utils.
     */
    public void SetDetctData(Context context,DetctDataBean detctData) {
        enSDKUtils.setDetctData(context,detctData);
    }

    /**
     * Sends SPA to the controller through SendSpa.
     */
    public void SpaController(Context context) {
        SendSpa.getInstance().doSpaInController(context);
    }

    /**
     * Sends SPA to the gateway through SendSpa, the same call getTunnel makes per gateway.
     */
    public void SpaGateWay(Context context) {

        SendSpa.getInstance().doSpaInGateway(context);
    }

    /**
     * Stops the tunnel only when a base URL is stored: posts a stop event carrying obj to EventBus
     * subscribers, then sends an empty virtual IP to the session endpoint and ignores the reply.
     * Without a base URL it only logs an error.
     */
    public void StopTunnel(Context context, String obj) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))) {
            Utils.LOG_Show(HttpCode.ERROR.desc());
        }else {
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, obj));
            VirtualipParam virtualipParam = new VirtualipParam();
            // The update sent carries an empty string as the virtual IP.
            virtualipParam.setVirtualIp("");
            getInstance().getVirtualip(context, virtualipParam, new ResultCallback<VirtualipBean>() {
                @Override
                public void cack(VirtualipBean virtualipBean) {

                }
            });

        }
    }

    /**
     * Same as ListeningToRegister: registers the object with the default EventBus.
     */
    public void TunnelListenSignUp(Context context) {
        EventBus.getDefault().register(context);
    }




    /**
     * Fetches the controller list for the stored username and turns it into INITBean entries
     * stored in GlobalVars for Init. When ENSBRAIN_SERVER is empty the list comes from this
     * response; otherwise the body is not parsed and the list is built from the cached
     * ENSBRAIN_SERVER_JSON. Each entry's public client port fills the controller, door and SPA
     * ports alike, and a fixed string fills the shared secret. The reported code is the HTTP
     * status; a parse IOException skips cack entirely.
     */
    public void getControllerSort(Context context,ResultCallback<ControllerBean> cack) {
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CONTROLLER.desc()+"?username="+ GlobalVars.getInstance().getUsername(),
                GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                    private ControllerBean controllerBean = new ControllerBean();
                    List<INITBean> list_init = new ArrayList<>();

                    @Override
                    public void onFailure(Call call, IOException e) {
                        controllerBean.setCode(HttpCode.ERROR_CODE.code());
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            controllerBean.setMessages(HttpCode.ERROR_CODE.desc());
                        } else {
                            controllerBean.setMessages(e.getMessage());
                        }
                        controllerBean.setData(null);
                        if (cack!=null)cack.cack(controllerBean);
                        Utils.LOG_Show("onFailure: " + controllerBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String t) {
                        try {
                            MyLog.v("onResponse", "onResponse: " + response);
                            if (response.code() == 200) {
                                list_init.clear();
                                String ensbrain_server = GlobalVars.getInstance().getENSBRAIN_SERVER();
                                String ensbrain_server_json = GlobalVars.getInstance().getENSBRAIN_SERVER_JSON();
                                Log.i("ensbrain_server_mqtt", "onResponse: " + ensbrain_server);

                                if (StringUtils.isEmpty(ensbrain_server)) {

                                    // Only this branch parses the body into controllerBean; in the
                                    // other branch cack receives the initial bean with just its
                                    // code set.
                                    controllerBean = Utils.getInstance().toJson(t, ControllerBean.class);
                                    String code = controllerBean.getCode();

                                    if (code.equals("200")) {
                                        List<ControllerBean.DataBean> dataBeans = controllerBean.getData();
                                        Log.i("list_init_onResponse", "controllerBean: " + dataBeans.toString());
                                        // Example: two entries with port "8443" give two INITBeans
                                        // whose three port fields are all "8443".
                                        for (int i = 0; i < dataBeans.size(); i++) {
                                            INITBean mqtt = new INITBean();
                                            mqtt.setEnsbrainHost(dataBeans.get(i).getHost());
                                            mqtt.setEnsbrainPort(dataBeans.get(i).getPublicClientPort());
                                            mqtt.setDoorPort(dataBeans.get(i).getPublicClientPort());
                                            mqtt.setSpaServerPort(dataBeans.get(i).getPublicClientPort());
                                            mqtt.setSpaSharedSecret("SPA_SHARED_SECRET");
                                            list_init.add(mqtt);
                                        }
                                        Log.i("list_init_onResponse", "onResponse: " + list_init.toString());
                                        // Replaces the stored list on each 200; Init and qiehuan
                                        // read it later.
                                        GlobalVars.getInstance().setInitBeans(list_init);


                                    }
                                } else {

                                    // The cached JSON is parsed with the same Utils.toJson helper;
                                    // its messageValue entries take the place of the response's
                                    // data list.
                                    Controller_mqtt controllerMqtt = Utils.getInstance().toJson(ensbrain_server_json, Controller_mqtt.class);
                                    List<Controller_mqtt.MessageValueBean> messageValue = controllerMqtt.getMessageValue();
                                    Log.i("list_init_onResponse", "Controller_mqtt: " + messageValue.toString());

                                    for (int i = 0; i < messageValue.size(); i++) {
                                        INITBean mqtt = new INITBean();
                                        mqtt.setEnsbrainHost(messageValue.get(i).getHost());
                                        mqtt.setEnsbrainPort(messageValue.get(i).getPublicClientPort());
                                        mqtt.setDoorPort(messageValue.get(i).getPublicClientPort());
                                        mqtt.setSpaServerPort(messageValue.get(i).getPublicClientPort());
                                        mqtt.setSpaSharedSecret("SPA_SHARED_SECRET");
                                        list_init.add(mqtt);
                                    }
                                    Log.i("list_init_onResponse", "onResponse: " + list_init.toString());
                                    GlobalVars.getInstance().setInitBeans(list_init);
                                }
                            }
                            controllerBean.setCode(String.valueOf(response.code()));
                            controllerBean.setMessages(controllerBean.getMessages());
                            if (cack!=null)cack.cack(controllerBean);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }


    /**
     * Requests a fresh key with a GET on API_TWO_GENERATEKEY. The cookie, token, version and token
     * version stored by Utils are cleared first, even when the call then stops for lack of a base
     * URL and reports ERROR. A 200 body is parsed, then the HTTP status and reason phrase replace
     * its code and message, so callers test for "200". If parsing throws, cack is never called,
     * which makes Init's latch wait run its full 15 s.
     */
    public void getKey(Context context, ResultCallback<GenerateKey> cack) {
        Utils.getInstance().clearCookie(context);
        Utils.getInstance().clearToken(context);
        Utils.getInstance().clearVersion(context);
        Utils.getInstance().clearTokenVersion(context);
        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            GenerateKey user = new GenerateKey();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_GENERATEKEY.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private GenerateKey user = new GenerateKey();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    user.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    user.setMessages(e.getMessage());
                }
                cack.cack(user);
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + response);
                    if (response.code() == 200) {

                        user = Utils.getInstance().toJson(t, GenerateKey.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    cack.cack(user);
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts the login parameters and reports a Result built from the reply. A reply containing the
     * fixed marker text is parsed as LoginResultDevice, any other as LoginResult. On HTTP 200 code
     * and message come from LoginResult; when that code is OK the user's name, account, token and
     * id are saved as core data and copied into the result, and unless tunnelFlag is true the
     * tunnel rules are fetched next. Other statuses take code and message from whichever bean was
     * parsed. The raw body is always kept in allJson.
     */
    public void getLogin(boolean tunnelFlag, Context context, LOGINParam loginParam, ResultCallback cack) {
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            Result user = new Result();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_LOGIN.desc(), GlobalVars.POST_REQ_METHOD, loginParam,
                new HttpCallback() {
                    private Result resultBean = new Result();

                    @Override
                    public void onFailure(Call call, IOException e) {
                        resultBean.setCode(HttpCode.ERROR_CODE.code());
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            resultBean.setMessages(HttpCode.ERROR_CODE.desc());
                        } else {
                            resultBean.setMessages(e.getMessage());
                        }
                        cack.cack(resultBean);
                        Utils.LOG_Show("onFailure: " + resultBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String t) {
                        LoginResultDevice loginResult = new LoginResultDevice();
                        LoginResult resultB = new LoginResult();
                        try {

                            // The same text test is repeated below to pick which parsed bean
                            // supplies the code on a non-200 status.
                            if (t.contains("自主解绑设备")) {
                                loginResult = Utils.getInstance().toJson(t,
                                        LoginResultDevice.class);
                            } else {
                                resultB = Utils.getInstance().toJson(t,
                                        LoginResult.class);
                            }


                            if (response.code() == 200) {

                                resultBean.setCode(resultB.getCode());
                                resultBean.setMessages(resultB.getMessages());
                                resultBean.setAllJson(t);
                                Result.DataBean dataBean = resultBean.getData();
                                LoginResult.DataBean dataBean_one = resultB.getData();

                                // Only a success code stores credentials; getLoginOut later reads
                                // the user id and name from this core data.
                                if (resultB.getCode().equals(HttpCode.OK.code())) {
                                    CoreDataBean coreDataBean = new CoreDataBean();

                                    coreDataBean.setName(dataBean_one.getName());
                                    coreDataBean.setUser_Name(dataBean_one.getAccount());
                                    coreDataBean.setUser_Token(dataBean_one.getToken());
                                    coreDataBean.setUser_Id(dataBean_one.getUserId());
                                    enSDKUtils.setCoreData(context, coreDataBean);

                                    dataBean.setAccount(dataBean_one.getAccount());
                                    dataBean.setUserid(dataBean_one.getUserId());
                                    dataBean.setToKen(dataBean_one.getToken());
                                    // tunnelFlag true suppresses the automatic tunnel start;
                                    // otherwise getTunnel2 (which itself calls getTunnel) or
                                    // getTunnel runs, chosen by the stored version flag, both
                                    // without a callback.
                                    if (!tunnelFlag) {

                                        boolean version = Utils.getInstance().getVersion(context);
                                        Log.i("onResponse_version", "onResponse: "+version);
                                        if (version){
                                            getTunnel2(context,"Tunnel", null);
                                        }else {
                                            getTunnel(context, null);

                                        }

                                    }
                                }
                            }else {
                                resultBean.setAllJson(t);
                                if (t.contains("自主解绑设备")) {
                                    resultBean.setCode(loginResult.getCode());
                                    resultBean.setMessages(loginResult.getMessages());
                                }else {
                                    resultBean.setCode(resultB.getCode());
                                    resultBean.setMessages(resultB.getMessages());
                                }

                            }
                            // Reached on both status paths; an IOException from parsing skips it.
                            cack.cack(resultBean);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Logs in with a fresh key: getKey, then checks the token and credentials, encrypts the
     * password with parts of the token, saves login information and hands over to getLogin, whose
     * result is forwarded unchanged. Each early failure reports its own code: ERROR without a base
     * URL, ERROR_KEY_ERROR for an empty token, ERROR_ACCOUNT_ERROR for an empty username or
     * password, or the key call's own code and message.
     */
    public void getLoginKey(Context context, @Body LOGINBean loginBean, ResultCallback cack) {
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            Result user = new Result();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        getKey(context, new ResultCallback<GenerateKey>() {
            Result resultBean = new Result();

            @Override
            public void cack(GenerateKey generateKeyBean) {
                if (generateKeyBean.getCode().equals(HttpCode.OK.code())) {
                    if (StringUtils.isEmpty(generateKeyBean.getData().getEnToken())) {
                        Utils.LOG_Show(context.getString(R.string.key_is_empty));
                        resultBean.setCode(HttpCode.ERROR_KEY_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_KEY_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }
                    String token = generateKeyBean.getData().getEnToken();
                    String password = loginBean.getPassword();
                    String username = loginBean.getUsername();
                    if (StringUtils.isEmpty(password) || StringUtils.isEmpty(username)) {
                        resultBean.setCode(HttpCode.ERROR_ACCOUNT_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_ACCOUNT_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }
                    // The key material is the last '-'-separated part of the token. Example: token
                    // "ab-12cd" gives enkey "12cd" and the reversed key "dc21", both passed to
                    // Aes.encrypt with the password.
                    String split[] = token.split("-");
                    String enkey = split[split.length - 1];
                    if (!StringUtils.isEmpty(enkey)) {
                        // The whole token, not only its last part, is saved as both token and
                        // cookie before the login request.
                        enSDKUtils.setToken(context,token);
                        enSDKUtils.setCookie(context,token);
                        StringBuilder str = new StringBuilder(enkey);
                        String key = str.reverse().toString();
                        String encrypt = Aes.encrypt(password, enkey, key);
                        LOGINParam loginParam = new LOGINParam();
                        loginParam.setAccount(username);
                        loginParam.setPasswd(encrypt);
                        GlobalVars.getInstance().setUsername(username);
                        // An empty type falls back to "local".
                        String type = !StringUtils.isEmpty(loginBean.getType()) ? loginBean.getType() : "local";
                        loginParam.setType(type);
                        LoginInformationBean loginInformation = new LoginInformationBean();
                        loginInformation.setAccount(loginParam.getAccount());
                        loginInformation.setEncryptedpassword(loginParam.getPasswd());
                        loginInformation.setType(loginParam.getType());
                        // enkey is stored as oldkey alongside the encrypted password and type.
                        loginInformation.setOldkey(enkey);
                        Utils.getInstance().setLoginInformation(context, loginInformation);
                        getLogin(loginBean.isTunnelFlag(), context, loginParam, new ResultCallback() {
                            @Override
                            public void cack(Object o) {
                                cack.cack(o);

                            }
                        });
                    }
                } else {
                    resultBean.setCode(generateKeyBean.getCode());
                    resultBean.setMessages(generateKeyBean.getMessages());
                    cack.cack(resultBean);
                }
                MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + resultBean);
            }
        });


    }


    /**
     * Logs out: without a base URL it reports ERROR and does nothing else. Otherwise it first
     * stops the tunnel through Control with "-1", sets LOGIN_OUT and posts a STOP_SERVICE event,
     * all before the logout request, so these happen whatever the server answers. It then posts
     * the user id and name from core data.
     */
    public void getLoginOut(Context context, ResultCallback cack) {

        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            LoginOutBean user = new LoginOutBean();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Control.getInstance().StopTunnel(context, "-1");
        GlobalVars.getInstance().setLOGIN_OUT(true);
        tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(),HttpCode.STOP_SERVICE.desc());
        EventBus.getDefault().post(tunnelListen);
        // Relies on the core data saved by a successful getLogin.
        CoreDataBean coreData=enSDKUtils.getCoreData(context);
        LoginOutParam loginOutParam=new LoginOutParam();
        loginOutParam.setUserId(coreData.getUser_Id());
        loginOutParam.setUsername(coreData.getUser_Name());
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_LOGOUT.desc(), GlobalVars.POST_REQ_METHOD, loginOutParam, new HttpCallback() {
            private LoginOutBean user = new LoginOutBean();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    user.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    user.setMessages(e.getMessage());
                }

                cack.cack(user);
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {
                    MyLog.v(HttpCode.API_TWO_LOGOUT.desc(), "onResponse: " + response);
                    // An empty body is the only case reported with the HTTP status; a non-empty
                    // body is parsed and its own code passed on whatever the status.
                    if (!StringUtils.isEmpty(t)) {
                        user = Utils.getInstance().toJson(t, LoginOutBean.class);
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                    }
                    cack.cack(user);
                    MyLog.v(HttpCode.API_TWO_LOGOUT.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches terminal rules with a GET on API_TWO_TERMINALRULES, rebuilds the shared gateway and
     * rule state and tries each gateway in order until startTunnel connects. A network failure
     * reports STOP_SERVICE_ERROR to the tunnel listener and an ERROR_CODE bean. On a 200 the raw
     * JSON is cached and, with an OK body code, every gateway is copied into TunnelVars; other
     * statuses set only the HTTP code and reason. cack may be null, as getLogin and getTunnel2
     * pass, and any exception in the response handler skips it.
     */
    public void getTunnel(Context context, ResultCallback<TunnelBean> cack) {
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            TunnelBean user = new TunnelBean();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_TERMINALRULES.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private TunnelBean tunnelBean = new TunnelBean();
            com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean gatewayListBean = new GatewayListBean();

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("API_TWO_TERMINALRULES", "onFailure: " + e.toString());
                // A failed rules request is also reported to listeners as a tunnel failure.
                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    tunnelBean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    tunnelBean.setMessages(e.getMessage());
                }
                tunnelBean.setData(null);
               if (cack!=null) cack.cack(tunnelBean);
                Utils.LOG_Show("onFailure: " + tunnelBean);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {
                    MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + response);
                    // Cleared before the status check, so even a failed reply leaves no stale
                    // gateways.
                    TunnelVars.getInstance().getTunnelsBeans().clear();
                    List<String> list=new ArrayList<>();
                    list.clear();
                    ArrayList<String> l_code = new ArrayList<>();
                    l_code.clear();
                    Log.i("EnSDK_REOPENTUNNEL", "onResponse: "+response.code());
                    if (response.code() == 200) {
                        GlobalVars.getInstance().setConnect_json(t);
                        // The rule lists are emptied once here, not per gateway, so rules from
                        // every gateway tried in the loop accumulate.
                        TunnelVars.getInstance().getInIpList().clear();
                        TunnelVars.getInstance().getInDomain().clear();

                        List<GatewayListBean> tunnelsBeans = TunnelVars.getInstance().getTunnelsBeans();
                        tunnelBean = Utils.getInstance().toJson(t, TunnelBean.class);
                        // Gateways are processed only when the body code equals HttpCode.OK; any
                        // other code reaches cack as parsed.
                        if (tunnelBean.getCode().equals(HttpCode.OK.code())) {
                            List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
                            Log.i("gateway_listonResponse", "onResponse: " + gateway_list.toString());
                            Log.i("gateway_listonResponse", "onResponse: " + gateway_list.size());
                            for (int j = 0; j < gateway_list.size(); j++) {
                                TunnelBean.DataBean.GatewayListBean gatewayListBeans = gateway_list.get(j);
                                gatewayListBean = new GatewayListBean();
                                gatewayListBean.setId(gatewayListBeans.getId());
                                gatewayListBean.setIp(gatewayListBeans.getIp());
                                gatewayListBean.setName(gatewayListBeans.getName());
                                gatewayListBean.setDns(gatewayListBeans.getDns());
                                gatewayListBean.setSpaPort(gatewayListBeans.getSpaPort());
                                gatewayListBean.setInternalDnsResolveStatus(gatewayListBeans.getInternalDnsResolveStatus());
                                gatewayListBean.setInIpList(gatewayListBeans.getInIpList());
                                gatewayListBean.setInDomain(gatewayListBeans.getInDomain());
                                gatewayListBean.setInDomainFilter(gatewayListBeans.getInDomainFilter());
                                // add(j, ...) into the just-cleared list keeps each gateway at its
                                // reply index.
                                tunnelsBeans.add(j,gatewayListBean);
                                // Rebuilt on every step with the same single element, the whole
                                // reply list.
                                List<List<TunnelBean.DataBean.GatewayListBean>> gateway_ip=new ArrayList<>();
                                gateway_ip.add(gateway_list);
                                GlobalVars.getInstance().setTunnel_ip(gateway_ip);
                            }
                            if (!enSDKUtils.isEmpty(gateway_list)) {


                                for (int j = 0; j < gateway_list.size(); j++) {
                                    count = j;
                                    TunnelBean.DataBean.GatewayListBean gatewayListBeans = gateway_list.get(j);
                                    String ip = gatewayListBeans.getIp();
                                    Log.i("onResponse_dns", "ip: "+ip);
                                    if (!StringUtils.isEmpty(ip)) {
                                        String[] gatewayData = gatewayListBeans.getIp().split("\\|\\|");
                                        GlobalVars.getInstance().setGateway_domain_name(gatewayData[0]);
                                        GlobalVars.getInstance().setGateway_ip(gatewayData[1]);
                                        // Each step overwrites the gateway globals, so they end up
                                        // describing the gateway that connected or, when none did,
                                        // the last one with an ip.
                                        GlobalVars.getInstance().setGateway_id(gatewayListBeans.getUniqueNo());
                                        GlobalVars.getInstance().setGateWay_Name(gatewayListBeans.getName());
                                        GlobalVars.getInstance().setGateWay_List(gateway_list);
                                        enSDKUtils.setGateway_Ip(context,gatewayListBeans.getIp());

                                        String dns = gatewayListBeans.getDns();
                                        Log.i("onResponse_dns", "onResponse: " + dns);

                                        String internalDnsResolveStatus = gatewayListBeans.getInternalDnsResolveStatus();
                                        // The resolve status is stored only together with a DNS
                                        // server; an empty DNS leaves both earlier values in
                                        // place.
                                        if (!StringUtils.isEmpty(dns)) {
                                            GlobalVars.getInstance().setTunnel_DNS(dns);
                                            if (!StringUtils.isEmpty(internalDnsResolveStatus)) {
                                                GlobalVars.getInstance().setTunnel_DNSResolveStatus(internalDnsResolveStatus);
                                            }
                                        }

                                        // With the version flag set, the rule lists come from
                                        // GateWay_InIpList and GateWay_InDomainFilter, which
                                        // getTunnel2 builds before calling here; otherwise they
                                        // are the gateway's own lists.
                                        if (Utils.getInstance().getVersion(context)) {
                                            if (!StringUtils.isEmpty(dns)) {
                                                String code = "UDP;" + dns + "/32;53";
                                                if (GlobalVars.getInstance().getGateWay_InIpList()!=null) {
                                                    if (!GlobalVars.getInstance().getGateWay_InIpList().contains(code)) {
                                                        GlobalVars.getInstance().getGateWay_InIpList().add(code);
                                                    }
                                                }

                                            }

                                            inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                                            inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();
                                            // These are the same list objects held in GlobalVars,
                                            // so the gateway copy shares later changes to them.
                                            tunnelsBeans.get(j).setInIpList(inIpList);
                                            tunnelsBeans.get(j).setInDomainFilter(inDomainFilter);
                                            Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                                            Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);


                                        }else {
                                            inIpList = gatewayListBeans.getInIpList();
                                            inDomainFilter = gatewayListBeans.getInDomainFilter();


                                        }




                                        // A null list contributes nothing; if both TunnelVars
                                        // lists stay empty, startTunnel reports STOP_SERVICE_ERROR
                                        // and returns false.
                                        if (inIpList != null) {
                                            for (int i = 0; i < inIpList.size(); i++) {
                                                TunnelVars.getInstance().getInIpList().add(inIpList.get(i));
                                                Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(i));
                                            }
                                        }

                                        if (inDomainFilter != null) {
                                            for (int i = 0; i < inDomainFilter.size(); i++) {
                                                TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(i));
                                                Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(i));
                                            }
                                        }
                                        String host = gatewayData[0];
                                        String publicPort = gatewayData[2];
                                        List<TelnelioTunnelRoute> tunnelRoutes = new ArrayList<>();
                                        TelnelioTunnelRoute route;
                                        try {
                                            SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                                            // Only the part of the domain before any ':' is used
                                            // as the IP for SPA and the route.
                                            String[] ip_one = host.split(":");
                                            // PasswdStr is the value Init stored for its selected
                                            // controller; an empty default is used when Init never
                                            // stored one.
                                            String spa_port = sharedPreferences.getString("PasswdStr", "");
                                            try {
                                                //解密
                                                spa_port = EncryptUtils.getInstance().decrypt(spa_port);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // SPA data for this gateway is stored and sent before
                                            // the tunnel attempt.
                                            CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                                            spaGatewayData.setTelnelioPort(publicPort);
                                            spaGatewayData.setSpaPassword(spa_port);
                                            spaGatewayData.setTelnelioIp(ip_one[0]);
                                            spaGatewayData.setSpaPort(gatewayListBeans.getSpaPort());
                                            enSDKUtils.setSpaGatewayData(context, spaGatewayData);
                                            SendSpa.getInstance().doSpaInGateway(context);
                                            String gateWayIp = IPNetworkSegmentCalculation.findMask(ip_one[0], "255.255.0.0");
                                            route = new TelnelioTunnelRoute();
                                            route.setFnRouteIp(gateWayIp);
                                            route.setSubnetMask("255.255.0.0");
                                            tunnelRoutes.add(route);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Reached even when the SPA block threw, in which case the
                                        // route list may be empty; index and routes are published
                                        // to TunnelVars before startTunnel.
                                        TunnelVars.getInstance().setTunnelId(j);
                                        TunnelVars.getInstance().setTunnelRoutes(tunnelRoutes);
                                        boolean isconnect = false;
                                        // Passing j and the list size lets startTunnel report
                                        // failure only for the final gateway.
                                        isconnect = startTunnel(context, j, gateway_list.size());

                                        Log.i("getTunnel_rulues", "onResponse:socket  " + isconnect);

                                        Log.i("getTunnel_rulues", "onResponse: " + gateway_list.size());
                                        // The first connected gateway ends the loop; otherwise the
                                        // next gateway overwrites the globals and is tried.
                                        if (isconnect) break;
                                    }


                                }
                            } else {
                                // An OK reply with no gateways is reported as STOP_SERVICE_ERROR.
                                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                            }


                        }
                    } else {
                        tunnelBean.setCode(String.valueOf(response.code()));
                        tunnelBean.setMessages(response.message());

                    }

                    if (cack!=null)cack.cack(tunnelBean);
                    MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + tunnelBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches control rules with a GET on API_TWO_TERMINALCONTROLRULES, collects the tunnel rules
     * of scope "0" into the GlobalVars IP and domain lists, then calls getTunnel to apply them.
     * The Action argument is not read. Failure handling matches getTunnel. The HTTP status and
     * reason phrase replace the body's code and message, and since getTunnel is asynchronous this
     * cack may run before the tunnel attempt finishes.
     */
    public void getTunnel2(Context context, String Action, ResultCallback<TunnelBeanTwo> cack) {
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            TunnelBeanTwo user = new TunnelBeanTwo();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_TERMINALCONTROLRULES.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private TunnelBeanTwo tunnelBean = new TunnelBeanTwo();
            List<String> iniplist = new ArrayList<>();
            List<String> indomain = new ArrayList<>();

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("API_TOLRULES", "onFailure: " + e.toString());
                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    tunnelBean.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    tunnelBean.setMessages(e.getMessage());
                }
                tunnelBean.setData(null);
               if (cack!=null) cack.cack(tunnelBean);
                Utils.LOG_Show("onFailure: " + tunnelBean);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {

                    Log.i("onResponse", "onResponse: " + response.code());
                    if (response.code() == 200) {
                        tunnelBean = Utils.getInstance().toJson(t, TunnelBeanTwo.class);
                        // Reset to null before collecting, so a reply with no matching rule leaves
                        // them null; getTunnel then adds no DNS rule and takes nothing from them.
                        GlobalVars.getInstance().setGateWay_InIpList(null);
                        GlobalVars.getInstance().setGateWay_InDomainFilter(null);
                        iniplist.clear();
                        indomain.clear();

                        if (tunnelBean.getMessages().equals("OK")) {

                            List<TunnelBeanTwo.DataBean> data = tunnelBean.getData();


                            for (int i = 0; i < data.size(); i++) {
                                // Only scope "0" entries with a policy list count; within them
                                // only action "tunnel" matters, with type "domain" or "ip".
                                if (data.get(i).getScopeId().equals("0") && data.get(i).getPolicyActionVos() != null) {
                                    for (int j = 0; j < data.get(i).getPolicyActionVos().size(); j++) {
                                        String action = data.get(i).getPolicyActionVos().get(j).getAction();
                                        String type = data.get(i).getPolicyActionVos().get(j).getType();

                                        if (action.equals("tunnel") && type.equals("domain")) {
                                            indomain.add(data.get(i).getPolicyActionVos().get(j).getPolicy());
                                            // GlobalVars gets this callback's own list object, so
                                            // later additions, such as getTunnel's DNS rule, go
                                            // into the same list.
                                            GlobalVars.getInstance().setGateWay_InDomainFilter(indomain);
                                            Log.i("getTunnel_rulues", "onResponse:inDomainFilter11   " + data.get(i).getPolicyActionVos().get(j).getPolicy());
                                        }if (action.equals("tunnel") && type.equals("ip")) {
                                            // Example: an action {tunnel, ip, P} adds P to the IP
                                            // list and sets VPN_flag, which Reopen cleared
                                            // beforehand.
                                            iniplist.add(data.get(i).getPolicyActionVos().get(j).getPolicy());
                                            GlobalVars.getInstance().setGateWay_InIpList(iniplist);
                                            GlobalVars.getInstance().setVPN_flag(true);
                                            Log.i("getTunnel_rulues", "onResponse:iniplist22   " + data.get(i).getPolicyActionVos().get(j).getPolicy());
                                        }


                                    }
                                }
                            }
                            // Applies the collected lists; getTunnel's result is not reported back
                            // here.
                            getTunnel(context,null);



                        }


                    }
                    tunnelBean.setCode(String.valueOf(response.code()));
                    tunnelBean.setMessages(response.message());

                   if (cack!=null) cack.cack(tunnelBean);
                    MyLog.v(HttpCode.API_TWO_TERMINALRULES.desc(), "onResponse: " + tunnelBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Selects a caller-chosen gateway; the tunnelBean string is not used.
     */
    public boolean getTunnelSelect(Context context, GatewayServerBean gatewayServerBean,String tunnelBean) {
        return getTunnelSelectVersion(context,gatewayServerBean);
    }





    /**
     * Synchronous single-gateway version of getTunnel: clears the shared TunnelVars lists, records
     * the one gateway, sets the gateway globals and rule lists, sends SPA, sets one route and
     * calls startTunnel with index 0 of 1. Returns false when the gateway has no ip, otherwise
     * startTunnel's result. Unlike getTunnel it sets neither the gateway id nor the gateway list
     * global.
     */
    public boolean getTunnelSelectVersion(Context context, GatewayServerBean gatewayServerBean) {
            TunnelVars.getInstance().getTunnelsBeans().clear();
            TunnelVars.getInstance().getInIpList().clear();
            TunnelVars.getInstance().getInDomain().clear();
            List<GatewayListBean> tunnelsBeans = TunnelVars.getInstance().getTunnelsBeans();

            com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean gatewayListBean = new GatewayListBean();
            gatewayListBean.setId(gatewayServerBean.getUniqueNo());
            gatewayListBean.setIp(gatewayServerBean.getIp());
            gatewayListBean.setName(gatewayServerBean.getName());
            gatewayListBean.setDns(gatewayServerBean.getDns());
            gatewayListBean.setSpaPort(gatewayServerBean.getSpaPort());
            gatewayListBean.setInternalDnsResolveStatus(gatewayServerBean.getInternalDnsResolveStatus());
            gatewayListBean.setInIpList(gatewayServerBean.getInIpList());
            gatewayListBean.setInDomain(gatewayServerBean.getInDomain());
            gatewayListBean.setInDomainFilter(gatewayServerBean.getInDomainFilter());
            // Added before the ip check, so a gateway without ip is still left as the only
            // TunnelVars entry.
            tunnelsBeans.add(gatewayListBean);
            if (gatewayServerBean.getIp() == null || gatewayServerBean.getIp().isEmpty())
                return false;


            if (!StringUtils.isEmpty(gatewayServerBean.getIp())) {

                String[] gatewayData = gatewayServerBean.getIp().split("\\|\\|");
                GlobalVars.getInstance().setGateway_domain_name(gatewayData[0]);
                GlobalVars.getInstance().setGateway_ip(gatewayData[1]);
                GlobalVars.getInstance().setGateWay_Name(gatewayServerBean.getName());

                String dns = gatewayServerBean.getDns();
                Log.i("onResponse_dns", "onResponse: " + dns);

                String internalDnsResolveStatus = gatewayServerBean.getInternalDnsResolveStatus();
                if (!StringUtils.isEmpty(dns)) {
                    GlobalVars.getInstance().setTunnel_DNS(dns);
                    if (!StringUtils.isEmpty(internalDnsResolveStatus)) {
                        GlobalVars.getInstance().setTunnel_DNSResolveStatus(internalDnsResolveStatus);
                    }
                }

                if (Utils.getInstance().getVersion(context)) {
                    if (!StringUtils.isEmpty(dns)) {
                        // Appended without checking for an existing copy, so each call over the
                        // same list adds one more entry.
                        String code = "UDP;" + dns + "/32;53";
                                if (GlobalVars.getInstance().getGateWay_InIpList()!=null) {
                                        GlobalVars.getInstance().getGateWay_InIpList().add(code);
                                }


                    }

                    inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                    inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();
                    // Only in this branch is the recorded gateway switched to the GlobalVars
                    // lists.
                    gatewayListBean.setInIpList(inIpList);
                    gatewayListBean.setInDomainFilter(inDomainFilter);
                    Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                    Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);


                }else {
                    inIpList = gatewayServerBean.getInIpList();
                    inDomainFilter = gatewayServerBean.getInDomainFilter();


                }




                        if (inIpList != null) {
                            for (int i = 0; i < inIpList.size(); i++) {
                                TunnelVars.getInstance().getInIpList().add(inIpList.get(i));
                                Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(i));
                            }
                        }

                        if (inDomainFilter != null) {
                            for (int i = 0; i < inDomainFilter.size(); i++) {
                                TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(i));
                                Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(i));
                            }
                        }
                String host = gatewayData[0];
                String publicPort = gatewayData[2];
                List<TelnelioTunnelRoute> tunnelRoutes = new ArrayList<>();
                TelnelioTunnelRoute route;
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                    String[] ip_one = host.split(":");
                    String spa_port = sharedPreferences.getString("PasswdStr", "");
                    try {
                        //解密
                        spa_port = EncryptUtils.getInstance().decrypt(spa_port);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                    spaGatewayData.setTelnelioPort(publicPort);
                    spaGatewayData.setSpaPassword(spa_port);
                    spaGatewayData.setTelnelioIp(ip_one[0]);
                    spaGatewayData.setSpaPort(gatewayServerBean.getSpaPort());
                    enSDKUtils.setSpaGatewayData(context, spaGatewayData);
                    SendSpa.getInstance().doSpaInGateway(context);
                    String gateWayIp = IPNetworkSegmentCalculation.findMask(ip_one[0], "255.255.0.0");
                    route = new TelnelioTunnelRoute();
                    route.setFnRouteIp(gateWayIp);
                    route.setSubnetMask("255.255.0.0");
                    tunnelRoutes.add(route);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TunnelVars.getInstance().setTunnelId(0);
                TunnelVars.getInstance().setTunnelRoutes(tunnelRoutes);

                // With one entry, 0 + 1 == 1, so a failed connection here always reports
                // STOP_SERVICE_ERROR.
                return startTunnel(context, 0, tunnelsBeans.size());

            }



        return false;
    }






    /**
     * Posts the virtual IP to API_TWO_UPDATEUSERSESSION; callBack may be null. The HTTP status and
     * reason phrase replace the body's code and message, and a parse IOException skips the
     * callback.
     */
    public void getVirtualip(Context context, VirtualipParam virtualipParam, ResultCallback<VirtualipBean> callBack) {
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TWO_UPDATEUSERSESSION.desc(), GlobalVars.POST_REQ_METHOD, virtualipParam, new HttpCallback() {
            private VirtualipBean user = new VirtualipBean();

            private ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                user.setMessages(HttpCode.ERROR_CODE.desc());
                Utils.LOG_Show("onFailure: " + user);

                if (callBack != null) {
                    callBack.cack(user);
                }
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        user = Utils.getInstance().toJson(t, VirtualipBean.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    MyLog.v(HttpCode.API_TWO_UPDATEUSERSESSION.desc(), "onResponse: " + user);

                    if (callBack != null) {
                        callBack.cack(user);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches release information with a GET on API_apkRelease, following getKey's pattern: ERROR
     * without a base URL, the usual failure message rule, and the HTTP status and reason phrase
     * replacing the body's code and message. cack must be non-null.
     */
    public void getapkRelease(Context context, ResultCallback<VersionControlBean> cack) {
        MyLog.v("API_apkRelease-----", HttpCode.EnSDK_KEY.desc());
        String saveBaseUrl = Utils.getInstance().getSaveBaseUrl(context);
        if (StringUtils.isEmpty(saveBaseUrl)) {
            VersionControlBean user = new VersionControlBean();
            user.setCode(HttpCode.ERROR.code());
            user.setMessages(HttpCode.ERROR.desc());
            cack.cack(user);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_apkRelease.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
            private VersionControlBean user = new VersionControlBean();

            @Override
            public void onFailure(Call call, IOException e) {
                user.setCode(HttpCode.ERROR_CODE.code());
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    user.setMessages(HttpCode.ERROR_CODE.desc());
                } else {
                    user.setMessages(e.getMessage());
                }
                cack.cack(user);
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String t) {
                try {
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + response);
                    if (response.code() == 200) {
                        user = Utils.getInstance().toJson(t, VersionControlBean.class);
                    }
                    user.setCode(String.valueOf(response.code()));
                    user.setMessages(response.message());
                    cack.cack(user);
                    MyLog.v(HttpCode.API_TWO_GENERATEKEY.desc(), "onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches to a saved account: logs out first, then, whatever the logout result, looks up the
     * stored LOGINBean for userName and logs in through EnSDK_TWO, mapping the Result to a
     * ResultBean. A missing account yields code "1000" with a fixed message.
     */
    public void quick_login(Context context, String userName, ResultCallback<ResultBean> cack) {
        getLoginOut(context, new ResultCallback<LoginOutBean>() {
            @Override
            public void cack(LoginOutBean loginOutBean) {
                // Runs even when getLoginOut stopped early for lack of a base URL, since that path
                // also calls back.
                LOGINBean loginBean = enSDKUtils.getLOGINBean(context,userName);
                if(loginBean==null) {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setCode("1000");
                    resultBean.setMessages("帐号错误");
                    Log.i("resultBeanresultBean", "cack: "+resultBean.getCode()+"---"+resultBean.getMessages());
                    cack.cack(resultBean);
                }else {
                    EnSDK_TWO.getInstance().EnSDK_LOGIN(context, loginBean, new ResultCallback<Result>() {
                        @Override
                        public void cack(Result resultBean) {
                            ResultBean result = new ResultBean();
                            result.setCode(resultBean.getCode());
                            result.setMessages(resultBean.getMessages());
                            cack.cack(result);
                        }
                    });
                }

            }
        });
    }



}
