/*
 * Holds a session result shaped like the login result: a code, a messages string and a nested
 * DataBean of account details. The nested bean repeats the login fields but keeps userType and
 * grade as Strings, and it adds lastLoginTime, group, onlineUserGroupId and groupPath. Neither
 * class overrides toString, so printing one gives only the class name and hash code. data is null
 * until setData runs.
 */
package com.Telnelio.TunnelSdk.utils.Bean.bean_One;

/**
 * Has no explicit constructor, so the implicit no-argument one leaves all three fields null.
 */
public class NewSsessionBean {

    private String code;
    private String messages;
    /**
     * This DataBean is a separate nested type from LoginResult.DataBean, so values cannot be
     * assigned between them without copying field by field.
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

    /**
     * Account record whose primitive fields adminFlag, localFlag and strongPass default to 0 and
     * false, so an unset value looks the same as a real zero or false.
     */
    public static class DataBean {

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
         * A String here, whereas LoginResult.DataBean types userType as Object.
         */
        private String userType;
        /**
         * Kept as a String, so a numeric comparison requires parsing; LoginResult.DataBean holds
         * grade as an int.
         */
        private String grade;
        private String rank;
        /**
         * Stored as raw text; no date parsing or format check is done.
         */
        private String lastLoginTime;
        /**
         * group, onlineUserGroupId and groupPath have no counterpart in LoginResult.DataBean, and
         * no link is kept between them.
         */
        private String group;
        private String onlineUserGroupId;
        private String groupPath;

        public int getAdminFlag() {
            return adminFlag;
        }

        public String getEmail() {
            return email;
        }

        public String getGrade() {
            return grade;
        }

        public String getGroup() {
            return group;
        }

        public String getGroupPath() {
            return groupPath;
        }

        public String getId() {
            return id;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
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

        public String getOnlineUserGroupId() {
            return onlineUserGroupId;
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

        public String getUserType() {
            return userType;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Uses the is prefix for the boolean property, matching the JavaBeans convention for
         * strongPass.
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

        /**
         * Stores the text as given; no numeric conversion happens.
         */
        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setGroupPath(String groupPath) {
            this.groupPath = groupPath;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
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

        public void setOnlineUserGroupId(String onlineUserGroupId) {
            this.onlineUserGroupId = onlineUserGroupId;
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

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
