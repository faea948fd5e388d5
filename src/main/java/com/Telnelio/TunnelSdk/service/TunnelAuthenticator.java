/*
 * Opens a TLS connection to the tunnel gateway, authenticates the user and extracts the virtual
 * addresses the gateway assigns. connect picks the gateway address from GlobalVars and sends the
 * FNAuthData packet. It reads a 12-byte reply whose last two bytes are the result code, and
 * retries up to five times on a non-zero code. It then parses the following message for IPv6, IPv4
 * and mask records, stores them in TunnelVars and reports them to the server. Every outcome goes
 * through postConnectResult, which posts EventBus events or starts the VPN consent activity or
 * service; the socket lives in a static field exposed by getSocket.
 */
package com.Telnelio.TunnelSdk.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.util.Log;
import android.util.Patterns;

import com.Telnelio.TunnelSdk.callback.ResultCallback;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.TunnelVars;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Gateway_codeBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.VirtualipBean;
import com.Telnelio.TunnelSdk.utils.FNByteUtil;
import com.Telnelio.TunnelSdk.utils.Param.VirtualipParam;
import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;
import com.Telnelio.TunnelSdk.utils.proxy.EasyX509TrustManager;
import com.Telnelio.TunnelSdk.utils.tool.ByteUtil;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_One.Control;
import com.Telnelio.TunnelSdk.utils.tool.Control.control_Two.Control_Two;
import com.Telnelio.TunnelSdk.utils.tool.CoreDataBean;
import com.Telnelio.TunnelSdk.utils.tool.GlobalVars;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.greenrobot.eventbus.EventBus;

public class TunnelAuthenticator {
    private Context context;
    /**
     * Static so that getSocket can hand the current gateway connection to other classes; connect
     * replaces it on every attempt, and a reconnect closes the old one first.
     */
    private static Socket s;
    /**
     * Result code as text such as "0x0000", overwritten by each retry.
     */
    String authresult;
    /**
     * Buffer for the address message that follows a successful reply; one read fills at most 2048
     * bytes of it.
     */
    byte[] receive = new byte[2048];

    /**
     * Empty until parsed; connect treats the IPv4 and IPv6 addresses both still being empty as a
     * failure.
     */
    String virtualip_ipv4 = "";

    String virtualip_ipv6 = "";

    Utils utils = Utils.getInstance();
    private ReceiveBean.TunnelListen tunnelListen;
    private SocketAddress servaddr;

    public TunnelAuthenticator(Context context) {
        this.context = context;
    }


    /**
     * Each byte is masked to 0..255 and padded to two lowercase digits, so {0x0A, (byte) 0xFF}
     * gives "0aff" and the output is always twice as long as the input.
     */
    public static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {

            String hex = Integer.toHexString(buffer[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static Socket getSocket() {
        return s;
    }


    /**
     * A failure always posts a stop event with code "-1". A successful reconnect only posts a
     * reconnect event, while a first successful connect moves on to VPN consent.
     */
    private void postConnectResult(boolean isReconnect, boolean authResult) {
        Utils.LOG_Show("service通道建立结果==>重连:" + isReconnect + ";结果:" + authResult);
        if (!authResult) {
            EventBus.getDefault().post(new ReceiveBean.StopTelnelioVpnEvent(true, "-1"));
        } else {
            if (isReconnect) {
                EventBus.getDefault().post(new ReceiveBean.ReconnectTelnelioVpnEvent(authResult));
            } else {
                // Without VPN consent, the consent activity is launched; FLAG_ACTIVITY_NEW_TASK is
                // required because this context need not be an Activity. With consent already
                // held, the service is started directly. Neither intent carries the
                // startFromWhereKey extra.
                if (getSocket().isConnected()) {
                    Intent vpnIntent = VpnService.prepare(context);
                    if (vpnIntent != null) {
                        Intent intent1 = new Intent(context, TelnelioUtilActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        context.startService(new Intent(context, TelnelioVpnService.class));
                    }
                }
            }
        }

    }

    /**
     * Returns the static socket in every outcome, including failure, so callers learn the result
     * from the posted events rather than the return value. Any exception thrown along the way
     * lands in the final catch, which resets the recorded time and reports failure.
     */
    public Socket connect(boolean isReconnect, final Context context) {
        Utils.LOG_Show("Connection—-service.............");
        try {
            if (isReconnect) {
                getSocket().close();
            }
            // The start time is kept as minutes:seconds:millis text so the authentication round
            // trip can be measured below.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("mm:ss:SSS");
            String date = sDateFormat.format(new Date(System.currentTimeMillis()));
            Log.e("SimpleDateFormat", "mm:ss:SSS ");
            Log.e("SimpleDateFormatstop", "start" + date);
            CoreDataBean coreData = utils.getCoreData(context);
            String username = coreData.getUser_Name();
            String userSessionId = coreData.getUser_Token();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);

            // Gateway settings are "host:port" strings, and the domain form wins when set. It is
            // used only if it matches Patterns.WEB_URL and resolves to a non-empty IP. A domain
            // that fails to match or resolve leaves servaddr with its previous value, and the IP
            // setting is not tried.
            if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_domain_name())) {
                String str[] = GlobalVars.getInstance().getGateway_domain_name().split(":");
                String domain = str[0];
                String port = str[1];
                boolean bool = Patterns.WEB_URL.matcher(domain).matches();
                if (bool) {
                    String ip = Utils.getInstance().getInetAddress(context, domain);
                    if (!StringUtils.isEmpty(ip)) {
                        servaddr = new InetSocketAddress(ip, Integer.parseInt(port));
                    }
                }
            } else if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_ip())) {
                String str[] = GlobalVars.getInstance().getGateway_ip().split(":");
                servaddr = new InetSocketAddress(str[0], Integer.parseInt(str[1]));
            }

            // An unconnected socket is created so that connect can apply a timeout.
            s = sc.getSocketFactory().createSocket();
            Utils.LOG_Show("认证网关：" + servaddr.toString());
            // The first connect uses a 3-second timeout; the retries below allow 10 seconds.
            s.connect(servaddr, 3000);
            Utils.LOG_Show("认证的用户名为：" + username);

            // The token is stored globally before sending, so later code sees the token used for
            // this attempt even if authentication fails.
            GlobalVars.getInstance().setToken(userSessionId);
            byte[] sendData = FNByteUtil.FNAuthData(userSessionId, username);
            s.getOutputStream().write(sendData);
            // The reply header is read as exactly 12 bytes, and bytes 10 and 11 form the result
            // code, so 0x80 and 0x09 give "0x8009". %02x prints a negative byte as its unsigned
            // value.
            byte[] b = ByteUtil.getBytes(s.getInputStream(), 12);
            for (int i = 0; i < b.length; i++) {
                utils.LOG_Show("总计："+i,"收到service认证回复信息：----"+"第[" + i + "]位---" + b[i]);
            }
            authresult = String.format("0x%02x%02x", b[10], b[11]);
            Utils.LOG_Show("service认证信息为：--" + authresult);
            SimpleDateFormat sDateFormat2 = new SimpleDateFormat("mm:ss:SSS");
            String date2 = sDateFormat2.format(new Date(System.currentTimeMillis()));
            Log.e("SimpleDateFormatstop", "stop" + date2);

            String[] split1 = date.split(":");
            String minute1 = split1[0];
            String sencond1 = split1[1];
            String mesencond1 = split1[2];
            String[] split2 = date2.split(":");
            String minute2 = split2[0];
            String sencond2 = split2[1];
            String mesencond2 = split2[2];
            int minute11 = Integer.parseInt(minute1);
            int sencond11 = Integer.parseInt(sencond1);
            int mesencond11 = Integer.parseInt(mesencond1);
            int minute22 = Integer.parseInt(minute2);
            int sencond22 = Integer.parseInt(sencond2);
            int mesencond22 = Integer.parseInt(mesencond2);

            // Elapsed milliseconds from the two timestamps: 05:12:340 to 05:13:020 gives 13020 -
            // 12340 = 680. When the minute changes in between, recordTime stays 0.
            int recordTime = 0;
            if (minute11 == minute22) {
                if (sencond11 != sencond22) {
                    int number11 = mesencond11;
                    int number22 = mesencond22;
                    int number1 = Integer.parseInt(sencond11 + "000") + number11;
                    int number2 = Integer.parseInt(sencond22 + "000") + number22;
                    recordTime = number2 - number1;
                } else {
                    recordTime = mesencond22 - mesencond11;
                }
            }
            GlobalVars.getInstance().setRecodetime(recordTime);

            // Any code other than 0x0000 triggers up to five fresh attempts. Each one rereads the
            // credentials and gateway address, opens a new socket and waits 500 ms after the
            // reply. The loop stops at the first 0x0000.
            if (!authresult.equalsIgnoreCase("0x0000")) {
                for (int i = 0; i < 5; i++) {
                    CoreDataBean coreData2 = utils.getCoreData(context);
                    String username2 = coreData2.getUser_Name();
                    String userSessionId2 = coreData2.getUser_Token();
                    SSLContext sc2 = SSLContext.getInstance("TLS");
                    sc2.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);

                    SocketAddress servaddr2 = null;
                    if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_domain_name())) {
                        String str[] = GlobalVars.getInstance().getGateway_domain_name().split(":");
                        String domain = str[0];
                        String port = str[1];
                        boolean bool = Patterns.WEB_URL.matcher(domain).matches();
                        if (bool) {
                            String ip = Utils.getInstance().getInetAddress(context, domain);
                            if (!StringUtils.isEmpty(ip)) {
                                servaddr2 = new InetSocketAddress(ip, Integer.parseInt(port));
                                servaddr = servaddr2;
                            }
                        }
                    } else if (!StringUtils.isEmpty(GlobalVars.getInstance().getGateway_ip())) {
                        String str[] = GlobalVars.getInstance().getGateway_ip().split(":");
                        servaddr2 = new InetSocketAddress(str[0], Integer.parseInt(str[1]));
                        servaddr = servaddr2;
                    }
                    s = sc2.getSocketFactory().createSocket();
                    Utils.LOG_Show("认证网关：" + servaddr.toString());
                    s.connect(servaddr, 10000);
                    Utils.LOG_Show("认证的用户名为：" + username2);
                    GlobalVars.getInstance().setToken(userSessionId2);
                    byte[] sendData2 = FNByteUtil.FNAuthData(userSessionId2, username2);
                    s.getOutputStream().write(sendData2);
                    byte[] b2 = ByteUtil.getBytes(s.getInputStream(), 12);
                    authresult = String.format("0x%02x%02x", b2[10], b2[11]);
                    Utils.LOG_Show("service认证信息为：--" + authresult);
                    Thread.sleep(500);
                    if (authresult.equalsIgnoreCase("0x0000")) {
                        break;
                    }
                }
            }
            // Still failing after the retries: known gateway codes map to tunnelError1 to
            // tunnelError3. Anything else is reported as tunnelError4 when a network is active, or
            // as network-unavailable otherwise.
            if (b.length < 12 || !authresult.equalsIgnoreCase("0x0000")) {
                tunnelListen = new ReceiveBean.TunnelListen();
                tunnelListen.setMyflag(true);
                String errorStr = "";
                Utils.LOG_Show("service异常:" + authresult);
                if (authresult.equalsIgnoreCase("0x8000")) {
                    errorStr = HttpCode.tunnelError1.desc();
                    tunnelListen.setMycontent(HttpCode.tunnelError1.code(), HttpCode.tunnelError1.desc());
                } else if (authresult.equalsIgnoreCase("0x8009")) {
                    errorStr = HttpCode.tunnelError2.desc();
                    tunnelListen.setMycontent(HttpCode.tunnelError2.code(), HttpCode.tunnelError2.desc());
                } else if (authresult.equalsIgnoreCase("0x800B")) {
                    errorStr = HttpCode.tunnelError3.desc();
                    tunnelListen.setMycontent(HttpCode.tunnelError3.code(), HttpCode.tunnelError3.desc());
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        errorStr = HttpCode.tunnelError4.desc();
                        tunnelListen.setMycontent(HttpCode.tunnelError4.code(), HttpCode.tunnelError4.desc());
                    } else {
                        errorStr = "网络不可用";
                        tunnelListen.setMycontent(HttpCode.ERROR_NETWORK_UNAVAILABLE.code(), HttpCode.ERROR_NETWORK_UNAVAILABLE.desc());
                    }
                }
                Utils.LOG_Show(errorStr);
                // Setting the shared flag to -1 lets code waiting on authorization see the
                // failure.
                Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
                Utils.ISAUTHORIZATION = -1;
                postConnectResult(isReconnect, false);
                return s;
            }
            // On success the gateway follows with a message of address records. A single read is
            // taken as the whole message, and three identical copies of it are scanned for
            // separate records.
            int read = s.getInputStream().read(receive);
            byte[] receiveVlan = ByteUtil.subBytes(receive, 0, read);
            byte[] ipv6 = ByteUtil.subBytes(receive, 0, read);
            byte[] maskIpAddr = ByteUtil.subBytes(receive, 0, read);

            // The first byte equal to 53 starts the IPv6 record, whose 16 address bytes begin 3
            // bytes after it. A shorter remainder or a formatting error ends the call with a
            // failure.
            for (int i = 0; i < ipv6.length; i++) {
                if (ipv6[i] == (byte) 53) {
                    byte[] virtualipaddrbytes = ByteUtil.subBytes(ByteUtil.subBytes(ipv6, i, ipv6.length - i), 3, 16);
                    if (virtualipaddrbytes.length != 16) {
                        Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD_ipv6.desc());
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    try {
                        String virtualipaddr = toHex(virtualipaddrbytes);
                        // The 32 hex digits are grouped by four, so
                        // "00010002000300040005000600070008" becomes
                        // "0001:0002:0003:0004:0005:0006:0007:0008", with leading zeros kept.
                        virtualip_ipv6 = virtualipaddr.substring(0, 4) + ":" + virtualipaddr.substring(4, 8) + ":" + virtualipaddr.substring(8, 12) + ":" + virtualipaddr.substring(12, 16) + ":" + virtualipaddr.substring(16, 20) + ":" + virtualipaddr.substring(20, 24) + ":" + virtualipaddr.substring(24, 28) + ":" + virtualipaddr.substring(28, 32);
                        Log.i("builderTlvList", "ipv6: " + virtualip_ipv6);
                    } catch (Exception e) {
                        Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD_ipv6.desc());
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    break;
                }
            }

            // The first byte equal to 11 starts the IPv4 record, with 4 address bytes from offset
            // 3 converted by ByteUtil.byteToInt and joined with dots.
            for (int i = 0; i < receiveVlan.length; i++) {
                if (receiveVlan[i] == (byte) 11) {
                    byte[] virtualipaddrbytes = ByteUtil.subBytes(ByteUtil.subBytes(receiveVlan, i, receiveVlan.length - i), 3, 4);
                    if (virtualipaddrbytes.length != 4) {
                        Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    try {
                        virtualip_ipv4 = ByteUtil.byteToInt(virtualipaddrbytes[0]) + "." + ByteUtil.byteToInt(virtualipaddrbytes[1]) + "." + ByteUtil.byteToInt(virtualipaddrbytes[2]) + "." + ByteUtil.byteToInt(virtualipaddrbytes[3]);
                        Log.i("builderTlvList", "ipv4: " + virtualip_ipv4);
                    } catch (Exception e) {
                        Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    break;
                }
            }

            // The mask comes from the first record starting with byte 53: 4 bytes are read from
            // offset 3, ByteUtil.getCntOfInt is summed over them, and the sum is stored with
            // TunnelVars.setMaskIp.
            for (int i = 0; i < maskIpAddr.length; i++) {
                if (maskIpAddr[i] == (byte) 53) {
                    byte[] maskIpAddrbytes = ByteUtil.subBytes(ByteUtil.subBytes(maskIpAddr, i, maskIpAddr.length - i), 3, 4);
                    if (maskIpAddrbytes.length != 4) {
                        Utils.LOG_Show("获取虚拟网卡掩码地址失败");
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    try {
                        int maskip_response = 0;
                        for (int m = 0; m < 4; m++) {
                            maskip_response = maskip_response + ByteUtil.getCntOfInt(ByteUtil.byteToInt(maskIpAddrbytes[m]));
                        }
                        TunnelVars.getInstance().setMaskIp(maskip_response);

                    } catch (Exception e) {
                        Utils.LOG_Show("获取虚拟网卡掩码地址失败");
                        postConnectResult(isReconnect, false);
                        return s;
                    }
                    break;
                }
            }

            // Failure here needs both addresses to be missing; either one alone is enough to
            // continue. This is the only failure path that closes the socket before reporting.
            if (virtualip_ipv4.isEmpty() && virtualip_ipv6.isEmpty()) {
                Utils.LOG_Show(HttpCode.SETUP_FAILED_VIRTUAL_CARD.desc());
                s.close();
                postConnectResult(isReconnect, false);
                return s;
            } else {
                VirtualipParam param = new VirtualipParam();
                // The addresses are reported only when a session token exists. SERVERTYPE 1
                // reports through Control with the IPv4 address only. Any other value reports
                // through Control_Two, which also gets the IPv6 address and a gateway-code
                // request.
                final int SERVERTYPE = Utils.getInstance().getSERVERTYPE(this.context);
                if (!StringUtils.isEmpty(userSessionId)) {
                    if (!StringUtils.isEmpty(virtualip_ipv4)) {
                        param.setVirtualIp(virtualip_ipv4);
                        TunnelVars.getInstance().setVirtualIp(virtualip_ipv4);
                    }
                    param.setSessionId(userSessionId);
                    param.setGateway(GlobalVars.getInstance().getGateway_id());
                    if (SERVERTYPE == 1) {
                        Control.getInstance().getVirtualip(this.context, param);
                    } else {
                        if (!StringUtils.isEmpty(virtualip_ipv6)) {
                            TunnelVars.getInstance().setVirtualIpv6(virtualip_ipv6);
                            param.setVirtualIpV6(virtualip_ipv6);
                        }

                        // Report the virtual IP, retrying up to two more times on a non-200 code
                        Control_Two.getInstance().getVirtualip(this.context, param, new ResultCallback<VirtualipBean>() {
                            @Override
                            public void cack(VirtualipBean virtualipBean) {
                                // getCode is compared as text, so only exactly "200" counts as
                                // success.
                                if (!(virtualipBean.getCode()).equals("200")) {
                                    Control_Two.getInstance().getVirtualip(TunnelAuthenticator.this.context, param, new ResultCallback<VirtualipBean>() {
                                        @Override
                                        public void cack(VirtualipBean virtualipBean) {
                                            if (!(virtualipBean.getCode()).equals("200")) {
                                                Control_Two.getInstance().getVirtualip(TunnelAuthenticator.this.context, param, new ResultCallback<VirtualipBean>() {
                                                    @Override
                                                    public void cack(VirtualipBean virtualipBean) {

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });

                        // The gateway code is requested separately, with the same pattern of up to
                        // three calls until one returns "200". Neither request's outcome changes
                        // the result posted below.
                        Control_Two.getInstance().GATEWAY_CODE(this.context, new ResultCallback<Gateway_codeBean>() {
                            @Override
                            public void cack(Gateway_codeBean gatewayCodeBean) {
                                if (!(gatewayCodeBean.getCode()).equals("200")) {
                                    Control_Two.getInstance().GATEWAY_CODE(TunnelAuthenticator.this.context, new ResultCallback<Gateway_codeBean>() {
                                        @Override
                                        public void cack(Gateway_codeBean gatewayCodeBean) {
                                            if (!(gatewayCodeBean.getCode()).equals("200")) {
                                                Control_Two.getInstance().GATEWAY_CODE(TunnelAuthenticator.this.context, new ResultCallback<Gateway_codeBean>() {
                                                    @Override
                                                    public void cack(Gateway_codeBean gatewayCodeBean) {

                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });

                    }
                }
            }
            // Reached once an address has been parsed, whether or not the reports above succeed.
            Utils.LOG_Show("service认证成功");
            postConnectResult(isReconnect, true);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LOG_Show("service异常:" + e.toString());
            // -1 in the shared flag and a recorded time of 0 mark the attempt as failed for code
            // that reads these shared values.
            Utils.ISAUTHORIZATION = -1;
            GlobalVars.getInstance().setRecodetime(0);
            Utils.getInstance().setTunnelListen(HttpCode.STOP_SERVICE_ERROR.code(), HttpCode.STOP_SERVICE_ERROR.desc());
            postConnectResult(isReconnect, false);
        }
        return s;
    }


}
