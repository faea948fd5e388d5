/*
 * Acts as a single shared entry point for the tunnel SDK. Most public methods log a code and hand
 * the call to the Control or Control_Two singletons, passing their result unchanged to the
 * caller's ResultCallback. Shared state lives in the GlobalVars and TunnelVars singletons: init,
 * login and retry settings fill them before EnSDK_CONNECT reads them. Reconnection runs on the
 * calling thread. EnSDK_CONNECT posts a stop event, picks a retry count and delay, then calls
 * EnSDK_reconnect once per attempt. Each attempt rebuilds gateway beans from the saved connect
 * JSON, sends SPA, sets routes and tries startTunnelVPN on each gateway in turn until one socket
 * connects.
 */
package com.Telnelio.TunnelSdk.prenser;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.service.TelnelioVpnService;
import com.Telnelio.TunnelSdk.service.TunnelAuthenticator;
import com.Telnelio.TunnelSdk.utils.Bean.TelnelioTunnelRoute;
import com.Telnelio.TunnelSdk.utils.Bean.LoginOutBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_One.ResultBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ControllerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.DetctDataBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayListBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GatewayServerBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GenerateKey;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Result;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.ResultTunBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBeanTwo;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Tunnel_ConnectBean;
import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.BroadCastManager;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.EncryptUtils;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.NetworkConnectChangedReceiver;
import com.Telnelio.TunnelSdk.utils.tool.SendSpa;
import com.Telnelio.TunnelSdk.utils.tool.ToastUtils;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Body;

/**
 * The instance is created eagerly. Its fields connect_count, connect_time, inIpList and
 * inDomainFilter are shared across calls and overwritten on each reconnect pass.
 */
public class EnSDK_TWO {

    boolean key_flag = false ;

    /**
     * Attempt count and per-attempt delay in milliseconds for EnSDK_CONNECT; both are reloaded
     * from GlobalVars on each call that passes the click check.
     */
    int connect_count ;
    long connect_time ;
    /**
     * Internal IP and domain rules of the gateway being processed in EnSDK_reconnect, reassigned
     * for each gateway whose ip field is non-empty.
     */
    List<String> inIpList;
    List<String> inDomainFilter;


    /**
     * Compares dotted numeric versions segment by segment and returns 1, 0 or -1. Extra trailing
     * segments count only if one is above zero, so "1.2.0" equals "1.2" while "1.2.1" is greater.
     * Each segment goes through Integer.parseInt, so a non-numeric part throws
     * NumberFormatException, and a null version1 throws at equals.
     */
    public static int compareVersion(String version1, String version2) {
        // Identical strings return before any parsing, so even equal non-numeric strings give 0.
        if (version1.equals(version2)) {
            return 0;
        }
        String version1Array[] = version1.split("\\.");
        String version2Array[] = version2.split("\\.");

        Log.d("HomePageActivity","version1Array=="+version1Array.length);
        Log.d("HomePageActivity","version2Array=="+version2Array.length);

        int version1Length = version1Array.length;
        int version2Length = version2Array.length;
        int minLen = Math.min(version1Length,version2Length);

        Log.d("HomePageActivity","verTag2=2222="+version1Array[0]);

        // diff keeps the first non-zero segment difference, and the empty-bodied loop stops on it.
        // For "1.10" vs "1.9" the loop stops at i=1 with diff 1, so the result is 1, a numeric
        // rather than textual comparison.
        int diff = 0;

        // 逐位比较
        for (int i = 0; i < minLen
                && (diff = Integer.parseInt(version1Array[i])
                - Integer.parseInt(version2Array[i])) == 0; i++) {
        }

        // 如果位数不一致，比较多余位数
        if (diff == 0) {
            // Reached only when the shared prefix is equal; any positive extra segment in the
            // longer string decides the result.
            for (int i = minLen; i < version1Length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = minLen; i < version2Length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }

    }


    /**
     * Built at class load, so getInstance never returns null and needs no locking.
     */
    private static EnSDK_TWO instance=new EnSDK_TWO();
    public static EnSDK_TWO getInstance()
    {
        return instance;
    }

    /**
     * Static, so one timer is shared by every caller. It is updated on every call, including calls
     * that return false.
     */
    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME = 3000;

    /**
     * Returns true when at least 3000 ms have passed since the previous call. The first call
     * returns true because lastClickTime starts at 0. Every call resets the timer, so calls at
     * 10000, 13500 and 15000 ms return true, true and false.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }


    /**
     * 判断是否有文件读写权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission checks the IPC caller if there is one, else this process;
        // only PERMISSION_GRANTED yields true.
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * 初始化
     */
    public void EnSDK_INIT(Context context, List<INITBean> mInitBeans) {
        MyLog.v("EnSDK_INIT-----", HttpCode.EnSDK_INIT.desc());
        // A null list does nothing. Otherwise the argument is stored through setInitBeans_one, but
        // Control_Two is initialised with the list getInitBeans already holds, and with the
        // argument only when that is null.
        if(mInitBeans!=null)
        {

            Log.i("EnSDK_INIT===", "initBeanlist_first: " + mInitBeans.toString());

            // Read before the new list is stored, so an existing list from getInitBeans wins over
            // the argument.
            List<INITBean> initBeans = GlobalVars.getInstance().getInitBeans();
            GlobalVars.getInstance().setInitBeans_one(mInitBeans);

            if(initBeans!=null){

                Log.i("EnSDK_INIT===", "initBeans_second: " + initBeans.toString());
                Control_Two.getInstance().Init(context, initBeans, 0);

            }else{
                Control_Two.getInstance().Init(context, mInitBeans, 0);
            }

        }

    }


    /**
     * 注册监听
     */
    public void EnSDK_LISTENINGTOREGISTER(Context context) {
        MyLog.v("EnSDK_LISTENINGTOREGISTER-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());

        Control_Two.getInstance().ListeningToRegister(context);
    }

    /**
     * 注销监听
     */
    public void EnSDK_LISTENINGTOCANCELLATION(Context context) {
        MyLog.v("EnSDK_LISTENINGTOREGISTER-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());

        Control_Two.getInstance().ListeningToCancellation(context);
    }





    /**
     * 获取SDK版本号
     */
    public String EnSDK_GETVERSION(Context context) {

        MyLog.v("EnSDK_GETVERSION-----", HttpCode.EnSDK_KEY.desc());
        String versionName = Utils.getInstance().getVersionName(context);

        return versionName;
    }

    /**
     * 获取key
     */
    public void EnSDK_KEY(Context context, ResultCallback<GenerateKey> cack) {

        MyLog.v("EnSDK_KEY-----", HttpCode.EnSDK_KEY.desc());
        // The anonymous callback forwards the GenerateKey result to the caller's callback as it
        // is.
        Control_Two.getInstance().getKey(context, new ResultCallback<GenerateKey>() {


            @Override
            public void cack(GenerateKey o) {

                cack.cack(o);

            }
        });

    }

    /**
     * 设置 VPN_COUNT 标志
     */
    public void EnSDK_GETFILENAME(Context context, boolean register_Mode) {

        // Only stores register_Mode as the VPN_COUNT flag in GlobalVars; the context plays no
        // part.
        GlobalVars.getInstance().setVPN_COUNT(register_Mode);

    }


    /**
     * 网络切换监听
     */
    public NetworkConnectChangedReceiver EnSDK_NETWORKCHANGES(Context context) {

        // Listens for the platform's Wi-Fi state, Wi-Fi network state and connectivity change
        // broadcasts.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        statusIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        statusIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // The receiver is a shared singleton; the instance registered below is the one returned to
        // the caller.
        NetworkConnectChangedReceiver networkConnectChangedReceiver = NetworkConnectChangedReceiver.getInstance();
        BroadCastManager.getInstance().registerReceiver(context, NetworkConnectChangedReceiver.getInstance(), statusIntentFilter);
        MyLog.v("EnSDK_NETWORKCHANGES-----", HttpCode.EnSDK_NETWORKCHANGES.desc());

        return networkConnectChangedReceiver;
    }


    /**
     * 开启Vpn
     */
    public void EnSDK_STARTTUNNEL(Context context) {
        MyLog.v("EnSDK_STARTTUNNEL-----", HttpCode.EnSDK_STARTTUNNEL.desc());
        // Goes through Control, whereas most other calls in this class go through Control_Two.
        Control.getInstance().StartTunnel(context);

    }



    /**
     * 关闭Vpn
     */
    public void EnSDK_STOPTUNNEL(Context context) {
        MyLog.v("EnSDK_STOPTUNNEL-----", HttpCode.EnSDK_STOPTUNNEL.desc());
        Control.getInstance().StopTunnel(context,"-1");
    }

    /**
     * 判断Vpn 是否开启
     */
    public synchronized void EnSDK_ISRUNNING(ResultCallback cack) {
        MyLog.v("EnSDK_ISRUNNING-----", HttpCode.EnSDK_ISRUNNING.desc());
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, or the constructor throws. The running state is read 1000 ms later, not
        // now, and the callback runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                cack.cack(TelnelioVpnService.isTunnelRunning());

            }
        }, 1000);
    }

    /**
     * 判断是否在线
     */
    public void EnSDK_STARTTUNNEL_CHECK(Context context, ResultCallback<TunnelBeanTwo> cack) {
        MyLog.v("EnSDK_STARTTUNNEL-CHECK-----", HttpCode.EnSDK_STARTTUNNEL.desc());
        // Queries with the fixed tag "Tunnel" and relays the TunnelBeanTwo result as it is.
        Control_Two.getInstance().getTunnel2(context, "Tunnel", new ResultCallback<TunnelBeanTwo>() {
            @Override
            public void cack(TunnelBeanTwo o) {
                cack.cack(o);
            }
        });

    }


    /**
     * 重连
     */
    public void EnSDK_CONNECT(Context context) {

        // Proceeds only when isFastClick returns true, that is, 3000 ms have passed since its last
        // call; otherwise it returns at once. It then posts a stop event to drop the current
        // tunnel. The whole retry loop sleeps on the calling thread, blocking it for up to count
        // times delay.
        if (isFastClick()) {
            //返回false为点击过快
            MyLog.v("EnSDK_CONNECT-----", "开始重连");
            //通知断开Vpn
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true,"999"));

            // An empty RETRY_CONF selects the values set through EnSDK_SETCONNECTTIME; otherwise
            // the retry times and interval held in GlobalVars are used.
            if (StringUtils.isEmpty(GlobalVars.getInstance().getRETRY_CONF())){

                connect_count = GlobalVars.getInstance().getConnect_count();
                connect_time = GlobalVars.getInstance().getConnect_time();

            }else{
                int retryTimes = GlobalVars.getInstance().getRetryTimes();
                int retryInterval = GlobalVars.getInstance().getRetryInterval();

                connect_count = retryTimes;
                Log.i("retryTimes", "retryTimes: "+retryTimes);
                Log.i("retryTimes", "retryInterval: "+retryInterval);
                // Appending "000" to the interval multiplies it by 1000, so an interval of 5
                // becomes 5000 ms of sleep.
                connect_time = Long.parseLong(retryInterval+"000");
            }

            // This local shadows the key_flag field, which this method leaves as it is.
            boolean key_flag = false;
            // A count of zero or less skips the loop. Each attempt sleeps connect_time after a
            // failure, or nothing after a success. The loop then stops on success or when a tunnel
            // is running. With count 3 and 5000 ms, three failing attempts take about 15 s plus
            // the attempts themselves.
            for (int i = 0; i < connect_count; i++) {

                key_flag = EnSDK_reconnect(context, i, connect_count, connect_time);
                try {
                    if (key_flag) {
                        // Zeroing the delay lets a successful attempt return without waiting; the
                        // field stays 0 until the next call reloads it.
                        connect_time = 0;
                    }
                    Thread.sleep(connect_time);

                } catch (InterruptedException e) {
                    // An interrupt is only printed. The loop goes on to the next check and
                    // attempt, and the thread's interrupt flag stays cleared.
                    e.printStackTrace();
                }

                if (key_flag) {
                    return;
                }
                // Also stops when the service reports a running tunnel even though this attempt
                // returned false.
                if (TelnelioVpnService.isTunnelRunning()) {
                    return;
                }
            }
            return;
        }
        return;
    }


    /**
     *  重连
     */
    public boolean EnSDK_reconnect(Context context, int i, int connect_count, long connect_time) {

        // Returns true once one gateway's authentication socket connects. Of the arguments, only i
        // and connect_count are read: for the toast and for the final-attempt check.
        TunnelBean mTunnelBean;
        List<TunnelBean.DataBean.GatewayListBean> gateway_list;
        List<TelnelioTunnelRoute> telnelioTunnelRouteList;
        GatewayListBean bean = new GatewayListBean();

        String domain_name;
        String port;
        String gateway_ip;

        // The toast counts attempts from 1, so i=0 with a count of 3 shows 1/3.
        ToastUtils.showMessageString(context,"零信任通道正在进行第"+(i+1)+"/"+connect_count+"次重连");

        boolean tunnel_fail = false;
        try {

            // The gateway list is rebuilt from the JSON saved earlier, with no new server call. An
            // IOException anywhere in this block is caught at the end and leaves the result false.
            String connect_json = GlobalVars.getInstance().getConnect_json();
            mTunnelBean = Utils.getInstance().toJson(connect_json, TunnelBean.class);
            gateway_list = mTunnelBean.getData().getGateway_list();

            // The TunnelVars list is cleared and refilled so that its index matches gateway_list;
            // beans.get(j) below relies on this.
            List<GatewayListBean> beans = TunnelVars.getInstance().getTunnelsBeans();
            beans.clear();


            // Only the fields set below are copied; each gateway's unique number and name are read
            // from the source bean later.
            for (int a = 0; a < gateway_list.size(); a++) {


                TunnelBean.DataBean.GatewayListBean mBean = gateway_list.get(a);
                bean = new GatewayListBean();
                bean.setId(mBean.getId());
                bean.setIp(mBean.getIp());
                bean.setDns(mBean.getDns());
                bean.setSpaPort(mBean.getSpaPort());
                bean.setInternalDnsResolveStatus(mBean.getInternalDnsResolveStatus());
                bean.setInIpList(mBean.getInIpList());
                bean.setInDomain(mBean.getInDomain());
                bean.setInDomainFilter(mBean.getInDomainFilter());

                // Since the list was just cleared, add(a, bean) appends in order.
                beans.add(a, bean);

            }

            tunnel_fail = false;
            // An empty gateway list yields false without any connection attempt.
            if (!Utils.getInstance().isEmpty(gateway_list)) {
                for (int j = 0; j < gateway_list.size(); j++) {
                    TunnelBean.DataBean.GatewayListBean gatewayListBean = gateway_list.get(j);
                    String ip = gatewayListBean.getIp();
                    // The ip field is split on "||" and needs at least three fields: index 0 is
                    // used as the domain name and, cut at ':', as the SPA and route address; index
                    // 1 is stored as the gateway IP; index 2 is the port. A gateway with fewer
                    // fields is skipped.
                    String[] split = gatewayListBean.getIp().split("\\|\\|");
                    if (split.length < 3) {
                        continue;
                    }

                    // Each gateway with a non-empty ip overwrites the gateway identity and DNS in
                    // GlobalVars, so the last gateway processed is the one recorded.
                    if (!StringUtils.isEmpty(ip)) {
                        domain_name = split[0];
                        gateway_ip = split[1];
                        String gateway_id = gatewayListBean.getUniqueNo();
                        String gateWay_Name = gatewayListBean.getName();

                        GlobalVars.getInstance().setGateway_domain_name(domain_name);
                        GlobalVars.getInstance().setGateway_ip(gateway_ip);
                        GlobalVars.getInstance().setGateway_id(gateway_id);
                        GlobalVars.getInstance().setGateWay_Name(gateWay_Name);
                        GlobalVars.getInstance().setGateWay_List(gateway_list);

                        String dns = gatewayListBean.getDns();
                        String dnsFlag = gatewayListBean.getInternalDnsResolveStatus();

                        // The DNS resolve status is stored only when a DNS is present; a status
                        // without a DNS is dropped.
                        if (!StringUtils.isEmpty(dns)) {

                            GlobalVars.getInstance().setTunnel_DNS(dns);

                            if (!StringUtils.isEmpty(dnsFlag)) {

                                GlobalVars.getInstance().setTunnel_DNSResolveStatus(dnsFlag);

                            }
                        }

                        // On this branch the rules come from GlobalVars and are written back into
                        // the gateway's bean. Otherwise the per-gateway lists from the connect JSON
                        // are used as they are.
                        if (Utils.getInstance().getVersion(context)) {

                            // 设置内部dns

                            if (!StringUtils.isEmpty(dns)) {

                                String inIpListDns = "UDP;" + dns + "/32;53";
                                //如果内网ip列表不为空就添加进去
                                if (GlobalVars.getInstance().getGateWay_InIpList() != null && !GlobalVars.getInstance().getGateWay_InIpList().contains(inIpListDns)) {

                                    GlobalVars.getInstance().getGateWay_InIpList().add(inIpListDns);
                                }
                            }

                            //网关下发的内网ip
                            inIpList = GlobalVars.getInstance().getGateWay_InIpList();
                            //网关下发的内网域名
                            inDomainFilter = GlobalVars.getInstance().getGateWay_InDomainFilter();

                            // Relies on beans and gateway_list sharing indices, which the copy
                            // loop above ensures.
                            beans.get(j).setInIpList(inIpList);
                            beans.get(j).setInDomainFilter(inDomainFilter);

                            Log.i("getTunnel_rulues", "onResponse:inIpList33   " + inIpList);
                            Log.i("getTunnel_rulues", "onResponse:inIpList44   " + inDomainFilter);
                        } else {

                            inIpList = gatewayListBean.getInIpList();
                            inDomainFilter = gatewayListBean.getInDomainFilter();

                        }

                        // Rules are appended to the TunnelVars lists. Nothing here clears or
                        // de-duplicates them, so each gateway and each retry adds its entries
                        // again. startTunnelVPN refuses to start while both lists are empty.
                        if (inIpList != null) {
                            for (int i1 = 0; i1 < inIpList.size(); i1++) {

                                TunnelVars.getInstance().getInIpList().add(inIpList.get(i1));
                                Log.i("getTunnel_rulues", "onResponse:inIpList   " + inIpList.get(i1));

                            }

                        }
                        if (inDomainFilter != null) {

                            for (int i1 = 0; i1 < inDomainFilter.size(); i1++) {

                                TunnelVars.getInstance().getInDomain().add(inDomainFilter.get(i1));
                                Log.i("getTunnel_rulues", "onResponse:inDomainFilter   " + inDomainFilter.get(i1));
                            }

                        }

                    }

                    gateway_ip = split[0];
                    port = split[2];
                    // A fresh route list for each gateway. If anything in the try below throws, it
                    // stays empty and the tunnel is still attempted with no routes.
                    telnelioTunnelRouteList = new ArrayList<>();

                    try {
                        SharedPreferences telnelioSharedpreferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
                        String ips[] = gateway_ip.split(":");
                        // The password is read under "PasswdStr". If decryption throws, the value
                        // as stored is used instead.
                        String passwd = telnelioSharedpreferences.getString("PasswdStr", "");

                        try {
                            passwd = EncryptUtils.getInstance().decrypt(passwd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CoreDataBean.SpaGatewayData spaGatewayData = new CoreDataBean.SpaGatewayData();
                        spaGatewayData.setTelnelioPort(port);
                        spaGatewayData.setSpaPassword(passwd);
                        spaGatewayData.setTelnelioIp(ips[0]);
                        spaGatewayData.setSpaPort(gatewayListBean.getSpaPort());
                        // The SPA data is saved through Utils, then doSpaInGateway is called with
                        // only the context.
                        Utils.getInstance().setSpaGatewayData(context, spaGatewayData);
                        SendSpa.getInstance().doSpaInGateway(context);

                        String s1 = IPNetworkSegmentCalculation.findMask(ips[0], "255.255.0.0");
                        TelnelioTunnelRoute telnelioTunnelRoute = new TelnelioTunnelRoute();
                        telnelioTunnelRoute.setFnRouteIp(s1);
                        telnelioTunnelRoute.setSubnetMask("255.255.0.0");
                        telnelioTunnelRouteList.add(telnelioTunnelRoute);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This gateway's index and routes go into TunnelVars just before
                    // startTunnelVPN, which takes only the context.
                    TunnelVars.getInstance().setTunnelId(j);
                    TunnelVars.getInstance().setTunnelRoutes(telnelioTunnelRouteList);
                    tunnel_fail = startTunnelVPN(context);

                    // The first gateway whose socket connects ends the loop, and later gateways
                    // are not tried.
                    if (tunnel_fail) {
                        break;
                    }
                }
            } else {
                tunnel_fail = false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Only the last attempt (i=2 when the count is 3) reports failure. It sends the
        // start-failed and stop-error codes to the tunnel listener, logs them and posts a stop
        // event. Earlier failed attempts report nothing.
        if (i + 1 == connect_count && !tunnel_fail) {
            Utils.getInstance().setTunnelListen(HttpCode.SERVICE_START_FAILED.code(), HttpCode.SERVICE_START_FAILED.desc());
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            Utils.getInstance().LOG_Show(HttpCode.SERVICE_START_FAILED.desc());
            Utils.getInstance().LOG_Show(HttpCode.CLOSING_TUNNEL.desc(), "run:-------------- ");
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true,"999"));
        }

        // false also covers an IOException, an empty gateway list and every gateway being refused
        // by startTunnelVPN.
        return tunnel_fail;
    }


    /**
     *  开启vpn
     */
    private boolean startTunnelVPN(Context mContext) {

        // Returns false without connecting when no base URL is saved, when a tunnel is already
        // running, or when both TunnelVars rule lists are empty. An already running tunnel
        // therefore counts as failure here, and EnSDK_CONNECT then stops through its
        // isTunnelRunning check.
        String baseUrl = Utils.getInstance().getSaveBaseUrl(mContext);
        if (StringUtils.isEmpty(baseUrl)) {
            return false;
        } else if (TelnelioVpnService.isTunnelRunning()) {
            // 如果本身就是link的情况下直接返回不进行再次连接

            return false;
        } else if (Utils.getInstance().isEmpty(TunnelVars.getInstance().getInIpList()) && Utils.getInstance().isEmpty(TunnelVars.getInstance().getInDomain())) {
            return false;
        }

        TunnelAuthenticator tunnelAuthenticator = new TunnelAuthenticator(mContext);

        // Only a socket that reports isConnected gives true.
        Socket authenticate = tunnelAuthenticator.connect(false, mContext);

        if (!authenticate.equals("") && !authenticate.equals(null)) {
            if (!authenticate.isConnected()) {

                return false;

            } else {

                return true;

            }

        }
        return false;

    }

    /**
     * 获取多个网关的集合
     */
    public List<GatewayListBean> EnSDK_getGatewayList() {

        // Returns what TunnelVars holds; EnSDK_reconnect clears and refills that list on each
        // attempt.
        return TunnelVars.getInstance().getTunnelsBeans();

    }



    /**
     * 登陆授权
     */
    public void EnSDK_LOGIN(Context context, @Body LOGINBean bean, ResultCallback<Result> cack) {

        MyLog.v("EnSDK_LOGIN-----", HttpCode.EnSDK_LOGIN.desc());
        // The login bean is stored in GlobalVars before the request is sent.
        GlobalVars.getInstance().setLoginBeans(bean);
        Control_Two.getInstance().getLoginKey(context, bean, new ResultCallback<Result>() {
            private Runnable runnable;
            // The handler uses the main looper, so the success callback arrives on the main thread
            // whatever thread delivered the login result.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void cack(Result o) {
                // The log flag is set on every result, success or not.
                GlobalVars.getInstance().setLog_flag(true);
                // On success, delivery waits so the running state read from TelnelioVpnService is
                // current. On any other code the data is cleared before the callback.
                if (o.getCode().equals(HttpCode.OK.code())) {
                    // Each run posts the runnable again, delivers, then removes its own pending
                    // post. The net effect is one delivery 1000 ms after the result.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.postDelayed(runnable, 1000);
                            // On success this needs the data and its tunnels bean to be non-null.
                            o.getData().getTunnelsBeans().setRunning(TelnelioVpnService.isTunnelRunning());
                            cack.cack(o);
                            handler.removeCallbacks(runnable);
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                } else {
                    o.setData(null);
                    cack.cack(o);
                }

            }
        });

    }



    /**
     * 登出
     */
    public void EnSDK_LOGINOUT(Context context, ResultCallback<LoginOutBean> cack) {
        MyLog.v("EnSDK_LOGINOUT-----", HttpCode.EnSDK_LOGINOUT.desc());
        Control_Two.getInstance().getLoginOut(context, new ResultCallback<LoginOutBean>() {
            @Override
            public void cack(LoginOutBean o) {
                cack.cack(o);
            }
        });

    }

    /**
     * 获取网关地址
     */
    public void EnSDK_CONTROLLER(Context context) {
        MyLog.v("EnSDK_CONTROLLER-----", HttpCode.API_CONTROLLER.desc());
        // The ControllerBean result is only logged; the caller gets no callback.
        Control_Two.getInstance().getControllerSort(context, new ResultCallback<ControllerBean>() {
            @Override
            public void cack(ControllerBean o) {
                Log.i("EnSDK_CONTROLLER-----", "cack: " + o.getCode());
            }
        });

    }

    /**
     * 开关日志
     */
    public void EnSDK_DEBUGMODE(boolean isOpen) {
        MyLog.v("EnSDK_DEBUGMODE-----", HttpCode.EnSDK_DEBUGMODE.desc());
        // Flips the static Utils.LOGSWITCH for the whole process.
        Utils.LOGSWITCH = isOpen;

    }


    /**
     * 自动重连配置
     */
    public void EnSDK_SETCONNECTTIME(Context context, int connect_count, long connect_time) {

        // Values of zero or less are ignored and keep the previous setting. These settings reach
        // EnSDK_CONNECT only while RETRY_CONF is empty, and connect_time is used there in
        // milliseconds for Thread.sleep.
        if (connect_time > 0) {
            GlobalVars.getInstance().setConnect_time(connect_time);
        }
        if (connect_count > 0) {
            GlobalVars.getInstance().setConnect_count(connect_count);

        }


    }


    /**
     * 自定义探测通道配置
     */
    public void EnSDK_SETDETCTDATA(Context context, DetctDataBean detctDataBean) {

        MyLog.v("EnSDK_SETDETCTDATA-----", HttpCode.EnSDK_SETDETCTDATA.desc());
        // Defaults are written into the caller's bean: an empty method becomes GET_REQ_METHOD and
        // a timeout of 0 becomes 1000. A negative timeout is kept, and a null bean throws
        // NullPointerException.
        if (StringUtils.isEmpty(detctDataBean.getMethod())) {
            detctDataBean.setMethod(GlobalVars.getInstance().GET_REQ_METHOD);
        }
        if (detctDataBean.getTimeout() == 0) {
            detctDataBean.setTimeout(1000);
        }
        Control_Two.getInstance().SetDetctData(context, detctDataBean);

    }

    /**
     * 页面重连
     */
    public boolean EnSDK_REOPENTUNNEL(Context context, ResultCallback<ResultTunBean> cack) {

        MyLog.v("EnSDK_REOPENTUNNEL-----", HttpCode.EnSDK_REOPENTUNNEL.desc());

        // Returns Reopen's boolean right away; the ResultTunBean arrives later through the
        // callback.
        return Control_Two.getInstance().Reopen(context, new ResultCallback<ResultTunBean>() {
            @Override
            public void cack(ResultTunBean bean) {
                cack.cack(bean);
            }
        });

    }




    /**
     * 注册监听
     */
    public void EnSDK_TUNNELLISTENSIGNUP(Context context) {
        MyLog.v("EnSDK_TUNNELLISTENSIGNUP-----", HttpCode.EnSDK_TUNNELLISTENSIGNUP.desc());

        Control_Two.getInstance().TunnelListenSignUp(context);

    }


    /**
     * 零信任证书登陆授权
     */
    public void EnSDK_QUICKLOGIN(Context context, String cert_content, ResultCallback<ResultBean> cack) {

        MyLog.v("EnSDK_QUICKLOGIN-----", HttpCode.EnSDK_KEY.desc());
        // Passes the certificate text through and relays the ResultBean as it is.
        Control_Two.getInstance().quick_login(context, cert_content, new ResultCallback<ResultBean>() {
            @Override
            public void cack(ResultBean o) {
                cack.cack(o);
            }
        });

    }

    /**
     * 设置连接的指定通道，根据通道名称和通道id
     */
    public boolean EnSDK_TunnelSelect(Context context, GatewayServerBean bean,String tag) {


        return Control_Two.getInstance().getTunnelSelect(context,bean,tag);

    }


    /**
     * 测试
     */
    public String EnSDK_TEST(Context context) {

        // Returns a fixed string that does not depend on the context, unlike EnSDK_GETVERSION,
        // which asks Utils.
        return "EnSDK--3.0.0";
    }
}
