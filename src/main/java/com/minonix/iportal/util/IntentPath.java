/*
 * A plain holder with no parsing of its own: whatever builds it sets name and params, and readers
 * must handle null params.
 */
package com.minonix.iportal.util;

import java.util.Map;

/**
 * A native app's entry parsed from its mainUrl "ClassName?key=value": the class name and the
 * extras to start it with (null when there are none).
 */
public class IntentPath {

    private String name;
    private Map<String, String> params;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
