package com.Telnelio.TunnelSdk.utils.Bean;

/**
 * MQTT 消息数据类
 * @description 该类包含消息ID、消息类型和消息内容等信息。
 */
public class MQTT_MSGBean {

    /**
     * 消息ID
     */
    private String messageId;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 消息内容
     */
    private MessageValueBean messageValue;

    /**
     * 获取消息ID
     * @return 消息ID
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 获取消息类型
     * @return 消息类型
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * 获取消息内容
     * @return 消息内容
     */
    public MessageValueBean getMessageValue() {
        // Null until setMessageValue runs, so a chained call such as
        // getMessageValue().getMessageAction() needs a null check first.
        return messageValue;
    }

    /**
     * 设置消息ID
     * @param messageId 消息ID
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * 设置消息类型
     * @param messageType 消息类型
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * 设置消息内容
     * @param messageValue 消息内容
     */
    public void setMessageValue(MessageValueBean messageValue) {
        // The object is stored as given, not copied, so later changes made through the caller's
        // reference show up here.
        this.messageValue = messageValue;
    }

    /**
     * 消息内容类
     */
    public static class MessageValueBean {

        /**
         * 消息执行动作
         */
        private String messageAction;

        /**
         * 消息名称
         */
        private String messageName;

        /**
         * 获取消息执行动作
         * @return 消息执行动作
         */
        public String getMessageAction() {
            return messageAction;
        }

        /**
         * 获取消息名称
         * @return 消息名称
         */
        public String getMessageName() {
            return messageName;
        }

        /**
         * 设置消息执行动作
         * @param messageAction 消息执行动作
         */
        public void setMessageAction(String messageAction) {
            // Action and name are plain strings with no fixed set of values checked here; any
            // text, including null, is accepted.
            this.messageAction = messageAction;
        }

        /**
         * 设置消息名称
         * @param messageName 消息名称
         */
        public void setMessageName(String messageName) {
            this.messageName = messageName;
        }
    }
}
