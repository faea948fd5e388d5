// Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command (register, set-alias).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private long resultCode;
    private String reason;
    private ArrayList<String> commandArguments = new ArrayList<String>();

    public MiPushCommandMessage(String command) {
        this.command = command;
    }

    void setResultCode(long resultCode) { this.resultCode = resultCode; }
    void setReason(String reason) { this.reason = reason; }
    void setCommandArguments(List<String> arguments) { commandArguments = new ArrayList<String>(arguments); }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", reason=" + reason
                + ", arguments=" + commandArguments + "}";
    }
}
