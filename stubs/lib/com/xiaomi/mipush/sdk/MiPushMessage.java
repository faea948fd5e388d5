// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message's content and extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content;
    private final HashMap<String, String> extra = new HashMap<String, String>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> values) {
        extra.clear();
        if (values != null) {
            extra.putAll(values);
        }
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
