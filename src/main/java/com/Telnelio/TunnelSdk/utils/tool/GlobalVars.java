/*
 * Holds the SDK's shared runtime state in one process-wide object: server addresses, login
 * credentials and tokens, gateway lists, retry and connect settings, and status flags that other
 * code reads and writes. Callers reach it through getInstance(), which returns one instance
 * created when the class loads. setInstance() can swap in a replacement, after which only new
 * getInstance() calls see the new object. No method here validates, copies or derives anything:
 * each setter stores exactly the value it gets and each getter hands back the stored reference.
 * Lists returned here are therefore the live collections, and changes made through them are seen
 * by every caller.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import com.Telnelio.TunnelSdk.utils.Bean.ResponseBean;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.GateWay_mqtt;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTBEAN;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.MQTTSOCKETBEAN;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.TunnelBean;
import com.Telnelio.TunnelSdk.utils.Param.INITBean;
import com.Telnelio.TunnelSdk.utils.Param.LOGINBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field except the request-method strings and the instance is an instance field, so state
 * lives in whichever object getInstance() currently returns.
 */
public class GlobalVars {
    /**
     * 网关耗时
     */
    private  long  spaTime;
    /**
     * 是否是code 重新打开
     */
    private  boolean reopen_code;
    /**
     * reopen_code has no initializer, so it reads false until a caller stores true.
     */
    public  boolean isReopen_code() {
        return reopen_code;
    }

    public  void setReopen_code(boolean reopen_code) {
        this.reopen_code = reopen_code;
    }




    /**
     * Returns the long spaTime, which is a separate field from spa_time (an int that starts at 1);
     * setting one never changes the other.
     */
    public  long getSpaTime() {
        return spaTime;
    }

    public  void setSpaTime(long spaTime) {
        this.spaTime = spaTime;
    }

    /**
     * Starts as null, not an empty list, so callers must set it before iterating; the setter
     * stores the caller's list itself, so later edits to that list show here.
     */
    private List<String> diagnose_ms;

    public  List<String> getDiagnose_ms() {
        return diagnose_ms;
    }

    public  void setDiagnose_ms(List<String> diagnose_ms) {
        this.diagnose_ms = diagnose_ms;
    }


    /**
     * Defaults to 0 until set; the class attaches no meaning to particular values and stores any
     * int it gets.
     */
    private  int  gate_type;

    public  int getGate_type() {
        return gate_type;
    }

    public  void setGate_type(int gate_type) {
        this.gate_type = gate_type;
    }
    /**
     * 服务器地区
     */
    private  String Area_="";
    /**
     * 记录log开关
     */
    private  boolean   log_flag=false;
    /**
     * 判断是否存在VPN
     */
    private  boolean VPN_flag = false;
    /**
     * VPN_COUNT is a boolean separate from VPN_flag and defaults to false.
     */
    private  boolean VPN_COUNT;

    public  boolean isVPN_COUNT() {
        return VPN_COUNT;
    }

    public  void setVPN_COUNT(boolean VPN_COUNT) {
        this.VPN_COUNT = VPN_COUNT;
    }
    // VPN登录时是否需要推出APP
    private  boolean LOGIN_TYPE;
    /**
     * 暂存json数据
     */
    private  String json;

    /**
     * Holds whatever string was last stored; starts as null since the field has no initializer,
     * unlike data and code, which start as empty strings.
     */
    public  String getJson() {
        return json;
    }

    public  void setJson(String json) {
        this.json = json;
    }
    /**
     * 登录请求信息
     */
    private  String data="";

    public  String getData() {
        return data;
    }

    public  void setData(String data) {
        this.data = data;
    }
    /**
     * 暂存code
     */
    private  String code="";

    public  String getCode() {
        return code;
    }

    public  void setCode(String code) {
        this.code = code;
    }
    /**
     * VPN登录对象
     */
    private  LOGINBean loginBeans;

    /**
     * Returns null until setLoginBeans() is called, because loginBeans has no initializer.
     */
    public  LOGINBean getLoginBeans() {
        return loginBeans;
    }

    public  void setLoginBeans(LOGINBean loginBeans) {
        this.loginBeans = loginBeans;
    }
    /**
     * 初始化请求接口返回集合所有信息实体类
     */
    private  List<INITBean> initBeans;

    /**
     * initBeans and initBeans_one are independent lists; both start as null and are only ever
     * replaced whole by their setters.
     */
    public  List<INITBean> getInitBeans() {
        return initBeans;
    }

    public  void setInitBeans(List<INITBean> initBeans) {
        this.initBeans = initBeans;
    }

    public  List<INITBean> getInitBeans_one() {
        return initBeans_one;
    }

    public  void setInitBeans_one(List<INITBean> initBeans_one) {
        this.initBeans_one = initBeans_one;
    }

    private  List<INITBean> initBeans_one;
    /**
     * VPN连接返回结果信息
     */
    private  ResponseBean responseBean =new ResponseBean();

    /**
     * Never null unless a caller passes null to setResponseBean(), because the field starts with a
     * fresh ResponseBean.
     */
    public  ResponseBean getResponseBean() {
        return responseBean;
    }

    public  void setResponseBean(ResponseBean responseBean) {
        this.responseBean = responseBean;
    }
    /**
     * 记录当前连接时长
     */
    private  int   recodetime;
    /**
     * 是否和ensbrain建立连接
     */
    private  boolean isconnect;

    /**
     * isconnect starts false because it has no initializer.
     */
    public  boolean isIsconnect() {
        return isconnect;
    }

    public  void setIsconnect(boolean isconnect) {
        this.isconnect = isconnect;
    }

    /**
     * 重连
     */
    private  boolean  RELOGIN=false;

    public  boolean isRELOGIN() {
        return RELOGIN;
    }

    public  void setRELOGIN(boolean RELOGIN) {
        this.RELOGIN = RELOGIN;
    }
    /**
     * Read through getIs_it_abnormal() and written through setIs_it_abnormal(); defaults to false.
     */
    private boolean Is_it_abnormal=false;
    private boolean needRefreshAllApps=false;
    /**
     * 服务端口
     */
    private String serverPort="";



    /**
     * Phonebinding starts as an empty string, so an unset value reads as empty rather than null.
     */
    public String getPhonebinding() {
        return Phonebinding;
    }

    public void setPhonebinding(String phonebinding) {
        Phonebinding = phonebinding;
    }

    private String Phonebinding="";
    private  String tj_title="";
    private  boolean Force=false;

    /**
     * Boolean getter named getForce() rather than isForce(); returns false until setForce(true) is
     * called.
     */
    public  boolean getForce() {
        return Force;
    }

    public  void setForce(boolean force) {
        Force = force;
    }

    /**
     * GateWay_Name is declared further down and starts as an empty string.
     */
    public  String getGateWay_Name() {
        return GateWay_Name;
    }

    public  void setGateWay_Name(String gateWay_Name) {
        GateWay_Name = gateWay_Name;
    }
    /**
     * 是否分配了CODE
     */
    private  boolean TanceCode =false;

    public  boolean isTanceCode() {
        return TanceCode;
    }

    public  void setTanceCode(boolean tanceCode) {
        TanceCode = tanceCode;
    }
    /**
     * 信道返回错误
     */
    private  String Connect_error="NO";

    /**
     * Starts as the string "NO", so a caller sees a change only once setConnect_error() stores
     * something else.
     */
    public  String getConnect_error() {
        return Connect_error;
    }

    public  void setConnect_error(String connect_error) {
        Connect_error = connect_error;
    }

    /**
     * tunnelError is a boolean separate from the string Tunnel_ERROR, whose default is "OUT"; this
     * class does not keep the two in step.
     */
    public  boolean isTunnelError() {
        return tunnelError;
    }

    public  void setTunnelError(boolean tunnelError) {
        this.tunnelError = tunnelError;
    }

    private  String Tunnel_ERROR="OUT";
    /**
     * 记录信道连接是否出错，出错为true，默认正常为false
     */
    private  boolean tunnelError =false;
    /**
     * Returns the live outer list, which starts empty rather than null; each inner list is one
     * group of GatewayListBean entries, and this class never fills or clears it itself.
     */
    public  List<List<TunnelBean.DataBean.GatewayListBean>> getTunnel_ip() {
        return Tunnel_ip;
    }

    public  void setTunnel_ip(List<List<TunnelBean.DataBean.GatewayListBean>> tunnel_ip) {
        Tunnel_ip = tunnel_ip;
    }

    /**
     * 当前可用网关
     */
    private  List<List<TunnelBean.DataBean.GatewayListBean>> Tunnel_ip=new ArrayList<List<TunnelBean.DataBean.GatewayListBean>>();


    /**
     * Same nested shape as Tunnel_ip but holding GateWay_mqtt.MessageValueBean groups; it also
     * starts as an empty outer list and is independent of Tunnel_ip.
     */
    private  List<List<GateWay_mqtt.MessageValueBean>> Tunnel_ip_mqtt=new ArrayList<List<GateWay_mqtt.MessageValueBean>>();

    public  List<List<GateWay_mqtt.MessageValueBean>> getTunnel_ip_mqtt() {
        return Tunnel_ip_mqtt;
    }

    public  void setTunnel_ip_mqtt(List<List<GateWay_mqtt.MessageValueBean>> tunnel_ip_mqtt) {
        Tunnel_ip_mqtt = tunnel_ip_mqtt;
    }
    /**
     * 登录重连次数（默认5次）
     */
    private  int   RetryTimes=5;
    /**
     * 登录重连间隔（默认3S）单位S
     */
    private int    RetryInterval=3;
    /**
     * 网关重连次数
     */
    private  int   DetectTimes=5;
    /**
     * 网关重连间隔
     */
    private  int   DetectInterval=3;

    /**
     * The retry and detect settings start at 5 attempts and an interval of 3; the setters accept
     * any int, including zero or negative values, without checking.
     */
    public  int getRetryTimes() {
        return RetryTimes;
    }

    public  void setRetryTimes(int retryTimes) {
        RetryTimes = retryTimes;
    }

    public  int getRetryInterval() {
        return RetryInterval;
    }

    public  void setRetryInterval(int retryInterval) {
        RetryInterval = retryInterval;
    }

    public  int getDetectTimes() {
        return DetectTimes;
    }

    public  void setDetectTimes(int detectTimes) {
        DetectTimes = detectTimes;
    }

    public  int getDetectInterval() {
        return DetectInterval;
    }

    public  void setDetectInterval(int detectInterval) {
        DetectInterval = detectInterval;
    }
    /**
     * 是否需要VPN重新开关
     */
    private   boolean REGATE=false;

    /**
     * REGATE defaults to false.
     */
    public  boolean isREGATE() {
        return REGATE;
    }

    public  void setREGATE(boolean REGATE) {
        this.REGATE = REGATE;
    }
    /**
     * GateWay_InIpList and GateWay_InDomainFilter have no initializer, so both read as null until
     * set.
     */
    public  List<String> getGateWay_InIpList() {
        return GateWay_InIpList;
    }

    public  void setGateWay_InIpList(List<String> gateWay_InIpList) {
        GateWay_InIpList = gateWay_InIpList;
    }

    /**
     * 外部输入IP池
     */
    private  List<String>  GateWay_InIpList;
    public  List<String> getGateWay_InDomainFilter() {

        return GateWay_InDomainFilter;
    }
    public  void setGateWay_InDomainFilter(List<String> gateWay_InDomainFilter) {
        GateWay_InDomainFilter = gateWay_InDomainFilter;
    }
    private  List<String>  GateWay_InDomainFilter;//外部输入域名


    /**
     * recodetime is an int with default 0; the setter stores any value without bounds.
     */
    public  int getRecodetime() {
        return recodetime;
    }

    public  void setRecodetime(int recodetime) {
        this.recodetime = recodetime;
    }

    /**
     * Flat list of GatewayListBean, distinct from the nested Tunnel_ip; it starts as null.
     */
    private  List<TunnelBean.DataBean.GatewayListBean>  GateWay_List;

    public  List<TunnelBean.DataBean.GatewayListBean> getGateWay_List() {
        return GateWay_List;
    }

    public  void setGateWay_List(List<TunnelBean.DataBean.GatewayListBean> gateWay_List) {
        GateWay_List = gateWay_List;
    }
    /**
     * Area_code starts as an empty string.
     */
    private  String Area_code="";
    public  String getArea_code() {
        return Area_code;
    }

    public  void setArea_code(String area_code) {
        Area_code = area_code;
    }
    /**
     * GATEWEY URL
     */
    private  String GATEWAY_SERVER;
    /**
     * ensbrain URL
     */
    private  String ENSBRAIN_SERVER;

    /**
     * GATEWAY_SERVER and ENSBRAIN_SERVER have no initializer, so both read as null until set; the
     * *_JSON fields declared below are separate strings that also start as null.
     */
    public  String getGATEWAY_SERVER() {
        return GATEWAY_SERVER;
    }

    public  void setGATEWAY_SERVER(String GATEWAY_SERVER) {
        this.GATEWAY_SERVER = GATEWAY_SERVER;
    }

    public  String getENSBRAIN_SERVER() {
        return ENSBRAIN_SERVER;
    }

    public  void setENSBRAIN_SERVER(String ENSBRAIN_SERVER) {
        this.ENSBRAIN_SERVER = ENSBRAIN_SERVER;
    }
    public  String getENSBRAIN_SERVER_JSON() {
        return ENSBRAIN_SERVER_JSON;
    }

    public  void setENSBRAIN_SERVER_JSON(String ENSBRAIN_SERVER_JSON) {
        this.ENSBRAIN_SERVER_JSON = ENSBRAIN_SERVER_JSON;
    }

    public  String getGATEWAY_SERVER_JSON() {
        return GATEWAY_SERVER_JSON;
    }

    public  void setGATEWAY_SERVER_JSON(String GATEWAY_SERVER_JSON) {
        this.GATEWAY_SERVER_JSON = GATEWAY_SERVER_JSON;
    }

    private  String ENSBRAIN_SERVER_JSON;
    private  String GATEWAY_SERVER_JSON;
    /**
     * These request-method strings are static, so they stay shared even when setInstance()
     * replaces the singleton.
     */
    public static String POST_REQ_METHOD="POST";
    public static  String GET_REQ_METHOD="GET";
    public static  String PUT_REQ_METHOD="PUT";

    /**
     * 当前传送的是TCP还是UDP
     */
    private  boolean  socket_0x0000;

    /**
     * 获取返回CODE
     */
    private  boolean TunnelStatus=false;

    /**
     * usertoken is separate from token; a value stored through setUsertoken() is not visible
     * through getToken().
     */
    public  String getUsertoken() {
        return usertoken;
    }

    public  void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    /**
     * id is declared near the end of the class and starts as an empty string; it is separate from
     * MQTT_ID, which starts as null.
     */
    public  String getId() {
        return id;
    }

    public  void setId(String id) {
        this.id = id;
    }

    private  String usertoken="";
    /**
     * username (lowercase n) and userName are two distinct fields with their own getters, so each
     * must be set through its own setter.
     */
    private  String username="";
    public  String getUsername() {
        return username;
    }

    public  void setUsername(String username) {
        this.username = username;
    }



    /**
     * BaseUrl starts empty rather than null.
     */
    private  String BaseUrl="";


    public  String getBaseUrl() {
        return BaseUrl;
    }

    public  void setBaseUrl(String baseUrl) {
        BaseUrl = baseUrl;
    }



    private  String gateway_id="";

    public  String getGateway_id() {
        return gateway_id;
    }

    public  void setGateway_id(String gateway_id) {
        this.gateway_id = gateway_id;
    }

    /**
     * TunnelStatus defaults to false.
     */
    public  boolean   getTunnelStatus(){
        return TunnelStatus;
    }

    public  void  setTunnelStatus(boolean tunnelStatus){
        TunnelStatus=tunnelStatus;
    }

    /**
     * socket_0x0000 has no initializer, so it reads false until set.
     */
    public  boolean isSocket_0x0000() {
        return socket_0x0000;
    }
    public  void   setSocket_0x0000(boolean  socket_0x0000){
        this.socket_0x0000=socket_0x0000;
    }
    /**
     * Starts empty, not null.
     */
    private  String Tunnel_DNSResolveStatus="";

    public  String getTunnel_DNSResolveStatus() {
        return Tunnel_DNSResolveStatus;
    }

    public  void setTunnel_DNSResolveStatus(String tunnel_DNSResolveStatus) {
        Tunnel_DNSResolveStatus = tunnel_DNSResolveStatus;
    }

    public  String getTunnel_ERROR() {
        return Tunnel_ERROR;
    }

    public  void setTunnel_ERROR(String tunnel_ERROR) {
        Tunnel_ERROR = tunnel_ERROR;
    }

    public  boolean isVPN_flag() {
        return VPN_flag;
    }

    public  void setVPN_flag(boolean VPN_flag) {
        this.VPN_flag = VPN_flag;
    }

    /**
     * LOGIN_TYPE has no initializer and defaults to false.
     */
    public  boolean isLOGIN_TYPE() {
        return LOGIN_TYPE;
    }

    public  void setLOGIN_TYPE(boolean LOGIN_TYPE) {
        this.LOGIN_TYPE = LOGIN_TYPE;
    }

    public  String getTunnel_Tance() {
        return Tunnel_Tance;
    }

    public  void setTunnel_Tance(String tunnel_Tance) {
        Tunnel_Tance = tunnel_Tance;
    }

    /**
     * 获取当前TANCE ID
     */
    private String Tunnel_Tance="";

    /**
     * log_flag starts false; this class does not connect it to MyLog.MYLOG_SWITCH, which is a
     * separate static flag.
     */
    public  boolean isLog_flag() {
        return log_flag;
    }

    private  String Tunnel_DNS="";

    public  String getTunnel_DNS() {
        return Tunnel_DNS;
    }

    public  void setTunnel_DNS(String tunnel_DNS) {

        Tunnel_DNS = tunnel_DNS;
    }

    public  void setLog_flag(boolean log_flag) {

        this.log_flag = log_flag;
    }


    /**
     * spa_time starts at 1, unlike spaTime, which starts at 0.
     */
    public  int getSpa_time() {
        return spa_time;
    }

    public  void setSpa_time(int spa_time) {
        this.spa_time = spa_time;
    }

    /**
     * 网关耗时
     */
    private  int  spa_time=1;

    /**
     * tunnelFlag starts true, unlike most flags here, which start false.
     */
    public  boolean  getTunnelFlag(){

        return  tunnelFlag;
    }


    public  void  setTunnelFlag(boolean flag){

        this.tunnelFlag=flag;

    }
    private  boolean tunnelFlag=true;

    /**
     * gateway_domain_name and gateway_ip both start empty and are set independently of each other.
     */
    public  String getGateway_domain_name() {
        return gateway_domain_name;
    }

    public  void setGateway_domain_name(String gateway_domain_name) {
        this.gateway_domain_name = gateway_domain_name;
    }

    public  String getGateway_ip() {
        return gateway_ip;
    }

    public  void setGateway_ip(String gateway_ip) {
        this.gateway_ip = gateway_ip;
    }

    /**
     * 网关域名
     */
    private  String gateway_domain_name="";

    private  String gateway_ip="";

    private  String strategyCode="";
    private  String Emile="";

    private  String dataBean_getMd5Mobile="";
    private  String dataBean_getMd5Emile="";
    private  String dataBean_getPhone="";
    private  String dataBean_getEmile="";
    private  String updateName="";

    private  String xyphone="";
    private  String xyemile="";//协议



    private  int   num=0;

    private  int   i;

    /**
     * getI() and setI() read and write the field i, which defaults to 0.
     */
    public  int getI() {
        return i;
    }

    public  void setI(int i) {
        this.i = i;
    }
    /**
     * spaStatues starts true.
     */
    private  boolean spaStatues=true;

    public  boolean isSpaStatues() {
        return spaStatues;
    }

    public  void setSpaStatues(boolean spaStatues) {
        this.spaStatues = spaStatues;
    }

    private  String title="";

    public  String getTitle() {
        return title;
    }

    public  void setTitle(String title) {
        this.title = title;
    }

    /**
     * RETRY_CONF has no initializer, so it reads as null until set.
     */
    public  String getRETRY_CONF() {
        return RETRY_CONF;
    }
    public  void setRETRY_CONF(String RETRY_CONF) {
        this.RETRY_CONF = RETRY_CONF;
    }

    private  String RETRY_CONF;


    public  boolean getIs_it_abnormal() {
        return Is_it_abnormal;
    }

    public  void setIs_it_abnormal(boolean is_it_abnormal) {
        Is_it_abnormal = is_it_abnormal;
    }

    /**
     * LOGIN_OUT defaults to false.
     */
    public  boolean isLOGIN_OUT() {
        return LOGIN_OUT;
    }

    public  void setLOGIN_OUT(boolean LOGIN_OUT) {
        this.LOGIN_OUT = LOGIN_OUT;
    }

    private  boolean LOGIN_OUT=false;

    /**
     * Connect_time starts at 2000 and Connect_count at 5; neither setter checks its argument.
     */
    public  long getConnect_time() {
        return Connect_time;
    }

    public  void setConnect_time(long connect_time) {
        Connect_time = connect_time;
    }

    /**
     * 连接信道等待时间
     */
    private  long   Connect_time=2000;

    public  int getConnect_count() {
        return Connect_count;
    }

    public  void setConnect_count(int connect_count) {
        Connect_count = connect_count;
    }

    /**
     * 连接信道次数
     */
    private  int    Connect_count=5;
    /**
     * Connect_json starts as null.
     */
    private  String Connect_json;

    public  String getConnect_json() {
        return Connect_json;
    }

    public  void setConnect_json(String connect_json) {
        Connect_json = connect_json;
    }

    /**
     * count starts at 0 and changes only through setCount(); there is no increment method, so
     * callers read, add and store it themselves.
     */
    public  int getCount() {
        return count;
    }

    public  void setCount(int count) {
        this.count = count;
    }

    private  int count=0;

    /**
     * 获取服务器信息
     */
    private  String EnsbrainHost_mqtt;

    /**
     * EnsbrainHost_mqtt and Mqtt_json both start as null.
     */
    public  String getEnsbrainHost_mqtt() {
        return EnsbrainHost_mqtt;
    }

    public  void setEnsbrainHost_mqtt(String ensbrainHost_mqtt) {
        EnsbrainHost_mqtt = ensbrainHost_mqtt;
    }
    public  String getMqtt_json() {
        return Mqtt_json;
    }

    public  void setMqtt_json(String mqtt_json) {
        Mqtt_json = mqtt_json;
    }
    /**
     * 获取MQTTCONNECTION
     */
    private  String Mqtt_json;
    /**
     * 存储服务器地址
     */
    private  String userInputUrl="";
    /**
     * An empty userInputUrl and a userInputPort of 0 are the values before any setter runs.
     */
    public  String getUserInputUrl() {
        return userInputUrl;
    }
    public  void setUserInputUrl(String userInputUrl) {
        this.userInputUrl = userInputUrl;
    }
    private  int    userInputPort=0;
    public  int getUserInputPort() {
        return userInputPort;
    }

    public  void setUserInputPort(int userInputPort) {
        this.userInputPort = userInputPort;
    }

    /**
     * mm starts as an empty string.
     */
    public  String getMm() {
        return mm;
    }

    public  void setMm(String mm) {
        this.mm = mm;
    }

    private  String mm="";
    public  String getUserName() {
        return userName;
    }

    public  void setUserName(String userName) {
        this.userName = userName;
    }

    public  String getPassword() {
        return password;
    }

    public  void setPassword(String password) {
        this.password = password;
    }

    public  String getToken() {
        return token;
    }

    public  void setToken(String token) {
        this.token = token;
    }

    public  String getUserId() {
        return userId;
    }

    public  void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * port is a String, unlike userInputPort, which is an int; the two are stored separately.
     */
    public  String getPort() {
        return port;
    }

    public  void setPort(String port) {
        this.port = port;
    }

    /**
     * SPA_ip, SPA_part and SPA_SPA_Part are Strings that all start empty; the port values are
     * neither parsed nor checked here.
     */
    public  String getSPA_ip() {
        return SPA_ip;
    }

    public  void setSPA_ip(String SPA_ip) {
        this.SPA_ip = SPA_ip;
    }

    public  String getSPA_part() {
        return SPA_part;
    }

    public  void setSPA_part(String SPA_part) {
        this.SPA_part = SPA_part;
    }

    public  String getSPA_SPA_Part() {
        return SPA_SPA_Part;
    }

    public  void setSPA_SPA_Part(String SPA_SPA_Part) {
        this.SPA_SPA_Part = SPA_SPA_Part;
    }

    private  String userName="";
    private  String password="";
    private  String token="";
    private  String userId="";
    private  String port="";
    /**
     * 网关IP,网关开启PART,网关SPA PART
     */
    private  String SPA_ip="",SPA_part="",SPA_SPA_Part="";

    /**
     * 上电信道jsonBEAN
     */
    private  MQTTBEAN MQTTFLAG;

    /**
     * MQTTFLAG and MQTTSOCKETFLAG hold bean objects, not booleans, and both start as null.
     */
    public  MQTTBEAN getMQTTFLAG() {

        return MQTTFLAG;
    }

    public  void setMQTTFLAG(MQTTBEAN MQTTFLAG) {
        this.MQTTFLAG = MQTTFLAG;
    }
    private MQTTSOCKETBEAN  MQTTSOCKETFLAG;

    public   MQTTSOCKETBEAN  getMQTTSOCKETFLAG() {
        return MQTTSOCKETFLAG;
    }

    public  void setMQTTSOCKETFLAG(MQTTSOCKETBEAN MQTTSOCKETFLAG) {
        this.MQTTSOCKETFLAG = MQTTSOCKETFLAG;
    }

    /**
     * 网关名称
     */
    private String GateWay_Name="";

    /**
     * name starts empty and is separate from username, userName and GateWay_Name.
     */
    public  String getName() {
        return name;
    }

    public  void setName(String name) {
        this.name = name;
    }

    private  String name="";

    private  String id="";

    public   String getMQTT_ID() {
        return MQTT_ID;
    }

    public   void setMQTT_ID(String MQTT_ID) {
        this.MQTT_ID = MQTT_ID;
    }

    private  String MQTT_ID;

    /**
     * Created once when the class loads, so getInstance() never returns null unless
     * setInstance(null) is called.
     */
    private static GlobalVars instance = new GlobalVars();
    /**
     * synchronized guards only this read of the static field; the getters and setters on the
     * returned object are not synchronized.
     */
    public static synchronized GlobalVars getInstance() {
        return instance;
    }
    /**
     * Replaces the shared instance; references already obtained from getInstance() keep pointing
     * at the old object and do not see the new one's fields.
     */
    public static void setInstance(GlobalVars instance) {
        GlobalVars.instance = instance;
    }

}
