/*
 * Drives an SDK session against a controller: configuration, key fetch, login, tunnel rule
 * download, tunnel start and stop, and logout. Init saves the controller host, ports and SPA
 * settings in the "jzz" preferences and stores a base URL, and most entry points fail at once with
 * HttpCode.ERROR while that URL is empty. Both login paths first fetch a key through getKey, then
 * call getLogin or messageAuth, which save a CoreDataBean and, when no strategy code comes back,
 * call getTunnel. getTunnel rebuilds the shared TunnelVars and GlobalVars state from the gateway
 * list, sends a gateway SPA, and calls startTunnel for one gateway after another until one
 * connects. StopTunnel and getLoginOut post stop events on the default EventBus before clearing
 * the virtual IP or logging out, and callers get results through ResultCallback.cack.
 */
package com.Telnelio.TunnelSdk.utils.tool.Control.control_One;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Telnelio.TunnelSdk.R;
import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelAuthenticator;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.GenerateKeyResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.LoginResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultTunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.AuthCodeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.Param.param_One.LOGINParam;
import com.Telnelio.TunnelSdk.utils.Param.param_One.LoginOutParam;
import com.Telnelio.TunnelSdk.utils.encryption.Aes;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Resquest;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

/**
 * Holds no per-call state apart from the shared tunnelListen event, so every caller of getInstance
 * works on the same object and the same event.
 */
public class Control {
    /**
     * Created eagerly when the class loads; getInstance hands out this one object and never builds
     * another.
     */
    private static Control instance = new Control();
    private static Context ctx = null;
    /**
     * Cached Utils singleton, the same object that Utils.getInstance() returns elsewhere in this
     * class.
     */
    private Utils enSDKUtils = Utils.getInstance();
    Runnable runnable;
    /**
     * StopTunnel and getLoginOut both reuse this one event object: each sets its content and then
     * posts it, so subscribers get the same instance carrying whatever status was set last.
     */
    ReceiveBean.TunnelListen tunnelListen = new ReceiveBean.TunnelListen();

    public static Control getInstance() {
        return instance;
    }

    /**
     * Returns true only when all four checks pass: a base URL is saved, at least one of the in-IP
     * list or in-domain list in TunnelVars has entries, no tunnel is running yet, and the
     * authenticator's socket reports connected. getTunnel uses the result to stop trying further
     * gateways.
     */
    private boolean startTunnel(Context context) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            return false;
        }
        // Both lists are filled by getTunnel from the gateway rules. When both are empty there is
        // nothing to route, so no connection is tried.
        if (enSDKUtils.isEmpty(TunnelVars.getInstance().getInIpList())&& enSDKUtils.isEmpty(TunnelVars.getInstance().getInDomain())) {
            return false;
        }

        // A running tunnel makes this return false without a second connect. getTunnel then treats
        // the gateway as not connected and moves on to the next one.
        if (TelnelioVpnService.isTunnelRunning()){
            return false;
        }

        // The connection attempt is left to TunnelAuthenticator, and only the returned socket's
        // isConnected state decides the result.
        TunnelAuthenticator authenticator = new TunnelAuthenticator(context);
        Socket socket = authenticator.connect(false, context);
        Log.v("EnSDK_TAG", "startTunnel: " + socket.isConnected());
        if (!socket.isConnected()){
            return false;
        }

        return true;
    }

    public void Init(final Context context, @Body INITBean initbean, ResultCallback<GenerateKey> cack){
        String INIT_dress = initbean.getEnsbrainHost();
        String dress_Port = initbean.getEnsbrainPort();
        String door_Port = initbean.getDoorPort();
        String ServerPort = initbean.getSpaServerPort();
        String PasswdStr = initbean.getSpaSharedSecret();
        int str;
        String basic = null;
        if (StringUtils.isEmpty(INIT_dress) && StringUtils.isEmpty(dress_Port)) {
            str = R.string.initialization_failed;
        } else {
            basic = "https://" + INIT_dress + ":" + dress_Port;
            if (StringUtils.isEmpty(basic)) {
                return;
            }
            // The "jzz" preferences file holds the controller host and ports, the SPA server port
            // and the SPA secret. getTunnel later reads "PasswdStr" back from it.
            SharedPreferences preferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("dress", INIT_dress);
            editor.putString("dress_Port", dress_Port);
            editor.putString("door_Port", door_Port);
            // The SPA port and secret are saved only as a pair. When either is missing, both are
            // written as empty strings, which overwrites whatever an earlier Init stored.
            if (!StringUtils.isEmpty(ServerPort) && !StringUtils.isEmpty(PasswdStr)){
                editor.putString("ServerPort", ServerPort);
                try {
                    // The secret is written in the form returned by EncryptUtils.encrypt.
                    // getTunnel passes the stored value on unchanged as the SPA password.
                    PasswdStr = EncryptUtils.getInstance().encrypt(PasswdStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                PasswdStr = "";
                editor.putString("ServerPort", "");
            }
            editor.putString("PasswdStr", PasswdStr);
            // commit writes synchronously, so the values are on disk before the base URL is saved
            // and before the callback runs.
            editor.commit();
            str = R.string.initialized_successfully;
            // The saved base URL is the value that most of the other methods test before they do
            // any work.
            Utils.getInstance().setSaveBaseUrl(context,basic);
        }
        Utils.LOG_Show(context.getString(str));
        GenerateKey result = new GenerateKey();
        // The code is ERROR only when basic stayed null, which happens only in the both-empty
        // branch. Otherwise it is OK, and the localized message matches the branch taken.
        result.setCode(basic == null ? HttpCode.ERROR.code() : HttpCode.OK.code());
        result.setMessages(context.getString(str));
        cack.cack(result);
    }

    /**
     * Re-runs getTunnel, which also resets the tunnel state and tries to connect, and repacks its
     * result into a ResultTunnelBean for the caller.
     */
    public void Reopen(Context context, ResultCallback<ResultTunnelBean> cack){
        getTunnel(context, new ResultCallback<TunnelBean>() {

            // A fresh result object is created for each Reopen call and held as a field of the
            // anonymous callback.
            ResultTunnelBean resultTunnelBean = new ResultTunnelBean();

            @Override
            public void cack(TunnelBean tunnelBean) {

                resultTunnelBean.setCode(tunnelBean.getCode());
                resultTunnelBean.setMessages(tunnelBean.getMessages());
                // Gateway fields are copied only when the message text equals "OK". The code value
                // is not tested here, unlike the login paths, which compare against HttpCode.OK.
                if (tunnelBean.getMessages().equals("OK")) {

                    // getCurrent_Version picks the response layout. True reads the per-gateway
                    // list; false reads the single server string and the shared filter_rules.
                    if (enSDKUtils.getCurrent_Version(context)){
                        // Every iteration writes the same three fields, so with several gateways
                        // the last one wins. For example, gateways A then B leave B's ip, domain
                        // filter and IP list in the result.
                        for (TunnelBean.DataBean.GatewayListBean bean :
                                tunnelBean.getData().getGateway_list()) {
                            resultTunnelBean.getGateway_list().setGatewayAddress(bean.getIp());
                            resultTunnelBean.getGateway_list().setInDomain(bean.getInDomainFilter());
                            resultTunnelBean.getGateway_list().setInIpList(bean.getInIpList());
                        }
                    }else {
                        // The other layout puts the whole server string, which holds
                        // "||"-separated parts, into the gateway address.
                        resultTunnelBean.getGateway_list().setGatewayAddress(tunnelBean.getData().getServer());
                        resultTunnelBean.getGateway_list().setInDomain(tunnelBean.getData().getFilter_rules().getIn_domain_filter());
                        resultTunnelBean.getGateway_list().setInIpList(tunnelBean.getData().getFilter_rules().getIn_ip_list());
                    }

                }
                // Fires on success and failure alike. On failure only the code and messages taken
                // from tunnelBean are set.
                cack.cack(resultTunnelBean);
            }
        });
    }

    /**
     * Only delegates to SendSpa and adds no base-URL check of its own.
     */
    public void SpaController(Context context){
        SendSpa.getInstance().doSpaInController(context);
    }

    /**
     * getTunnel also calls doSpaInGateway, right after it saves each gateway's SPA data; this
     * method lets a caller send that SPA on demand.
     */
    public void SpaGateWay(Context context){
        SendSpa.getInstance().doSpaInGateway(context);
    }

    /**
     * The boolean from startTunnel is dropped, so the caller gets no success signal. Only a
     * missing base URL is logged.
     */
    public void StartTunnel(Context context) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            Utils.LOG_Show(HttpCode.ERROR.desc());
            return;
        }
        startTunnel(context);
    }

    /**
     * Stops the tunnel, announces the new status, then clears the virtual IP on the server. type
     * must not be null, since equals is called on it.
     */
    public void StopTunnel(Context context, String type) {
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            Utils.LOG_Show(HttpCode.ERROR.desc());
            return;
        }
        // Posted to the default EventBus with the caller's type; subscribers registered through
        // TunnelListenSignUp receive it.
        EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, type));
        // The type "888" selects the STOP_SERVICE_ERROR status; any other type reports
        // STOP_SERVICE.
        if (type.equals("888")){
            tunnelListen.setMycontent(HttpCode.STOP_SERVICE_ERROR.code(),HttpCode.STOP_SERVICE_ERROR.desc());
        }else {
            tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(),HttpCode.STOP_SERVICE.desc());
        }
        EventBus.getDefault().post(tunnelListen);
        VirtualipParam virtualipParam = new VirtualipParam();
            // The server type decides which endpoint clears the address. Type 1 uses
            // clearVirtualIp with the session token; any other value sends an empty virtual IP
            // through Control_Two.
            if (Utils.getInstance().getSERVERTYPE(context)== 1){
                // The session id is the user token that getLogin or messageAuth saved in
                // CoreDataBean (the login sid).
                virtualipParam.setSessionId(enSDKUtils.getCoreData(context).getUser_Token());
                clearVirtualIp(context,virtualipParam);
            }else {
                // 清空虚拟IP
                virtualipParam.setVirtualIp("");
                // The callback is empty, so the outcome of this request is not acted on.
                Control_Two.getInstance().getVirtualip(context,virtualipParam, new ResultCallback<VirtualipBean>() {
                    @Override
                    public void cack(VirtualipBean virtualipBean) {
                    }
                });
            }
    }

    public void TunnelListenSignUp(Context context){
        EventBus.getDefault().register(context);
    }

    /**
     * Signature login. The steps run in order: base-URL check, getKey, then a key-not-empty check,
     * a signature/plain check, and finally messageAuth with the key. The signature and plain text
     * are checked only after the key request, so empty input still costs one round trip.
     */
    public void authLogin(final Context context, final String signature , final String plain,
                          final ResultCallback cack){
        ResultBean resultBean = new ResultBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }

        getKey(context, new ResultCallback<GenerateKeyResult>() {
            // This callback-local result is separate from the outer resultBean, which only serves
            // the early base-URL failure.
            ResultBean resultBean = new ResultBean();
            @Override
            public void cack(final GenerateKeyResult gkbean) {
                // The key request's code must equal the OK code. Otherwise its own code and
                // messages are passed straight to the caller.
                if (gkbean.getCode().equals(HttpCode.OK.code())){
                    String toKen = gkbean.getData();
                    // A successful response without key data is reported as ERROR_KEY_ERROR rather
                    // than sent on to the server.
                    if (StringUtils.isEmpty(toKen)){
                        Utils.LOG_Show(context.getString(R.string.key_is_empty));
                        resultBean.setCode(HttpCode.ERROR_KEY_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_KEY_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }

                    if (StringUtils.isEmpty(signature) || StringUtils.isEmpty(plain)){
                        resultBean.setCode(HttpCode.ERROR_SIGN_LOGIN_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_SIGN_LOGIN_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }

                    // The fetched key goes in as datakey, which messageAuth returns to the caller
                    // as userkey. The caller's callback gets whatever messageAuth produces.
                    messageAuth(context, signature, plain, toKen, new ResultCallback(){
                        @Override
                        public void cack(Object o) {
                            cack.cack(o);
                        }
                    });

                }else {
                    resultBean.setCode(gkbean.getCode());
                    resultBean.setMessages(gkbean.getMessages());
                    cack.cack(resultBean);
                }
            }
        });
    }

    /**
     * Sends a PUT to the clear-virtual-IP endpoint. It takes no callback; the result is only
     * logged.
     */
    public void clearVirtualIp(Context context,VirtualipParam param){
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_CLEARVIRTUALIP.desc(), GlobalVars.PUT_REQ_METHOD, param, new HttpCallback() {
            private com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean user = new com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean();
            @Override
            public void onFailure(Call call, IOException e) {
                // Logs the still-empty bean, since nothing is filled in on failure.
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String string) {
                try {
                    MyLog.v(HttpCode.API_CLEARVIRTUALIP.desc(),"onResponse: " + response);
                    // A 200 status parses the body into the bean; any other status stores the HTTP
                    // code and reason phrase instead.
                    if (response.code() == 200){// 请求成功
                        user = Utils.getInstance().toJson(string, com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean.class);
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                    }
                    MyLog.v(HttpCode.API_CLEARVIRTUALIP.desc(),"onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests an auth code by POST with an empty string body. Like the other request methods, it
     * answers at once with HttpCode.ERROR when no base URL is saved.
     */
    public void getAuthCode(final Context context , final ResultCallback<AuthCodeBean> callBack){
        final AuthCodeBean resultBean = new AuthCodeBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            callBack.cack(resultBean);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_GET_AUTHCODE.desc(), GlobalVars.POST_REQ_METHOD, "", new HttpCallback() {
            private AuthCodeBean authCodeBean = new AuthCodeBean();
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure message rule, used again in getKey, getLogin, getLoginOut, getTunnel
                // and messageAuth: if the exception text contains the ERROR_EXCEPTION description,
                // the fixed ERROR_CODE description replaces the raw exception message.
                authCodeBean.setCode(HttpCode.ERROR_CODE.code());
                String text;
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    text = HttpCode.ERROR_CODE.desc();
                } else {
                    text = e.getMessage();
                }
                authCodeBean.setMessages(text);
                callBack.cack(authCodeBean);
                Utils.LOG_Show("onFailure: " + authCodeBean);
            }

            @Override
            public void onResponse(Call call, Response response, String string) {
                try {
                    MyLog.v(HttpCode.API_GET_AUTHCODE.desc(),"onResponse: " + response);
                    if (response.code() == 200){// 请求成功
                        authCodeBean = Utils.getInstance().toJson(string, AuthCodeBean.class);
                    } else {
                        authCodeBean.setCode(String.valueOf(response.code()));
                        authCodeBean.setMessages(response.message());
                    }
                    MyLog.v(HttpCode.API_GET_AUTHCODE.desc(),"onResponse: " + authCodeBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Called after the try block, so the callback still fires if parsing throws
                // IOException. In that case it carries the bean as it was before parsing.
                callBack.cack(authCodeBean);
            }
        });
    }

    /**
     * Fetches the key with a GET. Its data string is what getLoginKey uses to encrypt the password
     * and what authLogin passes to messageAuth.
     */
    public void getKey(final Context context ,final ResultCallback<GenerateKeyResult> cack){
        GenerateKeyResult resultBean = new GenerateKeyResult();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_GENERATEKEY.desc(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback() {
                    private GenerateKeyResult user = new GenerateKeyResult();
                    @Override
                    public void onFailure(Call call, IOException e) {
                        user.setCode(HttpCode.ERROR_CODE.code());
                        String text;
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            text = HttpCode.ERROR_CODE.desc();
                        } else {
                            text = e.getMessage();
                        }
                        user.setMessages(text);
                        cack.cack(user);
                        Utils.LOG_Show("onFailure: " + user);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String string) {
                        try {
                            MyLog.v(HttpCode.API_GENERATEKEY.desc(),"onResponse: " + response);
                            if (response.code() == 200){// 请求成功
                                user = Utils.getInstance().toJson(string, GenerateKeyResult.class);
                            } else {
                                user.setCode(String.valueOf(response.code()));
                                user.setMessages(response.message());
                            }
                            // Here the callback sits inside the try block, so an IOException from
                            // toJson means the callback is not called.
                            cack.cack(user);
                            MyLog.v(HttpCode.API_GENERATEKEY.desc(),"onResponse: " + user);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 获取登录且隧道信息
    public void getLogin(boolean isTunnel, final Context context , LOGINParam param, final ResultCallback cack){
        // Posts the login request. On success it stores a CoreDataBean and fills the result's
        // data, and then, when the strategy code is empty and isTunnel is false, chains getTunnel
        // before answering. With isTunnel true the tunnel rules are not fetched. The result object
        // declared here is used only for the early failure.
        ResultBean resultBean = new ResultBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_LOGIN.desc(), GlobalVars.POST_REQ_METHOD, param, new HttpCallback() {
                    // This callback field shadows the outer resultBean and is the object every
                    // response path delivers.
                    private ResultBean resultBean = new ResultBean();
                    @Override
                    public void onFailure(Call call, IOException e) {
                        resultBean.setCode(HttpCode.ERROR_CODE.code());
                        String text;
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            text = HttpCode.ERROR_CODE.desc();
                        } else {
                            text = e.getMessage();
                        }
                        resultBean.setMessages(text);
                        cack.cack(resultBean);
                        Utils.LOG_Show("onFailure: " + resultBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String string) {
                        // Starts as a blank LoginResult, so the non-200 branch reads its messages
                        // from this unparsed object.
                        LoginResult dataBean = new LoginResult();
                        try {
                            MyLog.v(HttpCode.API_LOGIN.desc(),"onResponse: " + response);
                            if (response.code() == 200){// 请求成功
                                dataBean = Utils.getInstance().toJson(string, LoginResult.class);
                                // Code and messages are copied before branching, so every later
                                // callback carries the server's login code, unless getTunnel
                                // overwrites them.
                                resultBean.setCode(dataBean.getCode());
                                resultBean.setMessages(dataBean.getMessages());
                                // The nested data object is filled in place, so the fields set
                                // below reach the caller through resultBean.
                                ResultBean.DataBean data = resultBean.getData();
                                if (dataBean.getCode().equals(HttpCode.OK.code())){

                                    LoginResult.DataBean result = dataBean.getData();
                                    // Must be saved before getTunnel runs, because getTunnel
                                    // builds its URL from the stored user id. StopTunnel and
                                    // getLoginOut also read the token, id and name from this saved
                                    // object.
                                    CoreDataBean coreDataBean = new CoreDataBean();
                                    coreDataBean.setName(result.getName());
                                    coreDataBean.setUser_Name(result.getUsername());
                                    coreDataBean.setUser_Rank(result.getRank());
                                    coreDataBean.setUser_Token(result.getSid());
                                    coreDataBean.setUser_Id(result.getId());
                                    coreDataBean.setMd5Email(result.getMd5Email());
                                    coreDataBean.setEmail(result.getEmail());
                                    coreDataBean.setMd5Mobile(result.getMd5Mobile());
                                    coreDataBean.setMobile(result.getMobile());
                                    coreDataBean.setStrategyCode(result.getStrategyCode());
                                    coreDataBean.setStrongPass(result.isStrongPass());
                                    // The account field gets the username as well, the same value
                                    // given to User_Name.
                                    coreDataBean.setAccount(result.getUsername());
                                    enSDKUtils.setCoreData(context,coreDataBean);



                                    // userkey returns the key that getLoginKey fetched and put in
                                    // the param, not a value from the login response.
                                    data.setUserkey(param.getKey());
                                    data.setUsername(result.getUsername());
                                    data.setUserid(result.getId());
                                    data.setEmail(result.getEmail());
                                    data.setMd5Email(result.getMd5Email());
                                    data.setMobile(result.getMobile());
                                    data.setMd5Mobile(result.getMd5Mobile());
                                    data.setStrategyCode(result.getStrategyCode());
                                    data.setStrategyMessage(result.getStrategyMessage());
                                    data.setStrongPass(result.isStrongPass());
                                    // The token handed to the caller is the login sid, the same
                                    // value saved as User_Token.
                                    data.setToKen(result.getSid());
                                    data.setRank(result.getRank());
                                    // The cookie comes from Utils after the login response, so it
                                    // reflects whatever that helper holds at this point.
                                    data.setCookie(enSDKUtils.getCookie(context));


                                    // A non-empty strategy code ends the flow at this point: the
                                    // caller gets the login data and the strategy message, and no
                                    // tunnel rules are fetched.
                                    if (StringUtils.isEmpty(dataBean.getData().getStrategyCode())){

                                        if (!isTunnel) {
                                            getTunnel(context, new ResultCallback<TunnelBean>() {
                                                @Override
                                                public void cack(TunnelBean tunnelBean) {
                                                    // The tunnel result's code and messages replace the
                                                    // login's, so a tunnel failure becomes the overall
                                                    // result even though the login data and the saved
                                                    // CoreDataBean remain.
                                                    resultBean.setCode(tunnelBean.getCode());
                                                    resultBean.setMessages(tunnelBean.getMessages());
                                                    if (tunnelBean.getCode().equals(HttpCode.OK.code())) {

                                                        // Same layout choice as in Reopen. With the
                                                        // per-gateway layout the last gateway's values are
                                                        // the ones left in the data.
                                                        if (enSDKUtils.getCurrent_Version(context)){
                                                            for (TunnelBean.DataBean.GatewayListBean bean :
                                                                    tunnelBean.getData().getGateway_list()) {
                                                                data.getGateway_list().setGatewayAddress(bean.getIp());
                                                                data.getGateway_list().setInDomain(bean.getInDomainFilter());
                                                                data.getGateway_list().setInIpList(bean.getInIpList());
                                                            }
                                                        }else {
                                                            data.getGateway_list().setGatewayAddress(tunnelBean.getData().getServer());
                                                            data.getGateway_list().setInDomain(tunnelBean.getData().getFilter_rules().getIn_domain_filter());
                                                            data.getGateway_list().setInIpList(tunnelBean.getData().getFilter_rules().getIn_ip_list());
                                                        }

                                                    }
                                                    cack.cack(resultBean);
                                                }
                                            });
                                        }else {
                                            // isTunnel true skips the tunnel fetch and answers
                                            // with the login data alone.
                                            cack.cack(resultBean);
                                        }

                                    }else {
                                        cack.cack(resultBean);
                                    }
                                }else {
                                    cack.cack(resultBean);
                                }

                            } else {
                                // Non-200 status: the code is the HTTP status, and the messages
                                // come from the blank LoginResult created above, not from
                                // response.message() as in the other methods.
                                resultBean.setCode(String.valueOf(response.code()));
                                resultBean.setMessages(dataBean.getMessages());
                                cack.cack(resultBean);
                            }

                            MyLog.v(HttpCode.API_LOGIN.desc(),"onResponse: " + dataBean);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Username/password login. The steps run in order: base-URL check, getKey, key check,
     * credential check, AES encryption of the password, then getLogin with the tunnel flag taken
     * from loginBean.
     */
    public void getLoginKey(final Context context , @Body final LOGINBean loginBean, final ResultCallback cack){
        ResultBean resultBean = new ResultBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }

        getKey(context, new ResultCallback<GenerateKeyResult>() {
            // Callback-local result used for the key and credential failures. It stays blank on
            // the success path, because getLogin delivers that answer.
            ResultBean resultBean = new ResultBean();
            @Override
            public void cack(final GenerateKeyResult gkbean) {
                if (gkbean.getCode().equals(HttpCode.OK.code())){
                    String toKen = gkbean.getData();
                    if (StringUtils.isEmpty(toKen)){
                        Utils.LOG_Show(context.getString(R.string.key_is_empty));
                        resultBean.setCode(HttpCode.ERROR_KEY_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_KEY_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }

                    // The credentials are checked only after the key request has returned, so
                    // missing input still makes one network call.
                    final String password = loginBean.getPassword();
                    String username = loginBean.getUsername();
                    if (StringUtils.isEmpty(password) || StringUtils.isEmpty(username)){
                        resultBean.setCode(HttpCode.ERROR_ACCOUNT_ERROR.code());
                        resultBean.setMessages(HttpCode.ERROR_ACCOUNT_ERROR.desc());
                        cack.cack(resultBean);
                        return;
                    }

                    // 密码加密
                    String pwd = Aes.encrypt(password, toKen, new StringBuilder(toKen).reverse().toString());
                    // The key is sent along with the encrypted password, and getLogin returns it
                    // to the caller as userkey. Aes.encrypt received the key and its reverse, so
                    // for a key "abcd" the third argument is "dcba".
                    LOGINParam param = new LOGINParam();
                    param.setUsername(username);
                    param.setPassword(pwd);
                    param.setKey(toKen);
                    // isTunnelFlag maps onto getLogin's isTunnel, where true skips the tunnel
                    // fetch.
                    getLogin(loginBean.isTunnelFlag(),context, param, new ResultCallback() {
                        @Override
                        public void cack(Object o) {
                            cack.cack(o);
                        }
                    });
                }else {
                    resultBean.setCode(gkbean.getCode());
                    resultBean.setMessages(gkbean.getMessages());
                    cack.cack(resultBean);
                }
                // Logs the local result, which is blank on the success path because getLogin
                // answers the caller directly.
                MyLog.v(HttpCode.API_GENERATEKEY.desc(),"onResponse: " + resultBean);
            }
        });
    }


    /**
     * Logs out. After the base-URL check it posts the stop events first and only then sends the
     * logout request, so the tunnel stop is requested whether or not logout succeeds.
     */
    public void getLoginOut(Context context , final ResultCallback cack){
        LoginOutBean resultBean = new LoginOutBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }

        // The type "-1" is the value this path gives the stop event; STOP_SERVICE is the status
        // always reported here.
        EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "-1"));
        tunnelListen.setMycontent(HttpCode.STOP_SERVICE.code(),HttpCode.STOP_SERVICE.desc());
        EventBus.getDefault().post(tunnelListen);

        // Relies on the CoreDataBean saved by a successful login for the user id and name sent to
        // the server.
        CoreDataBean coreDataBean = enSDKUtils.getCoreData(context);
        LoginOutParam param = new LoginOutParam();
        param.setUserId(coreDataBean.getUser_Id());
        param.setUsername(coreDataBean.getUser_Name());

        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_LOGOUT.desc(), GlobalVars.POST_REQ_METHOD, param, new HttpCallback() {
                    private LoginOutBean user = new LoginOutBean();
                    @Override
                    public void onFailure(Call call, IOException e) {
                        user.setCode(HttpCode.ERROR_CODE.code());
                        String text;
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            text = HttpCode.ERROR_CODE.desc();
                        } else {
                            text = e.getMessage();
                        }
                        user.setMessages(text);
                        cack.cack(user);
                        Utils.LOG_Show("onFailure: " + user);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String string) {
                        try {
                            MyLog.v(HttpCode.API_LOGOUT.desc(),"onResponse: " + response);
                            // 200 parses the body; any other status reports the HTTP code and
                            // reason phrase, and the callback follows in both cases.
                            if (response.code() == 200){// 请求成功
                                user = Utils.getInstance().toJson(string, LoginOutBean.class);
                            } else {
                                user.setCode(String.valueOf(response.code()));
                                user.setMessages(response.message());
                            }
                            cack.cack(user);
                            MyLog.v(HttpCode.API_LOGOUT.desc(),"onResponse: " + user);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Downloads the terminal rules for the stored user. On an OK code it resets and rebuilds the
     * shared tunnel state, then goes through the gateways and tries each until startTunnel
     * succeeds. The callback fires only after those attempts.
     */
    public void getTunnel(final Context context , final ResultCallback cack){
        TunnelBean resultBean = new TunnelBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultBean.setCode(HttpCode.ERROR.code());
            resultBean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultBean);
            return;
        }

        // The URL is the rules path with the stored CoreDataBean user id appended, so a login must
        // have saved that data first.
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_TERMINALRULES.desc() + enSDKUtils.getCoreData(context).getUser_Id(), GlobalVars.GET_REQ_METHOD, null, new HttpCallback(){
                    private TunnelBean tunnelBean = new TunnelBean();
                    @Override
                    public void onFailure(Call call, IOException e) {
                        tunnelBean.setCode(HttpCode.ERROR_CODE.code());
                        String text;
                        if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                            text = HttpCode.ERROR_CODE.desc();
                        } else {
                            text = e.getMessage();
                        }
                        tunnelBean.setMessages(text);
                        // Data is set to null on failure, so callers must check the code before
                        // reading getData(); the login paths do this with the OK code, and Reopen
                        // compares the message with "OK".
                        tunnelBean.setData(null);
                        cack.cack(tunnelBean);
                        Utils.LOG_Show("onFailure: " + tunnelBean);
                    }

                    @Override
                    public void onResponse(Call call, Response response, String string) {
                        try {
                            MyLog.v(HttpCode.API_TERMINALRULES.desc(),"onResponse: " + response);
                            if (response.code() == 200){// 清求成功
                                tunnelBean = Utils.getInstance().toJson(string, TunnelBean.class);
                                // Only an OK code touches shared state. Other codes leave
                                // TunnelVars and GlobalVars as an earlier call set them.
                                if (tunnelBean.getCode().equals(HttpCode.OK.code())){
                                    // The raw JSON is cleared first and stored again only when the
                                    // gateway list has entries.
                                    GlobalVars.getInstance().setConnect_json(null);
                                    // Clearing both lists and the bean list first means they
                                    // reflect only this response. The per-gateway loop below then
                                    // appends to them.
                                    TunnelVars.getInstance().getInIpList().clear();
                                    TunnelVars.getInstance().getInDomain().clear();
                                    List<TunnelBean.DataBean.GatewayListBean> gateway_list = tunnelBean.getData().getGateway_list();
                                    List<GatewayListBean> list = TunnelVars.getInstance().getTunnelsBeans();
                                    list.clear();

                                    // Copies every gateway into TunnelVars in order. After the
                                    // clear, add(i, bean) is the same as appending.
                                    for (int i = 0; i < gateway_list.size(); i++) {
                                        GatewayListBean bean = new GatewayListBean();
                                        TunnelBean.DataBean.GatewayListBean listBean = gateway_list.get(i);
                                        bean.setId(listBean.getId());
                                        bean.setIp(listBean.getIp());
                                        bean.setDns(listBean.getDns());
                                        bean.setSpaPort(listBean.getSpaPort());
                                        bean.setInternalDnsResolveStatus(listBean.getInternalDNSResolveStatus());
                                        bean.setInIpList(listBean.getInIpList());
                                        bean.setInDomain(listBean.getInDomain());
                                        bean.setInDomainFilter(listBean.getInDomainFilter());
                                        list.add(i, bean);
                                    }

                                    if (!enSDKUtils.isEmpty(gateway_list)){
                                        GlobalVars.getInstance().setConnect_json(string);
                                        for (int i = 0; i < gateway_list.size(); i++) {

                                            // The ip value must hold "||"-separated parts, or
                                            // index 1 throws. For example "a||b" sets the domain
                                            // name "a" and the ip "b".
                                            String gateway = gateway_list.get(i).getIp();

                                            if (!StringUtils.isEmpty(gateway)) {
                                                // These GlobalVars fields are overwritten on each
                                                // iteration. After the loop they hold the gateway
                                                // that connected or, if none did, the last one
                                                // tried.
                                                GlobalVars.getInstance().setGateway_domain_name(gateway.split("\\|\\|")[0]);
                                                GlobalVars.getInstance().setGateway_ip(gateway.split("\\|\\|")[1]);
                                                GlobalVars.getInstance().setGateway_id(gateway_list.get(i).getId());

                                                Utils.getInstance().setGateway_Ip(context, gateway_list.get(i).getIp());

                                                String DNS = gateway_list.get(i).getDns();
                                                String DNSResolveStatus = gateway_list.get(i).getInternalDNSResolveStatus();
                                                // DNS is stored only when it is non-empty, and the
                                                // resolve status only when both are non-empty.
                                                // Otherwise the earlier values stay in place.
                                                if (!StringUtils.isEmpty(DNS)) {
                                                    GlobalVars.getInstance().setTunnel_DNS(DNS);
                                                    if (!StringUtils.isEmpty(DNSResolveStatus)) {
                                                        GlobalVars.getInstance().setTunnel_DNSResolveStatus(DNSResolveStatus);
                                                    }
                                                }

                                                // With the older layout the shared filter_rules IP
                                                // list replaces the list and no domains are added.
                                                // With the per-gateway layout each gateway's IPs and
                                                // domains are appended, so entries build up: a first
                                                // gateway with two IPs and a second with one leave
                                                // three IPs when the second is tried.
                                                if (!enSDKUtils.getCurrent_Version(context)) {
                                                    List<String> inIpList = tunnelBean.getData().getFilter_rules().getIn_ip_list();
                                                    TunnelVars.getInstance().setInIpList(inIpList);
                                                } else {
                                                    List<String> inIpList1 = gateway_list.get(i).getInIpList();
                                                    for (int j = 0; j < inIpList1.size(); j++) {
                                                        TunnelVars.getInstance().getInIpList().add(inIpList1.get(j));
                                                    }

                                                    List<String> inDomainFilter = gateway_list.get(i).getInDomainFilter();
                                                    for (int j = 0; j < inDomainFilter.size(); j++) {
                                                        TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(j));
                                                    }
                                                }
                                            }

                                            // server parts are separated by "||": [1] is host:port, [2] the gateway port
                                            String[] server = tunnelBean.getData().getServer().split("\\|\\|");
                                            // The parts come from the response's single server
                                            // value, not from the current gateway, so every
                                            // iteration uses the same host, port and gateway port.
                                            // At least three parts are needed.
                                            String UserInputUrl = server[1];
                                            String GatewayPort = server[2];

                                            // A fresh route list is built for each gateway and
                                            // holds at most one route.
                                            List<TelnelioTunnelRoute> lists = new ArrayList<>();
                                            // Any exception from parsing, SPA sending or the mask
                                            // calculation is caught here. The tunnel id and the
                                            // possibly empty route list are still set, and
                                            // startTunnel is still tried.
                                            try {
                                                SharedPreferences sharedPreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);

                                                // The user input URL is split at ":", for example
                                                // "h:8443" gives host "h" and port 8443. A
                                                // non-numeric port makes parseInt throw, which the
                                                // catch below handles.
                                                String[] split = UserInputUrl.split(":");
                                                GlobalVars.getInstance().setUserInputUrl(split[0]);
                                                GlobalVars.getInstance().setUserInputPort(Integer.parseInt(split[1]));
                                                // The SPA password is the value Init stored in
                                                // "PasswdStr", or empty when Init got no SPA
                                                // settings.
                                                String PasswdStr = sharedPreferences.getString("PasswdStr", "");

                                                // The gateway SPA data combines the gateway port and
                                                // host from the server value with this gateway's own
                                                // SPA port and the stored password.
                                                CoreDataBean.SpaGatewayData data = new CoreDataBean.SpaGatewayData();
                                                data.setTelnelioPort(GatewayPort);
                                                data.setSpaPassword(PasswdStr);
                                                data.setTelnelioIp(split[0]);
                                                data.setSpaPort(gateway_list.get(i).getSpaPort());
                                                enSDKUtils.setSpaGatewayData(context, data);

                                                Log.i("spa_Gatewayport", "onResponse: " + GatewayPort);
                                                Log.i("spa_Gatewayport", "onResponse: " + split[0]);
                                                Log.i("spa_Gatewayport", "onResponse: " + gateway_list.get(i).getSpaPort());

                                                // The SPA data is saved first, so it is already
                                                // stored when doSpaInGateway is called.
                                                SendSpa.getInstance().doSpaInGateway(context);

                                                String FnRouteIp = IPNetworkSegmentCalculation.findMask(split[0], "255.255.0.0");
                                                TelnelioTunnelRoute telnelioTunnelRoute = new TelnelioTunnelRoute();
                                                telnelioTunnelRoute.setFnRouteIp(FnRouteIp);
                                                telnelioTunnelRoute.setSubnetMask("255.255.0.0");

                                                lists.add(telnelioTunnelRoute);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The tunnel id is the gateway's index in the list,
                                            // set together with its routes before each startTunnel
                                            // attempt.
                                            TunnelVars.getInstance().setTunnelId(i);
                                            TunnelVars.getInstance().setTunnelRoutes(lists);
                                            // True stops the loop at the first gateway that
                                            // connects. False moves on to the next gateway, so
                                            // when none connects the loop runs to the end.
                                            if (startTunnel(context)) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Runs after the gateway loop, so the caller hears back only after
                                // every connection attempt is done.
                                cack.cack(tunnelBean);
                            } else {
                                // Non-200 status: nothing shared is reset, and the code and reason
                                // phrase go to the caller.
                                tunnelBean.setCode(String.valueOf(response.code()));
                                tunnelBean.setMessages(response.message());
                                cack.cack(tunnelBean);
                            }

                            MyLog.v(HttpCode.API_TERMINALRULES.desc(),"onResponse: " + tunnelBean);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Sends a PUT with the given virtual-IP data to the user-session endpoint. It has no callback,
     * so the outcome is only logged.
     */
    public void getVirtualip(Context context , final VirtualipParam data){
        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_UPDATEUSERSESSION.desc(), GlobalVars.PUT_REQ_METHOD, data, new HttpCallback(){
            private com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean user = new com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean();
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.LOG_Show("onFailure: " + user);
            }

            @Override
            public void onResponse(Call call, Response response, String string) {
                try {
                    MyLog.v(HttpCode.API_UPDATEUSERSESSION.desc(),"onResponse: " + response);
                    Log.i("asdjkahsiuhzciun", "onResponse: " + response.code());
                    // 200 parses the body; other statuses keep the HTTP code and reason phrase,
                    // and neither outcome reaches a caller.
                    if (response.code() == 200){// 请求成功
                        user = Utils.getInstance().toJson(string, com.Telnelio.TunnelSdk.utils.Bean.bean_One.VirtualipBean.class);
                        Log.i("asdjkahsiuhzciun", "onResponse000: " + response.code());
                    } else {
                        user.setCode(String.valueOf(response.code()));
                        user.setMessages(response.message());
                        Log.i("asdjkahsiuhzciun", "onResponse111: " + response.code());
                    }
                    MyLog.v(HttpCode.API_UPDATEUSERSESSION.desc(),"onResponse: " + user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Signature login request. Its success path matches getLogin's, but it takes no tunnel flag:
     * getTunnel always runs when the strategy code is empty, and datakey becomes the returned
     * userkey.
     */
    public void messageAuth(final Context context,String signature , String plain, final String datakey, final ResultCallback<ResultBean> cack){
        ResultBean resultbean = new ResultBean();
        if (StringUtils.isEmpty(Utils.getInstance().getSaveBaseUrl(context))){
            resultbean.setCode(HttpCode.ERROR.code());
            resultbean.setMessages(HttpCode.ERROR.desc());
            cack.cack(resultbean);
            return;
        }

        // The signature and plain text are sent as a two-entry map request body; Resquest handles
        // how it is encoded.
        Map<String ,String> pam = new HashMap<>();
        pam.put("signature",signature);
        pam.put("plain",plain);

        Resquest.getInstance().HttpReq1Controller(context, HttpCode.API_AUTH_LOGIN.desc(), GlobalVars.POST_REQ_METHOD, pam, new HttpCallback() {
            private ResultBean resultBean = new ResultBean();

            @Override
            public void onFailure(Call call, IOException e) {
                resultBean.setCode(HttpCode.ERROR_CODE.code());
                String text;
                if (e.toString().contains(HttpCode.ERROR_EXCEPTION.desc())) {
                    text = HttpCode.ERROR_CODE.desc();
                } else {
                    text = e.getMessage();
                }
                resultBean.setMessages(text);
                cack.cack(resultBean);
                Utils.LOG_Show("onFailure: " + resultBean);
            }

            @Override
            public void onResponse(Call call, Response response, String string) {
                // A blank LoginResult, so a non-200 status reports messages from this unparsed
                // object.
                LoginResult dataBean = new LoginResult();
                try {
                    MyLog.v(HttpCode.API_AUTH_LOGIN.desc(),"onResponse: " + response);
                    if (response.code() == 200){// 请求成功
                        dataBean = Utils.getInstance().toJson(string, LoginResult.class);
                        resultBean.setCode(dataBean.getCode());
                        resultBean.setMessages(dataBean.getMessages());
                        ResultBean.DataBean data = resultBean.getData();
                        // Only an OK code saves the CoreDataBean and fills the data; any other
                        // code returns just the server's code and messages.
                        if (dataBean.getCode().equals(HttpCode.OK.code())){

                            LoginResult.DataBean result = dataBean.getData();
                            CoreDataBean coreDataBean = new CoreDataBean();
                            coreDataBean.setName(result.getName());
                            coreDataBean.setUser_Name(result.getUsername());
                            coreDataBean.setUser_Rank(result.getRank());
                            coreDataBean.setUser_Token(result.getSid());
                            coreDataBean.setUser_Id(result.getId());
                            coreDataBean.setMd5Email(result.getMd5Email());
                            coreDataBean.setEmail(result.getEmail());
                            coreDataBean.setMd5Mobile(result.getMd5Mobile());
                            coreDataBean.setMobile(result.getMobile());
                            coreDataBean.setStrategyCode(result.getStrategyCode());
                            coreDataBean.setStrongPass(result.isStrongPass());
                            coreDataBean.setAccount(result.getUsername());
                            // Saved before getTunnel, which builds its URL from this stored user
                            // id.
                            enSDKUtils.setCoreData(context,coreDataBean);



                            // userkey is the key fetched by authLogin, passed through unchanged.
                            data.setUserkey(datakey);
                            data.setUsername(result.getUsername());
                            data.setUserid(result.getId());
                            data.setEmail(result.getEmail());
                            data.setMd5Email(result.getMd5Email());
                            data.setMobile(result.getMobile());
                            data.setMd5Mobile(result.getMd5Mobile());
                            data.setStrategyCode(result.getStrategyCode());
                            data.setStrategyMessage(result.getStrategyMessage());
                            data.setStrongPass(result.isStrongPass());
                            data.setToKen(result.getSid());
                            data.setRank(result.getRank());
                            data.setCookie(enSDKUtils.getCookie(context));


                            // A non-empty strategy code returns the login data without fetching
                            // tunnel rules.
                            if (StringUtils.isEmpty(dataBean.getData().getStrategyCode())){


                                getTunnel(context, new ResultCallback<TunnelBean>() {
                                    @Override
                                    public void cack(TunnelBean tunnelBean) {
                                        // The tunnel code and messages overwrite the login's, so a
                                        // failed rule fetch is what the caller sees as the result.
                                        resultBean.setCode(tunnelBean.getCode());
                                        resultBean.setMessages(tunnelBean.getMessages());
                                        if (tunnelBean.getCode().equals(HttpCode.OK.code())) {

                                            // The layout choice and the last-gateway-wins copy
                                            // work the same as in getLogin.
                                            if (enSDKUtils.getCurrent_Version(context)){
                                                for (TunnelBean.DataBean.GatewayListBean bean :
                                                        tunnelBean.getData().getGateway_list()) {
                                                    data.getGateway_list().setGatewayAddress(bean.getIp());
                                                    data.getGateway_list().setInDomain(bean.getInDomainFilter());
                                                    data.getGateway_list().setInIpList(bean.getInIpList());
                                                }
                                            }else {
                                                data.getGateway_list().setGatewayAddress(tunnelBean.getData().getServer());
                                                data.getGateway_list().setInDomain(tunnelBean.getData().getFilter_rules().getIn_domain_filter());
                                                data.getGateway_list().setInIpList(tunnelBean.getData().getFilter_rules().getIn_ip_list());
                                            }

                                        }
                                        cack.cack(resultBean);
                                    }
                                });

                            }else {
                                cack.cack(resultBean);
                            }
                        }else {
                            cack.cack(resultBean);
                        }

                    } else {
                        // The HTTP status becomes the code, and the messages come from the blank
                        // LoginResult because the body was not parsed.
                        resultBean.setCode(String.valueOf(response.code()));
                        resultBean.setMessages(dataBean.getMessages());
                        cack.cack(resultBean);
                    }

                    MyLog.v(HttpCode.API_AUTH_LOGIN.desc(),"onResponse: " + dataBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
