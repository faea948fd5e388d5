/*
 * Carries code, message and an untyped data; Gson fills an Object field with maps, lists, strings,
 * Double numbers or booleans.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

/**
 * A v2 reply in its general form, as handed on when its signature does not match.
 */
public class HttpResult {

    private String code;
    private String message;
    private Object data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
