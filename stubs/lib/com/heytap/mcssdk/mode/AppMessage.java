// Stand-in for the OPPO (heytap mcssdk) push SDK's AppMessage: a pushed message's content.
package com.heytap.mcssdk.mode;

public class AppMessage {
    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
