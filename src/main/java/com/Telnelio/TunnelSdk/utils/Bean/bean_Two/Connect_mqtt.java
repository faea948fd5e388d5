/*
 * Models a message made of a messageType string and one messageValue object carrying four int
 * settings for retries and detection. Both levels implement Serializable, and the nested class is
 * static so it can be built on its own.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_Two;

import java.io.Serializable;

public class Connect_mqtt implements Serializable {
    private String messageType;
    private MessageValueBean messageValue;

    public String getMessageType() {
        return messageType;
    }

    public MessageValueBean getMessageValue() {
        return messageValue;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMessageValue(MessageValueBean messageValue) {
        this.messageValue = messageValue;
    }

    public static class MessageValueBean implements Serializable{
        /**
         * All four counts are primitive ints that read 0 until set, and no setter rejects negative
         * or zero values, so any range check belongs to the code that uses them.
         */
        private int retryTimes;
        private int retryInterval;
        private int detectInterval;
        private int detectTimes;

        public int getRetryTimes() {
            return retryTimes;
        }

        public int getRetryInterval() {
            return retryInterval;
        }

        public int getDetectInterval() {
            return detectInterval;
        }

        public int getDetectTimes() {
            return detectTimes;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        public void setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
        }

        public void setDetectInterval(int detectInterval) {
            this.detectInterval = detectInterval;
        }

        public void setDetectTimes(int detectTimes) {
            this.detectTimes = detectTimes;
        }
    }
}
