/*
 * Sends a one-packet knock to the controller or a gateway. doSpaInController and doSpaInGateway
 * collect host, port and secret from stored settings and call knock. knock builds the packet on
 * the caller's thread and queues the send on one background thread.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.MD5Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single packet authorization: before talking to the controller or a gateway the SDK sends it one
 * UDP packet "deviceId:time:MD5(secret + deviceId + time)" on its SPA port, so the port it guards
 * opens for this device. Without an SPA port (none configured) nothing is sent. The packets go
 * out on a thread of their own; a send that fails is only logged.
 */
public class SendSpa {
    private static final SendSpa instance = new SendSpa();
    /**
     * A single thread handles all knocks, so packets leave in the order knock was called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static SendSpa getInstance() {
        return instance;
    }

    /**
     * Knocks at the controller: its host, the SPA port and secret stored by EnSDK_INIT.
     */
    public void doSpaInController(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("jzz", Context.MODE_PRIVATE);
        String port = preferences.getString("ServerPort", "");
        String secret = preferences.getString("PasswdStr", "");
        // Before EnSDK_INIT the stored URL is the empty string, whose parsed host is null, so
        // knock returns without sending.
        String host = Uri.parse(Utils.getInstance().getSaveBaseUrl(context)).getHost();
        knock(context, host, port, secret);
    }

    /**
     * Knocks at the gateway chosen from the terminal rules.
     */
    public void doSpaInGateway(Context context) {
        CoreDataBean.SpaGatewayData data = Utils.getInstance().getSpaGatewayData(context);
        // Uses the gateway data last stored through Utils.setSpaGatewayData.
        knock(context, data.getTelnelioIp(), data.getSpaPort(), data.getSpaPassword());
    }

    private void knock(Context context, final String host, final String port, String secret) {
        // A missing host or port means no SPA is configured for this target, and the method
        // returns before any work.
        if (StringUtils.isEmpty(host) || StringUtils.isEmpty(port)) {
            return;
        }
        String deviceId = Utils.getInstance().getUniqueID(context);
        // The time is taken here, on the caller's thread, not when the sender thread runs.
        String time = String.valueOf(System.currentTimeMillis());
        // Example: deviceId abc, time 1000 and secret s give the text abc:1000: followed by the
        // MD5 hex of s+abc+1000; a null secret counts as empty.
        final byte[] packet = (deviceId + ":" + time + ":" + MD5Utils.getMD5Str((secret == null ? "" : secret) + deviceId + time))
                .getBytes(StandardCharsets.UTF_8);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    // Host lookup and port parsing happen on the sender thread; a port such as "
                    // 9000 " is trimmed first, and a non-numeric port throws
                    // NumberFormatException, which is caught below.
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), Integer.parseInt(port.trim())));
                    Utils.LOG_Show("SPA " + host + ":" + port);
                } catch (Exception e) {
                    // Failures are only logged, and only while LOGSWITCH is on; the caller is
                    // never told.
                    Utils.LOG_Show("SPA " + host + ":" + port + " failed: " + e);
                }
            }
        });
    }
}
