/*
 * Exposes the tunnel SDK as one eagerly created singleton. Each public method logs a description
 * from HttpCode and then hands off to the Control or Control_Two singletons, usually wrapping the
 * caller's ResultCallback. The login and auth calls add a one-second polling loop on a Handler. It
 * holds the result until the shared flags in Utils and TunnelVars allow delivery, then stamps on
 * the tunnel-running state. Tunnel state, virtual IP, log switch and server config live in shared
 * singletons (TunnelVars, GlobalVars, Utils, TelnelioVpnService), which these methods read or
 * reset.
 */
package com.Telnelio.TunnelSdk.prenser;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.GenerateKeyResult;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultTunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.AuthCodeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.BroadCastManager;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CrashHandler;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.NetworkConnectChangedReceiver;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

public class EnSDK {
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static EnSDK instance = new EnSDK();


    public static EnSDK getInstance() {
        return instance;
    }


    /**
     * 功    能：初始化参数
     * 输入参数：初始化需要的参数
     * 输出参数：回调 GenerateKey（可为空）
     * 备    注：初始化参数
     */
    public void EnSDK_INIT(Context context, INITBean params, @Nullable ResultCallback<GenerateKey> cack) {
        // Every public entry point logs first, using the description of its HttpCode constant.
        MyLog.v("EnSDK_INIT-----", HttpCode.EnSDK_INIT.desc());
        // The wrapper forwards only when a callback was given, which is what makes the cack
        // argument optional here.
        Control.getInstance().Init(context, params, new ResultCallback<GenerateKey>() {
            @Override
            public void cack(GenerateKey back) {
                if (cack != null) {
                    cack.cack(back);
                }
            }
        });
    }

    /**
     * 功    能：获取密钥
     * 输入参数：context
     * 输出参数：回调 GenerateKeyResult
     * 备    注：回调方式获取请求结果，无返回值。
     */
    public void EnSDK_KEY(Context context, ResultCallback<GenerateKeyResult> cack) {
        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());
        // Unlike EnSDK_INIT, the wrapper calls cack with no null check, so a callback must be
        // supplied.
        Control.getInstance().getKey(context, new ResultCallback<GenerateKeyResult>() {
            @Override
            public void cack(GenerateKeyResult back) {
                cack.cack(back);
            }
        });
    }

    /**
     * 功    能：获取认证码
     * 输入参数：Context
     * 输出参数：回调 AuthCodeBean
     */
    public void EnSDK_GETAUTHCODE(Context mContext, ResultCallback<AuthCodeBean> cack) {
        MyLog.v("EnSDK_GETAUTHCODE-----", "EnSDK_GETAUTHCODE");
        // The caller's callback goes straight to Control with no wrapper.
        Control.getInstance().getAuthCode(mContext, cack);
    }

    /**
     * 功    能：认证接口，根据用户名和密码认证
     * 输入参数：Context、username（用户名）、password（密码）
     * 输出参数：回调 ResultBean
     * 备    注：认证成功后每秒检查一次，条件满足时回调结果并停止检查
     */
    public void EnSDK_AUTHLOGIN(Context mContext, String username, String password, ResultCallback<ResultBean> cack) {
        MyLog.v("EnSDK_AUTHLOGIN-----", HttpCode.EnSDK_AUTHLOGIN.desc());
        Control.getInstance().authLogin(mContext, username, password, new ResultCallback<ResultBean>() {
            // new Handler() binds to the Looper of the thread that calls EnSDK_AUTHLOGIN, so that
            // thread must have one. Every poll tick and the final callback run on it.
            Handler handler = new Handler();
            private Runnable runnable;

            @Override
            public void cack(ResultBean back) {
                // On success, delivery waits for the first poll tick one second later. Other codes
                // go to the else branch and are delivered at once.
                if (back.getCode().equals(HttpCode.OK.code())) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reposting first keeps the loop alive by default. The removeCallbacks
                            // calls below cancel this pending post once the result is delivered,
                            // and swapping the order would leave one post queued and the loop
                            // would keep running.
                            handler.postDelayed(runnable, 1000);

                            // Example: if ISAUTHORIZATION is 0, the else branch delivers on the
                            // first tick at 1 s. If it is nonzero, the strategy code is empty and
                            // the in-IP list still has entries, ticks repeat each second until
                            // both the IP list and the domain are empty.
                            if (Utils.ISAUTHORIZATION != 0 && back.getCode().equalsIgnoreCase(HttpCode.OK.code()) && StringUtils.isEmpty(back.getData().getStrategyCode())) {
                                if (Utils.getInstance().isEmpty(TunnelVars.getInstance().getInIpList()) && Utils.getInstance().isEmpty(TunnelVars.getInstance().getInDomain())) {
                                    // The running flag is read at delivery time, not at login
                                    // time.
                                    back.getData().setRunning(TelnelioVpnService.isTunnelRunning());
                                    cack.cack(back);
                                    handler.removeCallbacks(runnable);
                                }
                            } else {
                                back.getData().setRunning(TelnelioVpnService.isTunnelRunning());
                                cack.cack(back);
                                handler.removeCallbacks(runnable);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    // Data is cleared before the callback, so on failure the caller gets only the
                    // code-bearing bean.
                    back.setData(null);
                    cack.cack(back);
                }
            }
        });
    }


    /**
     * 功    能：登录接口
     * 输入参数：Context、LOGINBean（登录参数）
     * 输出参数：回调 ResultBean
     * 备    注：登录成功后每秒检查一次，条件满足时回调结果并停止检查
     */
    public void EnSDK_LOGIN(Context mContext, LOGINBean params, ResultCallback<ResultBean> cack) {
        MyLog.v("EnSDK_LOGIN-----", HttpCode.EnSDK_LOGIN.desc());
        Control.getInstance().getLoginKey(mContext, params, new ResultCallback<ResultBean>() {
            // Same Handler rule and polling loop as EnSDK_AUTHLOGIN, started by the login-key
            // request instead.
            Handler handler = new Handler();
            private Runnable runnable;

            @Override
            public void cack(ResultBean back) {
                if (back.getCode().equals(HttpCode.OK.code())) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.postDelayed(runnable, 1000);
                            // Logs the authorization flag on every tick, including ticks that go
                            // on waiting.
                            Utils.getInstance().LOG_Show("ISAUTHORIZATION----+" + Utils.ISAUTHORIZATION);
                            if (Utils.ISAUTHORIZATION != 0 && back.getCode().equalsIgnoreCase(HttpCode.OK.code()) && StringUtils.isEmpty(back.getData().getStrategyCode())) {
                                if (Utils.getInstance().isEmpty(TunnelVars.getInstance().getInIpList()) && Utils.getInstance().isEmpty(TunnelVars.getInstance().getInDomain())) {
                                    back.getData().setRunning(TelnelioVpnService.isTunnelRunning());
                                    cack.cack(back);
                                    handler.removeCallbacks(runnable);
                                }
                            } else {
                                back.getData().setRunning(TelnelioVpnService.isTunnelRunning());
                                cack.cack(back);
                                handler.removeCallbacks(runnable);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    back.setData(null);
                    cack.cack(back);
                }
            }
        });
    }

    /**
     * 功    能：EnSDK_STOPTUNNEL
     * 输入参数：context
     * 输出参数：无
     * 备    注：关闭隧道
     */
    public void EnSDK_STOPTUNNEL(Context mContext) {
        MyLog.v("EnSDK_STOPTUNNEL-----", HttpCode.EnSDK_STOPTUNNEL.desc());
        // EnSDK_STOPTUNNEL and EnSDK_STOPTUNNEL_v3 differ only in the code string they pass to
        // StopTunnel.
        Control.getInstance().StopTunnel(mContext, "-1");
    }

    /**
     * 功    能：EnSDK_STOPTUNNEL
     * 输入参数：context
     * 输出参数：无
     * 备    注：关闭隧道
     */
    public void EnSDK_STOPTUNNEL_v3(Context mContext) {
        MyLog.v("EnSDK_STOPTUNNEL-----", HttpCode.EnSDK_STOPTUNNEL.desc());
        Control.getInstance().StopTunnel(mContext, "888");
    }


    /**
     * 功    能：EnSDK_STARTTUNNEL
     * 输入参数：context
     * 输出参数：无
     * 备    注：打开隧道
     */
    public void EnSDK_STARTTUNNEL(Context mContext) {
        MyLog.v("EnSDK_STARTTUNNEL-----", HttpCode.EnSDK_STARTTUNNEL.desc());
        // No callback; the outcome must be read later, for example through EnSDK_ISRUNNING.
        Control.getInstance().StartTunnel(mContext);
    }

    /**
     * 功    能：重新打开隧道
     * 输入参数：context
     * 输出参数：回调 ResultTunnelBean
     */
    public void EnSDK_REOPENTUNNEL(Context mContext, ResultCallback<ResultTunnelBean> cack) {
        MyLog.v("EnSDK_REOPENTUNNEL-----", HttpCode.EnSDK_REOPENTUNNEL.desc());
        // Forwards the reopen result unchanged.
        Control.getInstance().Reopen(mContext, new ResultCallback<ResultTunnelBean>() {
            @Override
            public void cack(ResultTunnelBean backs) {
                cack.cack(backs);
            }
        });
    }

    /**
     * 功    能：获取隧道状态
     * 输入参数：回调
     * 输出参数：打开/关闭
     * 备    注：延迟一秒后回调隧道状态
     */
    public synchronized void EnSDK_ISRUNNING(ResultCallback cack) {
        MyLog.v("EnSDK_ISRUNNING-----", HttpCode.EnSDK_ISRUNNING.desc());
        // Bound to the caller's Looper, so the caller needs one. synchronized covers only the
        // scheduling. The running state is read when the callback fires one second later, not when
        // the method is called.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cack.cack(TelnelioVpnService.isTunnelRunning());
            }
        }, 1000);
    }

    /**
     * 功    能：获取隧道虚拟ip
     *
     * @return 隧道虚拟ip
     */
    public String EnSDK_VIRTUALIP() {
        // Returns whatever TunnelVars holds now, with no request made.
        return TunnelVars.getInstance().getVirtualIp();
    }

    /**
     * 功    能：EnSDK_SPAGATEWAY
     * 输入参数：context
     * 备    注：SPA网关
     */
    public void EnSDK_SPAGATEWAY(Context mContext) {
        MyLog.v("EnSDK_SPAGATEWAY-----", HttpCode.EnSDK_SPAGATEWAY.desc());
        // Passes through to Control_Two with no callback or result.
        Control_Two.getInstance().SpaGateWay(mContext);
    }

    /**
     * 功    能：EnSDK_SPACONTRNLLER
     * 输入参数：context
     * 备    注：SPA控制器
     */
    public void EnSDK_SPACONTRNLLER(Context mContext) {
        MyLog.v("EnSDK_SPACONTRNLLER-----", HttpCode.EnSDK_SPACONTRNLLER.desc());
        // Passes through to Control_Two, like EnSDK_SPAGATEWAY.
        Control_Two.getInstance().SpaController(mContext);
    }

    /**
     * 功    能：EnSDK_EXCEPTIONCATCH
     * 输入参数：application
     * 备    注：捕获异常
     */
    public void EnSDK_EXCEPTIONCATCH(Application application) {
        MyLog.v("EnSDK_EXCEPTIONCATCH-----", HttpCode.EnSDK_EXCEPTIONCATCH.desc());
        // The crash handler is given the application context, not the Application object itself.
        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(application.getApplicationContext());
    }

    /**
     * 功    能：EnSDK_TUNNELLISTENSIGNUP
     * 输入参数：context
     * 备    注：注册隧道监听
     */
    public void EnSDK_TUNNELLISTENSIGNUP(Context mContext) {
        MyLog.v("EnSDK_TUNNELLISTENSIGNUP-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());
        Control_Two.getInstance().TunnelListenSignUp(mContext);
    }

    /**
     * 功    能：EnSDK_DEBUGMODE
     * 输入参数：boolean
     * 输出参数：
     * 备    注：日志开关
     */
    public void EnSDK_DEBUGMODE(boolean b) {
        MyLog.v("EnSDK_DEBUGMODE-----", HttpCode.EnSDK_DEBUGMODE.desc());
        // Stored in the static Utils.LOGSWITCH, so it applies to the whole process.
        Utils.LOGSWITCH = b;
    }

    /**
     * 功    能：EnSDK_LOGINOUT
     * 输入参数：context
     * 输出参数：回调 LoginOutBean
     * 备    注：登出
     */
    public void EnSDK_LOGINOUT(Context mContext, ResultCallback<LoginOutBean> cack) {
        MyLog.v("EnSDK_LOGINOUT-----", HttpCode.EnSDK_LOGINOUT.desc());
        // Forwards the logout result unchanged.
        Control.getInstance().getLoginOut(mContext, new ResultCallback<LoginOutBean>() {
            @Override
            public void cack(LoginOutBean backs) {
                cack.cack(backs);
            }
        });
    }

    /**
     * 功    能：EnSDK_NETWORKCHANGES
     * 输入参数：context
     * 输出参数：已注册的网络变化接收器
     * 备    注：注册网络状态变化监听
     */
    public NetworkConnectChangedReceiver EnSDK_NETWORKCHANGES(Context mContext) {

        // The filter covers three actions: the Wi-Fi state change, the network state change and
        // the connectivity change.
        IntentFilter verfilter = new IntentFilter();
        verfilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        verfilter.addAction("android.net.wifi.STATE_CHANGE");
        verfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is a singleton, so the returned object is the same one that was registered.
        NetworkConnectChangedReceiver wlanChanges = NetworkConnectChangedReceiver.getInstance();
        BroadCastManager.getInstance().registerReceiver(mContext,
                NetworkConnectChangedReceiver.getInstance(),
                verfilter);
        MyLog.v("EnSDK_NETWORKCHANGES-----", HttpCode.EnSDK_NETWORKCHANGES.desc());
        return wlanChanges;
    }

    /**
     * 功    能：EnSDK_NETWORKCHANGESLOGOUT
     * 输入参数：context、网络变化接收器
     * 备    注：注销网络状态变化监听
     */
    public void EnSDK_NETWORKCHANGESLOGOUT(Context mContext, NetworkConnectChangedReceiver wlanChanges) {
        // Expects the receiver that EnSDK_NETWORKCHANGES returned, so that the registered instance
        // is the one removed.
        BroadCastManager.getInstance().unregisterReceiver(mContext,
                wlanChanges);
    }

    /**
     * 功    能：EnSDK_CLEAR
     * 输入参数：context、isLogout
     * 备    注：清除缓存数据
     */
    public void EnSDK_CLEAR(Context mContext, boolean isLogout) {
        // With isLogout false the call changes nothing.
        if (isLogout) {
            GlobalVars.getInstance().setInitBeans(null);
            GlobalVars.getInstance().setInitBeans_one(null);
            GlobalVars.getInstance().setRETRY_CONF(null);
            // Retry and detect counts and intervals return to 0, and the server and config entries
            // return to null.
            GlobalVars.getInstance().setRetryTimes(0);
            GlobalVars.getInstance().setRetryInterval(0);
            GlobalVars.getInstance().setDetectTimes(0);
            GlobalVars.getInstance().setDetectInterval(0);
            GlobalVars.getInstance().setGATEWAY_SERVER(null);
            GlobalVars.getInstance().setGATEWAY_SERVER_JSON(null);
            GlobalVars.getInstance().setENSBRAIN_SERVER(null);
            GlobalVars.getInstance().setENSBRAIN_SERVER_JSON(null);
        }
    }
}
