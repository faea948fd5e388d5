/*
 * Serializable so it can travel as an intent extra; its public fields are read and written
 * directly.
 */
package com.minonix.iportal.service.net;

import java.io.Serializable;

/**
 * State of the Wi-Fi auto-login loop (AutoWifi): its status code and when it tries next
 * (milliseconds, 0 when no try is planned).
 */
public class WifiStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public int status;
    public long nextTryTime;
}
