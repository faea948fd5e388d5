/*
 * Keeps one process-wide XMPP session for the current user and sends and receives app messages
 * over it. start launches PersistentService, whose start command calls start0. start0 tears down
 * any old session, registers a connectivity receiver and starts or wakes SpyThread, which retries
 * Connection.init until connected or stopped. Outgoing commands and messages run on AsyncUtil
 * tasks, connect on demand and carry a random packet id, and replies are matched to
 * IQResponseHandler callbacks through IQResolver by that id. Other incoming packets become db
 * Message objects that are handed to MessageExplainer and rebroadcast; init or setContext must be
 * called before start.
 */
package com.minonix.iportal.service.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.EventListenerCall;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * function: XMPP和服务器进行通讯
 */
public class XMPPManager {

    /**
     * At most one retry thread exists. The thread clears this field itself when it exits, so the
     * next beginSpy creates a fresh one.
     */
    private volatile SpyThread spyThread;
    /**
     * When true, the SpyThread loop ends. It is set by disconnect, by a no-network broadcast and
     * by Connection.init when no user is logged in, and cleared by start0 and by a
     * network-available broadcast.
     */
    private volatile boolean stoped;
    /**
     * Lets only one Connection.init build a connection at a time. It is set under the XMPPManager
     * monitor and cleared only by the owning call.
     */
    private volatile boolean isConnecting;
    private Context context;// 上下文信息
    private XMPPConnection connection;// XMPP连接对象
    /**
     * Non-null exactly while start0's registration is active; disconnect unregisters it and sets
     * it back to null.
     */
    private ConnecitonState netReceiver;// 连接状态

    /**
     * Suffix appended to every outgoing recipient address; the packet filter also requires it at
     * the end of incoming sender addresses.
     */
    private static final String SUDY_SERVICE = "@chat.im.portal.example";

    private static final XMPPManager INSTANCE = new XMPPManager();

    public static XMPPManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before start or start0, which use context to start the service and register the
     * receiver. The packet listener also uses it for broadcasts.
     */
    public void init(Context context){
        this.context = context;
    }

    public void start(){
        Intent intent = new Intent(context, PersistentService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
    /**
     * 启动连接服务器的线程
     */
    void start0() {
        // disconnect clears connection, so the check below returns early only if another thread
        // has installed a new connection in the meantime.
        disconnect();
        // Must follow disconnect, which sets stoped to true; otherwise the retry loop would end at
        // once.
        stoped = false;
        if (isConnected()) {
            return;
        }
        if (netReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new ConnecitonState();
            context.registerReceiver(netReceiver, intentFilter);// 延迟注册
        }
        beginSpy();// 开启连接线程
    }

    /**
     * Synchronized on the same monitor as Connection.init's isConnecting check. If a thread
     * already exists, wakeUp resets its backoff and cuts short its sleep instead of starting a
     * second thread.
     */
    public synchronized void beginSpy() {
        if (spyThread == null) {
            spyThread = new SpyThread();
            spyThread.start();
        } else {
            spyThread.wakeUp();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private boolean isConnected() {
        // Reads the field once, so the null check and isConnected see the same object even if
        // another thread clears connection in between.
        XMPPConnection current = connection;
        return current != null && current.isConnected();
    }

    /**
     * Runs on an AsyncUtil worker. The handler gets a success only when a type 3 reply with the
     * same packet id arrives; an error packet or a send failure gives doFailure.
     */
    public void sendCommand(final Command cmd, final IQResponseHandler iqResponseHandler) {
        AsyncUtil.execute(new Runnable() {

            @Override
            public void run() {
                String packetId = UUID.randomUUID().toString();
                try {
                    if (iqResponseHandler != null) {
                        // Registered before sending so that a fast reply can already find the
                        // handler.
                        IQResolver.getInstance().register(packetId, iqResponseHandler);
                    }
                    sendMessage(packetId);
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                    if (iqResponseHandler != null) {
                        IQResolver.getInstance().unregister(packetId);
                        // Code 100 marks local failures, such as no connection, as opposed to 102
                        // for server errors.
                        iqResponseHandler.doFailure(100, e.toString());
                    }
                }
            }

            private void sendMessage(String packetId) {
                if (!isConnected()) {
                    // Connects synchronously on this worker. If another call is already
                    // connecting, init returns at once without waiting, and the next check throws.
                    new Connection().init();
                }

                if (!isConnected()) {
                    throw new RuntimeException("连接网络服务器失败");
                }

                User user = SeuMobileUtil.getCurrentUser();
                Address from = new Address("u", String.valueOf(user.getId()));

                ParameterMap parameterMap = new ParameterMap();
                parameterMap.appendParameter("from", from.toString());
                parameterMap.appendParameter("fromname", user.getUserName());
                // Type 2 marks commands; ordinary messages use 0, and incoming type 3 packets are
                // treated as replies.
                parameterMap.appendParameter("xmpptype", String.valueOf(2));
                Message msgJPushTemp = new Message();
                // ParameterMap encodes from, fromname and xmpptype as the address's local part;
                // the listener parses the same form back from incoming senders.
                msgJPushTemp.setTo(parameterMap.toString() + SUDY_SERVICE);
                msgJPushTemp.setPacketID(packetId);
                msgJPushTemp.setBody(cmd.toString());
                XMPPManager.this.connection.sendPacket(msgJPushTemp);
            }
        });
    }

    /**
     * Same flow as sendCommand, but sender fields come from the message itself, the body is its
     * JSON, and the type is 0.
     */
    public void sendMessage(final com.minonix.iportal.db.msg.Message cmb, final IQResponseHandler iqResponseHandler) {
        AsyncUtil.execute(new Runnable() {

            @Override
            public void run() {
                String packetId = UUID.randomUUID().toString();
                try {
                    if (iqResponseHandler != null) {
                        IQResolver.getInstance().register(packetId, iqResponseHandler);
                    }
                    sendMessage(packetId);
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                    if (iqResponseHandler != null) {
                        IQResolver.getInstance().unregister(packetId);
                        iqResponseHandler.doFailure(100, e.toString());
                    }
                }
            }

            private void sendMessage(String packetId) {
                if (!isConnected()) {
                    new Connection().init();
                }

                if (!isConnected()) {
                    throw new RuntimeException("连接网络服务器失败");
                }

                Message msg = new Message();
                msg.setPacketID(packetId);
                ParameterMap parameterMap = new ParameterMap();
                parameterMap.appendParameter("from", cmb.getFrom());
                parameterMap.appendParameter("fromname", cmb.getFromName());
                parameterMap.appendParameter("xmpptype", String.valueOf(0));
                msg.setTo(parameterMap.toString() + SUDY_SERVICE);
                msg.setBody(cmb.toJson());
                XMPPManager.this.connection.sendPacket(msg);
            }
        });
    }

    /**
     * Returns defaultValue for null or unparsable text, logging the parse error. For example, "3"
     * gives 3, while "x" or null gives the default.
     */
    private int getInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                SeuLogUtil.error(e);
                return defaultValue;
            }
        }
    }

    private long getLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        } else {
            try {
                return Long.valueOf(value);
            } catch (Exception e) {
                SeuLogUtil.error(e);
                return defaultValue;
            }
        }
    }


    /**
     * 断掉连接服务器
     */
    public void disconnect() {
        // The stop flag is set first so the retry loop makes no new attempt. connection is cleared
        // before the old one is closed, so isConnected reports false at once.
        stoped = true;
        XMPPConnection oldConnect = connection;
        if (oldConnect != null) {
            connection = null;
            oldConnect.disconnect();
        }
        ConnecitonState oldReceiver = netReceiver;
        if (oldReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the error is logged
                // and the field is cleared anyway.
                context.unregisterReceiver(oldReceiver);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            netReceiver = null;
        }
    }

    /**
     * 网络状态发生改变的广播接收器
     */
    private class ConnecitonState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager man = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = man.getActiveNetworkInfo();
                // Losing the network does not interrupt the thread; the loop ends only when its
                // current sleep finishes. Regaining it restarts or wakes the thread.
                if ((networkInfo == null) || (!networkInfo.isAvailable())) {
                    // 没有网络
                    stoped = true;
                    SeuLogUtil.debug("ConnecitonState", "网络状态已经改变，没有可用网络");
                } else {
                    // 有可用网络
                    stoped = false;
                    SeuLogUtil.debug("ConnecitonState", "网络状态已经改变，当前网络名称：" + networkInfo.getTypeName());
                    beginSpy();
                }
            }
        }
    }

    /***
     * 监听线程
     *
     */
    class SpyThread extends Thread {

        /**
         * True only during Thread.sleep, so wakeUp interrupts the sleep and never a connect
         * attempt in progress.
         */
        private volatile boolean isSleep;
        private int sleepTime;

        int retries = 0;

        public void run() {
            try {
                Thread.currentThread().setName("XMPPSpyThread");
                while (stoped == false && !isConnected()) {
                    retries++;
                    // retries is incremented first, so attempts 1–4 wait 5 s, attempts 5–19 wait
                    // 15 s, and attempt 20 onward waits 5 minutes.
                    sleepTime = 5 * 60 * 1000;
                    if (retries < 5) {
                        sleepTime = 5 * 1000;
                    } else if (retries < 20) {
                        sleepTime = 15 * 1000;
                    }
                    // The thread sleeps even after a successful attempt and exits only when the
                    // loop condition is checked again.
                    new Connection().init();
                    try {
                        isSleep = true;
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        isSleep = false;
                    }
                }
            } finally {
                // Clearing the field lets the next beginSpy start a new thread.
                spyThread = null;
            }
        }

        void wakeUp() {
            Log.e("spyThread", "wake up spy thread");
            // Resetting retries restarts the backoff at 5 s.
            retries = 0;
            if (isSleep == true) {
                Log.e("spyThread", "wake up spy thread");
                interrupt();
            }
        }
    }

    /**
     * Built fresh for each attempt; it holds the connection under construction until it is
     * installed in INSTANCE.connection.
     */
    private class Connection {

        private XMPPConnection xmppConnection;

        public void init() {
            // Only the call that flips isConnecting becomes owner and builds; other concurrent
            // calls return immediately.
            boolean owner = false;
            try {
                if (SeuMobileUtil.getCurrentUser() == null) {
                    // With no logged-in user the retry loop stops, because nobody can log in.
                    stoped = true;
                    return;
                }
                synchronized (XMPPManager.this) {
                    if (!isConnected() && !isConnecting) {
                        isConnecting = true;
                        owner = true;
                    }
                }
                if (owner) {

                    config();

                    connectAndlogin();

                    // The new connection is installed before the old one is closed. INSTANCE is
                    // the same object as XMPPManager.this.
                    XMPPConnection oldConnection = INSTANCE.connection;
                    INSTANCE.connection = xmppConnection;
                    if (oldConnection != null) {
                        oldConnection.disconnect();
                    }
                }
            } catch (Exception e) {
                // On any failure, the half-built connection is closed and the shared connection
                // field is left unchanged.
                if (xmppConnection != null) {
                    xmppConnection.disconnect();
                }
            } finally {
                if (owner) {
                    // Only the owner resets the flag, so a non-owner cannot clear a build that is
                    // still running.
                    isConnecting = false;
                }
            }
        }

        private void connectAndlogin() throws XMPPException {
            // 连接服务器
            xmppConnection.connect();
            // Added after connect and before login, so an error close during login also triggers
            // beginSpy.
            addConnectionListener();

            // Logs in with the user's device value as user name and the current time in
            // milliseconds as the second argument.
            xmppConnection.login(SeuMobileUtil.getCurrentUser().getDevice(), String.valueOf(System.currentTimeMillis()));

            // 设置在线状态
            Presence presence = new Presence(Presence.Type.available);
            presence.setStatus("online");
            xmppConnection.sendPacket(presence);
        }

        private void config() {
            XMPPConnection.DEBUG_ENABLED = true;
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
            // 初始化配置
            ConnectionConfiguration configuration = new ConnectionConfiguration(Urls.URL_IM_XMPP_IP,
                    Urls.URL_IM_XMPP_PORT, "im.portal.example");
            // ICE_CREAM_SANDWICH and later use the system CA store. Older versions use a BKS file
            // from javax.net.ssl.trustStore, or else cacerts.bks under java.home.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                configuration.setTruststoreType("AndroidCAStore");
                configuration.setTruststorePassword(null);
                configuration.setTruststorePath(null);
            } else {
                configuration.setTruststoreType("BKS");
                String path = System.getProperty("javax.net.ssl.trustStore");
                if (path == null)
                    path = System.getProperty("java.home") + File.separator + "etc"
                            + File.separator + "security" + File.separator
                            + "cacerts.bks";
                configuration.setTruststorePath(path);
            }
            configuration.setKeystoreType(null);
            // With TLS required, the connection fails if the server does not offer TLS.
            configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            // Smack's own reconnection is off; reconnects come from SpyThread via
            // connectionClosedOnError.
            configuration.setReconnectionAllowed(false);
            configuration.setSASLAuthenticationEnabled(false);
            configuration.setCompressionEnabled(false);

            xmppConnection = new XMPPConnection(configuration);
            // The packet listener is attached before connect, so no incoming packet is missed.
            sudyPacketListener();
        }

        /**
         * 对服务器连接状态的监听
         */
        private void addConnectionListener() {

            // 添加监听程序
            xmppConnection.addConnectionListener(new ConnectionListener() {

                @Override
                public void connectionClosedOnError(Exception arg0) {
                    // Only closing on an error restarts the retry thread; a normal close through
                    // disconnect does not.
                    beginSpy();
                }

                @Override
                public void connectionClosed() {
                }

                @Override
                public void reconnectingIn(int arg0) {
                }

                @Override
                public void reconnectionFailed(Exception arg0) {
                }

                @Override
                public void reconnectionSuccessful() {
                }
            });
        }

        /**
         * 对服务端发过来的信息进行监听
         */
        private void sudyPacketListener() {
            PacketFilter filter = new PacketFilter() {
                @Override
                public boolean accept(Packet packet) {
                    String from = packet.getFrom();
                    // Keeps only packets whose sender ends with SUDY_SERVICE. This also guarantees
                    // that the "@" used by the listener is present.
                    return (from != null && from.endsWith(SUDY_SERVICE));
                }
            };  //过滤出自己所需要的报文，比如是本公司的域名
            PacketListener listener = new PacketListener() {  //设置监听
                @Override
                public void processPacket(Packet packet) {
                    if (SeuMobileUtil.getCurrentUser() == null) {
                        return;
                    }
                    XMPPError error = packet.getError(); //接收包中的错误消息
                    // An error is reported as code 102 to the handler registered under its packet
                    // id. Errors with no registered handler are dropped.
                    if (error != null) {
                        String packetId = packet.getPacketID();
                        IQResponseHandler iqResponseHandler = IQResolver.getInstance().getIQResponseHandler(packetId);
                        if (iqResponseHandler != null) {
                            IQResolver.getInstance().unregister(packetId);
                            iqResponseHandler.doFailure(102, "XMPP Server Error code:" + error.getCode());
                            SeuLogUtil.error("xmmpmessage", packet.toXML());
                        }
                        return;
                    }
                    SeuLogUtil.debug("xmppMsg", packet.toXML());  //开始解析数据
                    try {
                        int xmppType = 0;
                        Log.e("mdev", "mdev xmpp start");
                        // A packet that is not a Message throws ClassCastException here, which is
                        // caught and logged below.
                        Message msgJPushRecieve = (Message) packet; //获得接收包
                        ParameterMap parameterMap = new ParameterMap();
                        String from = msgJPushRecieve.getFrom();
                        parameterMap.parseParameters(from.substring(0, from.indexOf("@")));
                        // A missing or unparsable xmpptype counts as 0.
                        xmppType = getInt(parameterMap.getParameterValue("xmpptype"), 0);

                        // Type 3 is a reply: it goes only to the waiting handler and is not
                        // broadcast.
                        boolean callBack = (3 == xmppType);
                        if (callBack) {
                            callBack(msgJPushRecieve.getPacketID(), msgJPushRecieve.getBody());
                        } else {
                            com.minonix.iportal.db.msg.Message xmppMessage = new com.minonix.iportal.db.msg.Message();

                            xmppMessage.setContent(msgJPushRecieve.getBody());

                            if (xmppType == 0) {
                                // For type 0 the body is JSON, and the parsed object replaces the
                                // one built above. Other types keep the raw body as content.
                                xmppMessage = com.minonix.iportal.db.msg.Message.fromJson(msgJPushRecieve.getBody());
                            }
                            xmppMessage.setXmppType(xmppType);

                            Log.e("mdev",  "XMPPManager");
                            MessageExplainer.getInstance().explainMessage(xmppMessage, context);
                            Intent intent = new Intent(EventListenerCall.FLAG_RECEIVER_XMPP);
                            // Receivers get the message as a JSON string in the "data" extra.
                            intent.putExtra("data", JSON.toJSONString(xmppMessage));
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                }

                private void callBack(String packetId, String content) {
                    IQResponseHandler iqResponseHandler = IQResolver.getInstance().getIQResponseHandler(packetId);
                    if (iqResponseHandler != null) {
                        // The handler is removed before doSuccess, so a duplicate reply with the
                        // same id finds nothing.
                        IQResolver.getInstance().unregister(packetId);
                        iqResponseHandler.doSuccess(content);
                    }
                }

            };
            xmppConnection.addPacketListener(listener, filter);
        }
    }
}
