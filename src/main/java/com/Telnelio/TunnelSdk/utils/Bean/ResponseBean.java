/*
 * Holds a response code and its message text as strings that stay null until set. toString prints
 * both, quoted, for logging.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

public class ResponseBean
{
    private String code;
    private String messages;

    public String getCode()
    {
        return code;
    }

    public String getMessages()
    {
        return messages;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setMessages(String messages)
    {
        this.messages = messages;
    }

    @Override
    public String toString()
    {
        return "ResponseBean{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                '}';
    }
}
