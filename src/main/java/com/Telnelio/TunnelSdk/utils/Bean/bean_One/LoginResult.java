/*
 * Holds a login result: a code and a messages string plus a nested DataBean with the user's
 * account details. Both levels are plain field holders filled through setters; nothing is computed
 * or checked, and data stays null until setData is called. The outer toString concatenates data,
 * which calls DataBean.toString, or prints data=null when data is unset.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * 登录的返回结果
 */
public class LoginResult {

    /**
     * code and messages are kept as text, and no check is made on their values.
     */
    private String code;
    private String messages;
    /**
     * Null by default, unlike ResultBean, so callers must check getData before reading any user
     * field.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "code='" + code + '\'' +
                ", messages='" + messages + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Nested account record. Its primitive fields default to 0 or false, so an unset adminFlag,
     * localFlag, grade or strongPass cannot be told apart from a real zero or false.
     */
    public static class DataBean {

        /**
         * Every String field here stays null until its setter is called.
         */
        private String id;
        private String sid;
        private String name;
        private String username;
        private String email;
        private String mobile;
        private String md5Mobile;
        private String md5Email;
        private int adminFlag;
        private int localFlag;
        private String strategyCode;
        private String strategyMessage;
        private boolean strongPass;
        /**
         * Typed as Object, so it accepts a value of any type and callers must check the runtime
         * type before casting; NewSsessionBean types the same field as a String.
         */
        private Object userType;
        /**
         * Numeric here, while NewSsessionBean keeps grade as a String, so values do not carry over
         * between the two beans without conversion.
         */
        private int grade;
        private String rank;

        public int getAdminFlag() {
            return adminFlag;
        }

        public String getEmail() {
            return email;
        }

        public int getGrade() {
            return grade;
        }

        public String getId() {
            return id;
        }

        public int getLocalFlag() {
            return localFlag;
        }

        public String getMd5Email() {
            return md5Email;
        }

        public String getMd5Mobile() {
            return md5Mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getRank() {
            return rank;
        }

        public String getSid() {
            return sid;
        }

        public String getStrategyCode() {
            return strategyCode;
        }

        public String getStrategyMessage() {
            return strategyMessage;
        }

        public Object getUserType() {
            return userType;
        }

        public String getUsername() {
            return username;
        }

        /**
         * This boolean getter uses the is prefix rather than get, following the JavaBeans naming
         * for boolean properties.
         */
        public boolean isStrongPass() {
            return strongPass;
        }

        public void setAdminFlag(int adminFlag) {
            this.adminFlag = adminFlag;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocalFlag(int localFlag) {
            this.localFlag = localFlag;
        }

        public void setMd5Email(String md5Email) {
            this.md5Email = md5Email;
        }

        public void setMd5Mobile(String md5Mobile) {
            this.md5Mobile = md5Mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setStrategyCode(String strategyCode) {
            this.strategyCode = strategyCode;
        }

        public void setStrategyMessage(String strategyMessage) {
            this.strategyMessage = strategyMessage;
        }

        public void setStrongPass(boolean strongPass) {
            this.strongPass = strongPass;
        }

        /**
         * Stores whatever object is passed, including null, without conversion.
         */
        public void setUserType(Object userType) {
            this.userType = userType;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Lists every field in declaration order; strategyMessage is the only String field printed
         * without surrounding quotes, and userType and the numeric and boolean fields are printed
         * bare.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", sid='" + sid + '\'' +
                    ", name='" + name + '\'' +
                    ", username='" + username + '\'' +
                    ", email='" + email + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", md5Mobile='" + md5Mobile + '\'' +
                    ", md5Email='" + md5Email + '\'' +
                    ", adminFlag=" + adminFlag +
                    ", localFlag=" + localFlag +
                    ", strategyCode='" + strategyCode + '\'' +
                    ", strategyMessage=" + strategyMessage +
                    ", strongPass=" + strongPass +
                    ", userType=" + userType +
                    ", grade=" + grade +
                    ", rank='" + rank + '\'' +
                    '}';
        }
    }
}
