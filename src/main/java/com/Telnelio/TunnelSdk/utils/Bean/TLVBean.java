/*
 * Holds one tag-length-value item, with the tag and length kept as strings and the value as raw
 * bytes. The constructor and setValue store the given array reference itself, so later writes to
 * that array show through getValue.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import java.util.Arrays;

public class TLVBean {
    private String tag;
    private String length;
    private byte[] value;

    public TLVBean(String tag, String length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public String getLength() {
        return length;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * Arrays.toString renders the bytes as signed decimals such as [1, -2] and prints null when
     * value is null.
     */
    @Override
    public String toString() {
        return "TLVBean{" +
                "tag='" + tag + '\'' +
                ", length='" + length + '\'' +
                ", value=" + Arrays.toString(value) +
                '}';
    }
}
