/*
 * Collects the SDK's version string, server API paths, and status and log messages in one enum,
 * each constant holding a desc and sometimes a code. Constants built with one argument put that
 * text in desc and leave code null, so code() returns null for VERSION, the API paths and the log
 * labels. Two-argument constants set both values, and callers read the pair through code() and
 * desc().
 */
package com.Telnelio.TunnelSdk.utils.httpcode;

public enum HttpCode {

    /**
     * The version text is held in desc, so it is read with desc().
     */
    VERSION("2.2.1"),

    // 接口URL
    API_GENERATEKEY("/telnelio/api/client/auth/generateKey"),
    API_LOGIN("/telnelio/api/client/auth/login"),
    API_TERMINALRULES("/telnelio/api/client/user/terminal/rules/"),
    API_LOGOUT("/telnelio/api/client/auth/logout"),
    API_PING("/telnelio/api/client/service/ping/"),
    API_UPDATEUSERSESSION("/telnelio/api/client/user/updateUserSession"),
    API_CLEARVIRTUALIP("/telnelio/api/client/user/clearVirtualIp"),
    API_GET_AUTHCODE("/telnelio/api/client/auth/jit/authCode"),
    API_AUTH_LOGIN("/telnelio/api/client/auth/jit/messageAuth"),

//    零信任生成密钥
    API_TWO_GENERATEKEY("/enclient/api/users/client/auth/generateKey"),
    //    用户认证登录
    API_TWO_LOGIN("/enclient/api/users/auth/login"),
    //    同步终端权限规则信息
    API_TWO_TERMINALRULES("/enclient/api/users/terminal/rules"),

    API_TWO_TERMINALCONTROLRULES("/enclient/api/users/terminal/networkControl"),

    //  用户登出
    API_TWO_LOGOUT("/enclient/api/users/auth/logout"),
    API_TWO_UPDATEUSERSESSION("/enclient/api/users/client/updateUserSession"),
    /**
     * Ends with an empty query value, so the pool id goes straight after the equals sign, for
     * example ?gatewayPoolId=7.
     */
    API_TWO_CHECKBYPOOLID("/enclient/api/users/terminal/gateway/checkByPoolId?gatewayPoolId="),

    API_MQTT("/enclient/api/users/select/mqtt/server/conf"),
    API_CONNECT("/enclient/api/users/select/client/retry/conf"),
    API_CONTROLLER("/enclient/api/users/terminal/getControllerSort"),
    API_GATAWAY_CODE("/enclient/api/users/terminal/gateway/uploadChoosedGateway"),

    /**
     * Unlike the other paths, this one carries a fixed query string.
     */
    API_apkRelease("/enclient/api/users/pkgRelease/latest?basicType=Basic&type=android"),
    OK("200", "OK"),
    /**
     * Many failure constants share code 500 and differ only in desc, so a caller must compare desc
     * or the constant itself to tell them apart.
     */
    ERROR("500", "未完成初始化"),

    ERROR_CODE("500", "零信任通道连接超时"),
    ERROR_ACCOUNT_ERROR("500", "账号或者密码为空"),
    ERROR_KEY_ERROR("500", "key为空"),
    ERROR_EXCEPTION("500", "Exception"),
    ERROR_NETWORK_UNAVAILABLE("500", "网络不可用"),
    ERROR_SIGN_LOGIN_ERROR("500", "参数为空"),
    ERROR_SOCKET_TIMEOUT_EXCEPTION("500", "SocketTimeoutException"),
    ERROR_CONNECT_EXCEPTION("500", "ConnectException"),


    SETUP_FAILED_VIRTUAL_CARD("500", "获取虚拟网卡IP地址失败"),
    SETUP_FAILED_VIRTUAL_CARD_ipv6("500", "获取IPV6虚拟网卡IP地址失败"),


    START_SERVICE("200", "零信任通道启动"),
    SETUP_VIRTUAL_CARD("设置虚拟网卡:"),
    SETUP_VIRTUAL_CARD_ipv6("设置ipv6虚拟网卡:"),
    EnSDK_SETDETCTDATA("设置探测"),
    SERVICE_FAILED("500", "Service--可能为会话超时导致"),

    STOP_SERVICE("500", "零信任通道关闭"),
    STOP_SERVICE_ERROR("500", "零信任通道异常断开"),
    THIRD_PARTY_START_SERVICE("从第三方应用启动服务"),
    SERVICE_ENTRY_START("service入口启动"),
    SERVICE_START_SUCCESS("零信任通道重连成功"),
    SERVICE_START_FAILED("500", "零信任通道重连失败"),
    SERVICE_LOGOUT("500", "零信任通道重连失败退出登录"),
    TRY_TO_RECONNECT("尝试重连"),
    PROCESSING_TIMES("正在处理次数"),
    CLOSING_TUNNEL("正在关闭隧道"),
    OFFLINE_CONNECT("1001", "该账号被踢下线，请重新登录!"),
    OFFLINE_TALK("1000", "会话已过期"),

    SOCKET_TUN_ERROR("500","SOCKET_ERROE"),

    /**
     * These log labels take one argument, so code() returns null for them.
     */
    EnSDK_STARTTUNNEL("点击开启"),
    EnSDK_STOPTUNNEL("点击关闭"),
    EnSDK_LOGINOUT("点击退出"),

    EnSDK_LOGIN("点击登录"),
    EnSDK_AUTHLOGIN("授权登录"),
    EnSDK_INIT("点击初始化"),
    EnSDK_DEBUGMODE("调试模式"),
    EnSDK_KEY("获取key"),
    EnSDK_TUNNELLISTENSIGNUP("注册监听"),
    EnSDK_NETWORKCHANGES("更换网络监听"),
    EnSDK_SPAGATEWAY("点击SPAGATEWAY"),
    EnSDK_SPACONTRNLLER("点击SPACONTRNLLER"),
    EnSDK_ISRUNNING("EnSDK_ISRUNNING"),
    EnSDK_EXCEPTIONCATCH("全局捕获异常"),
    EnSDK_REOPENTUNNEL("获取策略拉起服务"),




    //服务错误信息

    tunnelError1("500","Service用户信息认证失败"),
    /**
     * Like tunnelError1 above, these share code 500 and are told apart only by desc.
     */
    tunnelError2("500","Service数据格式解析失败"),
    tunnelError3("500","Service地址分配失败"),
    tunnelError4("500","service认证失败");


    private String desc;

    private String code;

    /**
     * Leaves code null; the constants that are only text use this constructor.
     */
    HttpCode(String desc) {
        this.desc = desc;
    }

    HttpCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }


    /**
     * Returns null for single-argument constants, so comparisons should put the literal first, for
     * example "200".equals(code()).
     */
    public String code() {
        return code;
    }

    public String desc() {
        return desc;
    }
}
