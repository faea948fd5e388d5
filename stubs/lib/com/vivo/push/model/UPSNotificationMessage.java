// Stand-in for the vivo push SDK's UPSNotificationMessage: a notification's parameters and where a click leads.
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage implements Serializable {
    private HashMap<String, String> params = new HashMap<String, String>();
    private int skipType;
    private String skipContent;

    public Map<String, String> getParams() { return params; }
    public void setParams(Map<String, String> params) { this.params = new HashMap<String, String>(params); }
    public int getSkipType() { return skipType; }
    public void setSkipType(int skipType) { this.skipType = skipType; }
    public String getSkipContent() { return skipContent; }
    public void setSkipContent(String skipContent) { this.skipContent = skipContent; }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + params + ", skipType=" + skipType + ", skipContent=" + skipContent + "}";
    }
}
