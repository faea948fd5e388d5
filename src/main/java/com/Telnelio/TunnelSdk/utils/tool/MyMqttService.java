/*
 * Runs an MQTT client inside an Android started service. Each start command reads a JSON
 * configuration from GlobalVars, rebuilds the client against the first listed server over a wss
 * URI, and connects if the device reports an active network. A successful connect subscribes to
 * every configured topic plus RETRY_CONF at QoS 1. Incoming messages are written back into
 * GlobalVars, either as raw JSON or as retry settings, so the results are shared through that
 * singleton rather than held by this service. The connect listener reads list_topic and client,
 * which init replaces each time it builds a client, so init must run before a connect can
 * complete.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.Connect_mqtt;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTSOCKETBEAN;
import com.Telnelio.TunnelSdk.utils.SSLSocketClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MyMqttService extends Service {
    /**
     * Replaced on each init; the previous instance is disconnected and its resources unregistered
     * before the new one is built.
     */
    private MqttAndroidClient client;
    private MqttConnectOptions conOpt;
    /**
     * Topics to subscribe after a successful connect; filled by init and read by
     * iMqttActionListener.onSuccess.
     */
    List<String> list_topic;

    /**
     * String form of list_topic, used as the will topic; e.g. topics a and b give "[a, b,
     * RETRY_CONF]".
     */
    String topic;
    MQTTSOCKETBEAN mqttsocketbean;


    /**
     * Connect result handler passed to client.connect; init also calls onFailure directly, with a
     * null token, when setting the will fails.
     */
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Log.i("MQTTSOCKET", "连接成功 ");
            try {
                //订阅列表中的全部话题
                for (int i = 0; i < list_topic.size(); i++) {
                    String sub_topic = list_topic.get(i);
                    // An MqttException leaves the loop, so topics after the failing one are not
                    // subscribed on this connect.
                    client.subscribe(sub_topic, 1);
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken arg0, Throwable arg1) {
            arg1.printStackTrace();
            Log.i("MQTTSOCKET", "连接失败 " + arg1.toString());
        }
    };

    /**
     * Connection loss is only logged. Reconnecting is then left to the automatic reconnect set
     * in init.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable arg0) {
            Log.i("MQTTSOCKET", "连接断开 " + arg0.toString());
        }

        @Override
        public void messageArrived(String topicName, MqttMessage message)
                throws Exception {
            String payload = new String(message.getPayload());
            Log.i("startService", "收到消息： " + payload);
                // The full payload is stored before dispatch. The branches below match by
                // substring in order, so a payload containing both RETRY_CONF and GATEWAY_SERVER
                // is handled only as retry settings.
                GlobalVars.getInstance().setJson(payload);

            /*---------重试机制-------------*/
            if (payload.contains("RETRY_CONF")){
                Log.i("startService", "收到消息： "+"RETRY_CONF");
                Connect_mqtt connect_mqtt = Utils.getInstance().toJson(payload,Connect_mqtt.class);
                // Without a messageValue, the retry marker and values in GlobalVars are left
                // unchanged.
                if(connect_mqtt.getMessageValue()!=null) {
                    GlobalVars.getInstance().setRETRY_CONF("RETRY_CONF_MQTT");
                    GlobalVars.getInstance().setRetryTimes(connect_mqtt.getMessageValue().getRetryTimes());
                    GlobalVars.getInstance().setRetryInterval(connect_mqtt.getMessageValue().getRetryInterval());
                    GlobalVars.getInstance().setDetectTimes(connect_mqtt.getMessageValue().getDetectTimes());
                    GlobalVars.getInstance().setDetectInterval(connect_mqtt.getMessageValue().getDetectInterval());
                }
            }

            /*---------网关-------------*/
            else if (payload.contains("GATEWAY_SERVER")){
                Log.i("startService", "收到消息： "+"GATEWAY_SERVER");
                // Only a marker and the unparsed payload are stored; this class reads no field of
                // the gateway message.
                GlobalVars.getInstance().setGATEWAY_SERVER("GATEWAY_SERVER_MQTT");
                GlobalVars.getInstance().setGATEWAY_SERVER_JSON(payload);
            }

            /*---------RS-------------*/
            else if (payload.contains("ENSBRAIN_SERVER")){
                Log.i("startService", "收到消息： "+"ENSBRAIN_SERVER");
                GlobalVars.getInstance().setENSBRAIN_SERVER("ENSBRAIN_SERVER_MQTT");
                GlobalVars.getInstance().setENSBRAIN_SERVER_JSON(payload);
            }

        }


        @Override
        public void deliveryComplete(IMqttDeliveryToken arg0) {
            Log.i("startService", "startService: 666");

        }
    };
    /**
     * Connects only when a client exists, it is not already connected and a network is available;
     * otherwise nothing is attempted until init runs again.
     */
    private void doClientConnection() {
        if (client != null) {
            Log.i("MQTTSOCKET", "doClientConnection: " + conOpt);
            if (!client.isConnected() && isConnectIsNomarl()) {
                try {
                    // The result arrives asynchronously in iMqttActionListener; this catch sees
                    // only exceptions thrown while starting the attempt.
                    client.connect(conOpt, null, iMqttActionListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("MQTTSOCKET", "连接失败: " + e.toString());
                }
            }
        }
    }
    @SuppressLint("NewApi")
    private void init() {
        String json = GlobalVars.getInstance().getMqtt_json();
        try {
            // mqttsocketbean is a field, so when the stored JSON is null the parse from an earlier
            // start is reused and the client is rebuilt from it.
            if (json != null) {
                mqttsocketbean = Utils.getInstance().toJson(json,MQTTSOCKETBEAN.class);
            }

            // Returns before the old client is touched, so with no usable configuration any
            // existing client is left running.
            if (mqttsocketbean == null || mqttsocketbean.getData() == null) return;

            MQTTSOCKETBEAN.DataBean dataBean = mqttsocketbean.getData();

            boolean doConnect = true;
            String uri ="wss://" + dataBean.getServers().get(0) + "/mqtt/";

            conOpt = new MqttConnectOptions();
            conOpt.setCleanSession(true);
            // Both values are in seconds: a connect attempt gives up after 10 s, and a ping is
            // sent after 10 s with no traffic.
            conOpt.setConnectionTimeout(10);
            conOpt.setKeepAliveInterval(10);
            conOpt.setUserName(dataBean.getClientUser());
            conOpt.setPassword(dataBean.getClientSecret().toCharArray());

            conOpt.setSocketFactory(SSLSocketClient.getMQTTSocketFactory());

            conOpt.setAutomaticReconnect(true); //设置自动重连，
            String url = uri;
            // Tears down the client from a previous start so that repeated start commands do not
            // leave an old connection and its registrations behind.
            if (client != null) {
                try {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                client.unregisterResources();
            }
            // With clean session set, the broker keeps no subscriptions across connects, which is
            // why onSuccess subscribes again after every connect.
            client = new MqttAndroidClient(this,url, dataBean.getClientId());
            client.setCallback(mqttCallback);
            // Will payload naming this terminal by client id; e.g. id 42 gives
            // {"terminal_uid":"42"}.
            String message = "{\"terminal_uid\":\""+dataBean.getClientId()+"\"}";

            list_topic = new ArrayList<>();

            for (int i = 0; i <dataBean.getTopic().size() ; i++) {
                list_topic.add(dataBean.getTopic().get(i));
            }
            // Appended so that the retry configuration messages handled in messageArrived reach
            // this client.
            list_topic.add("RETRY_CONF"); //添加配置消息

            int qos = 2;
            topic = list_topic.toString();

            if (!message.equals("") || !topic.equals("")) {
                // Last Will and Testament
                // 添加遗嘱资料，这个方法必须在connect方法前调用
                try {
                    // The broker publishes this with QoS 2, not retained, if the client drops
                    // without a clean disconnect; it takes effect only because it is set on conOpt
                    // before connect.
                    conOpt.setWill(topic, message.getBytes(), qos, false);
                } catch (Exception e) {
                    Log.i("MQTTSOCKET", "Exception Occured ", e);
                    doConnect = false;
                    // Reuses the failure handler for logging, and doConnect stays false, so no
                    // connection is tried with these options.
                    iMqttActionListener.onFailure(null, e);
                }
            }

            if (doConnect) {
                doClientConnection();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断网络是否连接
     */
    private boolean isConnectIsNomarl() {
        // Checks only that some network is reported available, not that the broker is reachable.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i("MQTTSOCKET", "当前网络名称：" + name);
            return true;
        } else {
            Log.i("MQTTSOCKET", "没有可用网络");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 3000L);
            return false;
        }
    }
    /**
     * Each call reaches onStartCommand and so rebuilds the client.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, MyMqttService.class);
        context.startService(intent);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            Log.i("startService", "startService: 777");
            if (client != null) {
                // If disconnect throws, unregisterResources is skipped because both calls share
                // one try.
                client.disconnect();
                client.unregisterResources();
            }

        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, including repeats, and replaces any existing client.
        init();
        return super.onStartCommand(intent, flags, startId);
    }
}
