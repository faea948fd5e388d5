/*
 * Holds only a reply's code and messages, so printing it through toString shows those two values
 * and nothing else of the reply.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * Code and messages of a reply that carries a token; only these two are logged, never the data.
 */
public class LogBean {
    private String code;
    private String messages;

    @Override
    public String toString() {
        return "LogBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }
}
