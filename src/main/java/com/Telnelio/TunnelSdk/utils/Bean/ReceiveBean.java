/*
 * Nested event types that each carry an outcome: BaseEvent holds a success flag, which starts
 * true, and an optional string payload, and each subclass adds a constructor or extra fields. Most
 * constructors take the success flag directly. UserCancleVpn, NotifyRefreshWebAppEvent,
 * TunnelListen and NotifyRefreshAppEvent do not set it, so they report success unless setResult is
 * called later. TunnelListen adds a code, content and URL, plus a separate boolean that is
 * unrelated to the success flag.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

public class ReceiveBean {
    /**
     * Protected and abstract, so it is never created directly; the nested subclasses supply it.
     * mIsSuccess starts as true so that subclasses whose constructors do not touch it count as
     * successful, and mData stays null until setData is called.
     */
    protected static abstract class BaseEvent {
        protected boolean mIsSuccess = true;
        protected String mData;

        public boolean isSuccess() {
            return mIsSuccess;
        }

        /**
         * Overwrites whatever the constructor stored, so isSuccess reflects the most recent of the
         * constructor or this call.
         */
        public void setResult(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            this.mData = data;
        }
    }

    /**
     * 重新连接
     */
    public static class ReconnectTelnelioVpnEvent extends BaseEvent {

        public ReconnectTelnelioVpnEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }

    /**
     * 初始化完成
     */
    public static class InitsslModelEvent extends BaseEvent {
        public InitsslModelEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }

    /**
     * 退出结果
     */
    public static class LogoutEvent extends BaseEvent {
        public LogoutEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }

    /**
     * 停止ENLINKVPN成功
     */
    public static class StopVpnSuccessEvent extends BaseEvent {
        public StopVpnSuccessEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }

    /**
     * 修改用户信息
     */
    public static class ModifyUserInfoEvent extends BaseEvent {
        public ModifyUserInfoEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }


    /**
     * 停止EnLinkVpn
     */
    public static class StopTelnelioVpnEvent extends BaseEvent {
        /**
         * Starts as null and is replaced by the constructor argument, which may itself be null. It
         * has no tie to mData in the base class.
         */
        String mflag = null;

        public StopTelnelioVpnEvent(boolean isSuccess, String flag) {
            this.mIsSuccess = isSuccess;
            this.mflag = flag;
        }

        public String getMflag() {
            return mflag;
        }

        public void setMflag(String mflag) {
            this.mflag = mflag;
        }
    }


    public static class SessionCheckEvent extends BaseEvent {

        public SessionCheckEvent(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }
    }

    /**
     * 用户取消Vpn
     */
    public static class UserCancleVpn extends BaseEvent {

    }


    /**
     * 数据刷新APP
     */
    public static class NotifyRefreshAppEvent extends BaseEvent {
        Object mAapp;

        /**
         * Stores only the object. mIsSuccess keeps its default of true and mData stays null.
         */
        public NotifyRefreshAppEvent(Object object) {
            this.mAapp = object;

        }

        public Object getmAapp() {
            return mAapp;
        }

        public void setmAapp(Object o) {
            this.mAapp = o;
        }
    }

    public static class NotifyRefreshWebAppEvent extends BaseEvent {
    }

    public static class TunnelListen extends BaseEvent {
        protected String url;
        protected String mycontent;
        protected String code;

        protected boolean myflag;

        /**
         * Leaves url, mycontent and code null and myflag false until the setters or the
         * two-argument constructor fill them.
         */
        public TunnelListen() {
        }


        public boolean isMyflag() {
            return myflag;
        }

        public void setMyflag(boolean myflag) {
            this.myflag = myflag;
        }

        public String getCode() {
            return code;
        }

        public String getMycontent() {
            return mycontent;
        }

        public String getUrl() {
            return url;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMycontent(String content) {
            this.mycontent = content;
        }

        /**
         * Takes the code first and the content second, the same order as the two-argument
         * constructor. Swapping the arguments would silently put the code into mycontent.
         */
        public void setMycontent(String code, String content) {
            this.mycontent = content;
            this.code = code;
        }

        /**
         * Sets all three text fields at once but leaves myflag and the base mData unchanged.
         */
        public void setMycontent(String code, String content, String url) {
            this.mycontent = content;
            this.code = code;
            this.url = url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public TunnelListen(String code, String content) {
            this.code = code;
            this.mycontent = content;
        }

        /**
         * Prints only mycontent and code. url, myflag and the base success flag do not appear in
         * this text.
         */
        @Override
        public String toString() {
            return "TunnelListen{" +
                    "mycontent='" + mycontent + '\'' +
                    ", code='" + code + '\'' +
                    '}';
        }
    }

}
