package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * MQTT connection flag kept in GlobalVars.
 */
public class MQTTBEAN {
}
