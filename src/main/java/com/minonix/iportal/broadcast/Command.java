/*
 * Holds a command's method name and a mutable parameter map. toString is the only serialisation
 * path, and it rebuilds the JSON from the current fields on each call.
 */
package com.minonix.iportal.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A command sent to or received from the server over XMPP: a method name and its parameters.
 * Its text form is the JSON {@code {"command": method, "params": {...}}} that
 * {@code MessageParser.parseCommand} reads back.
 */
public class Command {
    private String method;
    /**
     * Starts empty and is returned by reference, so callers can add entries directly. setParams
     * may replace it with null.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("command", method);
            // A null map is written as an empty object. Method "ping" with null params gives
            // {"command":"ping","params":{}}.
            json.put("params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked because toString cannot declare it.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
