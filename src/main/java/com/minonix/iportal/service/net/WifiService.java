/*
 * Shared constants and helpers for the Wi-Fi login feature. These include the broadcast action
 * names and status codes used by AutoWifi, and a check that the device is on the configured Wi-Fi
 * network. getInfo fetches the account state from Urls.Wifi_State and parses it into WifiResponse
 * and UserInfo. It first gets a signature from SignuatureUtil and uses the signature's string form
 * as the query string, then reports through the caller's callback.
 */
package com.minonix.iportal.service.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiService {
    /**
     * Default network name. isConnectNju replaces it with the stored nju_ssid preference when one
     * is set, and the new value stays for the rest of the process.
     */
    public static String WIFI_NAME = "NJU-WLAN";
    /**
     * Action names are built from this class's full name, so they match the actions AutoWifi
     * sends.
     */
    public static String STATUS_CHANGE_STATUS =  WifiService.class.getName() + "_STATUS";
    public static String STATUS_CHANGE_SUCCESS =  WifiService.class.getName() + "_SUCCESS";
    public static String STATUS_CHANGE_ERROR =  WifiService.class.getName() + "_ERROR";

    /**
     * Task states reported by AutoWifi.LoopTask; a stopped or finished loop stays at CANCLE.
     */
    public static final  int NOT_START = 0;
    public static final  int RUNNING= 1;
    public static final  int WAITING = 2;
    public static final  int CANCLE= 3;


    /**
     * True only when the active network is an available Wi-Fi network whose name equals WIFI_NAME,
     * bare or wrapped in double quotes. On any other network nju_ssid stays empty. WIFI_NAME
     * starts non-empty and is only replaced here by a non-empty value, so the result is then
     * false.
     */
    public static boolean isConnectNju(Context context){
        String nju_ssid = "";
         ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         // Null when there is no active network; that case is treated as not connected.
         NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.getType()
                == ConnectivityManager.TYPE_WIFI) {
            nju_ssid = NetWorkHelper.getCurrentWifiName(context);
        }
        // Read again on every call, so a changed preference takes effect at the next check.
        String ssid= PreferenceUtil.getInstance(context).queryPersistSysString("nju_ssid");
         if(ssid != null && !ssid.isEmpty()){
             WIFI_NAME = ssid;
         }
         // With WIFI_NAME set to NJU-WLAN, both NJU-WLAN and "NJU-WLAN" match.
         return WIFI_NAME.equals(nju_ssid) || ("\"" +  WIFI_NAME + "\"" ).equals(nju_ssid);
    }

    public void login() {

    }

    /**
     * Asks the server for the current login state and gives the caller a CommonResult. The result
     * has code 0 with a WifiResponse when a JSON reply arrived, code 1 on a null body or transport
     * failure, or the signature result itself when signing fails.
     */
    public void getInfo(final SignuatureUtil.Result<SignuatureUtil.CommonResult> proxy) {
        SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {
            @Override
            public void onResult(SignuatureUtil.CommonResult result) {
                if (result.code == 0) {
                    RequestParams params = new RequestParams();
                    String url = String.format("%s?%s", Urls.Wifi_State, result.value.toString() );
                    // Uses POST with empty params; the signature travels in the URL.
                    SeuHttpClient.getClient().post(url, params,new SudyJsonHttpResponseHandler(true){
                        @Override
                        public void onCancel() {
                            super.onCancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            // Starts as a failure and changes to code 0 only once a non-null
                            // response is in hand.
                            SignuatureUtil.CommonResult result = new SignuatureUtil.CommonResult(1, "");
                            if(response != null){
                                try {
                                    WifiResponse info;
                                    // Code and value are set before parsing, so a JSONException
                                    // below still yields code 0 with a partly filled WifiResponse.
                                    result.code = 0;
                                    result.value = info = new WifiResponse();
                                    info.reply_code = response.getInt("reply_code");
                                    info.reply_msg = response.getString("reply_msg");
                                    // userinfo is read only when reply_code is 0; otherwise it
                                    // stays null.
                                    if(info.reply_code == 0){
                                        info.userinfo = new UserInfo();
                                        JSONObject userinfo = response.getJSONObject("userinfo");
                                        // The server value is multiplied by 1000 for a field held
                                        // in milliseconds, e.g. 1500000000 becomes 1500000000000.
                                        // getLong returns a long, so the product does not overflow
                                        // an int.
                                        info.userinfo.acctstarttime = userinfo.getLong("acctstarttime")*1000;
                                        info.userinfo.area_name = userinfo.getString("area_name");
                                        info.userinfo.balance = userinfo.getInt("balance");
                                        info.userinfo.fullname = userinfo.getString("fullname");
                                        info.userinfo.mac = userinfo.getString("mac");
                                        info.userinfo.service_name =  userinfo.getString("service_name");
                                        info.userinfo.useripv4 =  userinfo.getInt("useripv4");
                                        info.userinfo.useripv6 = userinfo.getString("useripv6");
                                        info.userinfo.username = userinfo.getString("username");
                                    }
                                } catch (JSONException e) {
                                    SeuLogUtil.error(e);
                                }
                            }
                            proxy.onResult(result);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A null throwable gives an empty message.
                            SignuatureUtil.CommonResult result = new SignuatureUtil.CommonResult(1, throwable == null?"":throwable.toString());
                            proxy.onResult(result);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                        }
                    });
                } else {
                    SeuLogUtil.error("check-signature","check signature error" + result.msg);
                    // Passes the signature failure on unchanged, with its own code and msg.
                    proxy.onResult(result);
                }

            }
        });

    }

    /**
     * Parsed state reply; getInfo fills its fields directly.
     */
    public static class WifiResponse{
        private int reply_code;
        private String reply_msg;
        private UserInfo userinfo;

        public int getReply_code() {
            return reply_code;
        }

        public void setReply_code(int reply_code) {
            this.reply_code = reply_code;
        }

        public String getReply_msg() {
            return reply_msg;
        }

        public void setReply_msg(String reply_msg) {
            this.reply_msg = reply_msg;
        }

        public UserInfo getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserInfo userinfo) {
            this.userinfo = userinfo;
        }
    }

    /**
     * Account details of the current session; getInfo fills them only when reply_code is 0.
     */
    public static class UserInfo{
        private String username;             //User-Name
        private String fullname;             //Full Name
        private String service_name;         //Service Name
        private String area_name;            //所在区域
        private long acctstarttime;          //计费开始时间(毫秒)
        private int balance;                 //账户余额
        private int useripv4;                //本次登录分配的 IPv4
        private String useripv6;              //本次登录分配的 IPv6
        private String mac;                   //使用者的 MAC


        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }
        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }
        public String getArea_name() {
            return area_name;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }
        public long getAcctstarttime() {
            return acctstarttime;
        }

        public void setAcctstarttime(long acctstarttime) {
            this.acctstarttime = acctstarttime;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getUseripv4() {
            return useripv4;
        }

        public void setUseripv4(int useripv4) {
            this.useripv4 = useripv4;
        }

        public String getUseripv6() {
            return useripv6;
        }

        public void setUseripv6(String useripv6) {
            this.useripv6 = useripv6;
        }

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
