/*
 * Holds four request settings, Url, Method, Parameter and an int Timeout, behind plain getters and
 * setters; unlike the mqtt beans it does not implement Serializable.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

public class DetctDataBean {
    private String Url;
    private String Method;
    private String Parameter;
    private int Timeout;

    public String getUrl() {
        return Url;
    }

    public String getMethod() {
        return Method;
    }

    public String getParameter() {
        return Parameter;
    }

    public int getTimeout() {
        return Timeout;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public void setMethod(String Method) {
        this.Method = Method;
    }

    public void setParameter(String Parameter) {
        this.Parameter = Parameter;
    }

    public void setTimeout(int Timeout) {
        this.Timeout = Timeout;
    }

    @Override
    public String toString() {
        // Wraps Timeout in quotes like the string fields, so a value of 30 prints as Timeout='30'
        // even though the field is an int.
        return "DetctDataBean{" +
                "Url='" + Url + '\'' +
                ", Method='" + Method + '\'' +
                ", Parameter='" + Parameter + '\'' +
                ", Timeout='" + Timeout + '\'' +
                '}';
    }
}
