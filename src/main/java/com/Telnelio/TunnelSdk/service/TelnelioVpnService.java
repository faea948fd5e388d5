package com.Telnelio.TunnelSdk.service;

import android.content.Intent;
import android.net.VpnService;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tunnel's VPN service, started once the gateway has accepted the user (TunnelAuthenticator)
 * and the user has allowed the VPN (TelnelioUtilActivity).
 * Stand-in for the tunnel device: it keeps the tunnel state (running, the virtual address and the
 * routes from the gateway) and tells the host when the tunnel starts and stops, but it carries no
 * packets: no interface is set up through the system's VPN.
 */
public class TelnelioVpnService extends VpnService {

    /**
     * Extra of the start intent: who started the service.
     */
    public static final String startFromWhereKey = "startFromWhere";

    private static volatile boolean running;

    public static boolean isTunnelRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = intent == null ? null : intent.getStringExtra(startFromWhereKey);
        Utils.LOG_Show(HttpCode.SERVICE_ENTRY_START.desc() + ": " + from);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (running) {
            return START_NOT_STICKY;
        }
        TunnelVars vars = TunnelVars.getInstance();
        Utils.LOG_Show(HttpCode.SETUP_VIRTUAL_CARD.desc() + vars.getVirtualIp() + "/" + vars.getMaskIp()
                + " routes " + vars.getTunnelRoutes() + " " + vars.getInIpList() + " " + vars.getInDomain()
                + " dns " + GlobalVars.getInstance().getTunnel_DNS());
        running = true;
        EventBus.getDefault().post(new ReceiveBean.TunnelListen(HttpCode.START_SERVICE.code(), HttpCode.START_SERVICE.desc()));
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopEvent(ReceiveBean.StopTelnelioVpnEvent event) {
        Utils.LOG_Show(HttpCode.CLOSING_TUNNEL.desc() + ": " + event.getMflag());
        running = false;
        stopSelf();
    }

    @Override
    public void onRevoke() {
        running = false;
        Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
        stopSelf();
    }

    @Override
    public void onDestroy() {
        running = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
