/*
 * Carries two strings, unique and changeType, as a plain bean; both start null and the setters
 * accept any value.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class Gateway_codeParam {
    private String unique;
    private String changeType;

    public String getChangeType() {
        return changeType;
    }

    public String getUnique() {
        return unique;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }
}
