package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * 登出响应数据结构类
 * @description 该类用于定义登出接口的响应数据结构，
 * 包含响应代码、数据体和消息信息。
 */
public class LoginOutBean {

    /**
     * 响应代码，表示登出结果
     */
    private String code;

    /**
     * 响应数据体
     */
    private DataBean data;

    /**
     * 响应消息
     */
    private String messages;

    /**
     * 获取响应代码
     * @return 响应代码
     */
    public String getCode() {
        // The code is a String, so compare result codes with equals, not ==.
        return code;
    }

    /**
     * 获取响应数据体
     * @return 响应数据体
     */
    public DataBean getData() {
        // Returns null until setData is called, so callers that read the body need a null check.
        return data;
    }

    /**
     * 获取响应消息
     * @return 响应消息
     */
    public String getMessages() {
        return messages;
    }

    /**
     * 设置响应代码
     * @param code 响应代码
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * 设置响应数据体
     * @param data 响应数据体
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 设置响应消息
     * @param messages 响应消息
     */
    public void setMessages(String messages) {
        this.messages = messages;
    }

    /**
     * 返回该对象的字符串表示
     * @return 包含响应代码、数据体和消息的字符串，格式为: "LoginOutBean{code='代码', data=数据体, messages='消息'}"
     */
    @Override
    public String toString() {
        // DataBean has no toString of its own, so data prints as Object's default class name and
        // hash, or as null when unset.
        return "LoginOutBean{" +
                "code='" + code + '\'' +
                ", data=" + data +
                ", messages='" + messages + '\'' +
                '}';
    }

    /**
     * 登出响应数据体类，当前不含字段
     */
    public static class DataBean {
    }
}
