/*
 * Holds a network policy message as a plain mutable tree: a message type string and a list of
 * values, where each value carries a scope, a scope identifier, a list of policy actions and a
 * wildcard-typed list. The outer class and its two nested classes only store and return what they
 * are given. Nothing here checks, copies or relates the fields, so any link between scope and
 * scopeId, or any meaning of the action strings, is up to the code that fills and reads them.
 * String and list fields stay null until set, and the two boolean flags read false until set.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import java.util.List;

/**
 * 网络策略信息类
 * @description 该类包含消息类型和相关的网络策略信息。
 */
public class NetWork_PolicyBean {

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 消息值列表
     */
    private List<MessageValueBean> messageValue;

    /**
     * 获取消息类型
     * @return 消息类型
     */
    public String getMessageType() {
        // Returns null until setMessageType has been called, because no default type is assigned.
        return messageType;
    }

    /**
     * 获取消息值列表
     * @return 消息值列表
     */
    public List<MessageValueBean> getMessageValue() {
        // Returns the stored list itself, so adding to or removing from the result changes this
        // object's contents.
        return messageValue;
    }

    /**
     * 设置消息类型
     * @param messageType 消息类型
     */
    public void setMessageType(String messageType) {
        // Any value, including null or an empty string, is kept as given.
        this.messageType = messageType;
    }

    /**
     * 设置消息值列表
     * @param messageValue 消息值列表
     */
    public void setMessageValue(List<MessageValueBean> messageValue) {
        // Keeps the caller's list reference, so later changes the caller makes to that list also
        // show up here.
        this.messageValue = messageValue;
    }

    /**
     * 消息值类，包含与网络策略相关的详细信息
     */
    public static class MessageValueBean {

        /**
         * 不需要认证的应用程序列表
         */
        private List<?> noAuthApplicatVoList;

        /**
         * 策略动作列表
         */
        private List<PolicyActionVosBean> policyActionVos;

        /**
         * 策略的作用范围
         */
        private String scope;

        /**
         * 作用范围的标识符
         */
        private String scopeId;

        /**
         * 获取不需要认证的应用程序列表
         * @return 不需要认证的应用程序列表
         */
        public List<?> getNoAuthApplicatVoList() {
            // The element type is a wildcard, so callers can read elements only as Object and
            // cannot add typed elements through this reference.
            return noAuthApplicatVoList;
        }

        /**
         * 获取策略动作列表
         * @return 策略动作列表
         */
        public List<PolicyActionVosBean> getPolicyActionVos() {
            // Returns the same list instance that was set, or null if none was set. An empty list
            // and null are distinct states.
            return policyActionVos;
        }

        /**
         * 获取策略的作用范围
         * @return 策略的作用范围
         */
        public String getScope() {
            // Returned exactly as stored. Nothing checks that it agrees with scopeId.
            return scope;
        }

        /**
         * 获取作用范围的标识符
         * @return 作用范围的标识符
         */
        public String getScopeId() {
            return scopeId;
        }

        /**
         * 设置不需要认证的应用程序列表
         * @param noAuthApplicatVoList 不需要认证的应用程序列表
         */
        public void setNoAuthApplicatVoList(List<?> noAuthApplicatVoList) {
            // Accepts a list of any element type and keeps the reference rather than a copy.
            this.noAuthApplicatVoList = noAuthApplicatVoList;
        }

        /**
         * 设置策略动作列表
         * @param policyActionVos 策略动作列表
         */
        public void setPolicyActionVos(List<PolicyActionVosBean> policyActionVos) {
            this.policyActionVos = policyActionVos;
        }

        /**
         * 设置策略的作用范围
         * @param scope 策略的作用范围
         */
        public void setScope(String scope) {
            this.scope = scope;
        }

        /**
         * 设置作用范围的标识符
         * @param scopeId 作用范围的标识符
         */
        public void setScopeId(String scopeId) {
            this.scopeId = scopeId;
        }

        /**
         * 策略动作信息类
         */
        public static class PolicyActionVosBean {

            /**
             * 策略执行的动作
             */
            private String action;

            /**
             * 分析标志
             */
            private boolean ifAnalysis;

            /**
             * 默认标志
             */
            private boolean ifDefault;

            /**
             * 策略
             */
            private String policy;

            /**
             * 类型字段
             */
            private String type;

            /**
             * 获取策略执行的动作
             * @return 策略执行的动作
             */
            public String getAction() {
                // The action string is returned unchanged and is not checked against any fixed set
                // of values.
                return action;
            }

            /**
             * 获取策略
             * @return 策略
             */
            public String getPolicy() {
                return policy;
            }

            /**
             * 获取类型字段
             * @return 类型字段
             */
            public String getType() {
                return type;
            }

            /**
             * 获取分析标志
             * @return 分析标志
             */
            public boolean isIfAnalysis() {
                // The is-prefix follows the JavaBean convention for a primitive boolean, so the
                // property name is ifAnalysis.
                return ifAnalysis;
            }

            /**
             * 获取默认标志
             * @return 默认标志
             */
            public boolean isIfDefault() {
                // Reads false if the flag was never set, because a primitive boolean field starts
                // as false.
                return ifDefault;
            }

            /**
             * 设置策略执行的动作
             * @param action 策略执行的动作
             */
            public void setAction(String action) {
                this.action = action;
            }

            /**
             * 设置分析标志
             * @param ifAnalysis 分析标志
             */
            public void setIfAnalysis(boolean ifAnalysis) {
                // A primitive cannot hold null, so an unset flag looks the same as an explicit
                // false.
                this.ifAnalysis = ifAnalysis;
            }

            /**
             * 设置默认标志
             * @param ifDefault 默认标志
             */
            public void setIfDefault(boolean ifDefault) {
                this.ifDefault = ifDefault;
            }

            /**
             * 设置策略
             * @param policy 策略
             */
            public void setPolicy(String policy) {
                this.policy = policy;
            }

            /**
             * 设置类型字段
             * @param type 类型字段
             */
            public void setType(String type) {
                // The type string is stored without any validation.
                this.type = type;
            }
        }

    }
}
