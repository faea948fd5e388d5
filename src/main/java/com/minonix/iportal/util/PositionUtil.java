/*
 * Obtains the device position for a JavaScript callback by running up to two sources at once: the
 * platform LocationManager using the best enabled provider, and, unless Urls.TargetType equals
 * ClientType_luas, an AMap location client that also supplies an address. The constructor starts
 * both, so listener callbacks may arrive after it returns. A native fix is sent as JSON with
 * coordinates, while an AMap address alone is sent with zeroed coordinates. When AMap gives no
 * address, an asynchronous reverse-geocode query is made. The isAleardyBcak flag is shared by both
 * paths, so only the first successful result reaches the callback, and the static gdAdress carries
 * the latest address between them.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.text.DecimalFormat;

import org.json.JSONException;

public class PositionUtil {


    /**
     * Static, so it holds the last JSON built by any instance; it stays null until a native fix is
     * converted.
     */
    private static String locationStr;
    private Location location;
    /**
     * Set after a result is sent; updateWithNewLocation and callBackAdress both return early once
     * it is true, so each instance sends at most one result.
     */
    private boolean isAleardyBcak = false;
    private JsCall.Callback callback;
    private LocationManager locationManager;
    private String provider;
    private int count = 0;
    private Context context;

    public PositionUtil(Context context, JsCall.Callback callback) {
        this.context = context;
        this.callback = callback;
        isAleardyBcak = false;
        // Must run after context is assigned, because it reads the location service and builds the
        // AMap client from it.
        setLatitudeAndLongitude();
    }

    @SuppressLint("MissingPermission")
    public void setLatitudeAndLongitude() {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Leaves provider null when no enabled provider meets the criteria, and then no native
        // updates are requested below.
        getProvider();

        // The ClientType_luas target relies on native location alone; other targets also start the
        // AMap client for an address.
        if (Urls.TargetType != ConfigConstant.ClientType_luas) {
            initLocation();
        }


        //添加监听
        if (provider != null) {
            // Asks for updates every 10 seconds or after 0.1 metres of movement; the listener
            // stays registered until updateWithNewLocation removes it.
            locationManager.requestLocationUpdates(provider, 10000, (float) 0.1,
                    locationListener);
        }
        SeuLogUtil.error("位置定位","开始原生定位1");
    }

 
    /**
     * Builds the JSON text with locationToString, then parses it with fastjson because
     * JsCall.Result takes a fastjson object.
     */
    private void updateWithNewLocation(Location location) {
        if(isAleardyBcak){//已经回调过的不再处理
            return;
        }

        locationStr = locationToString(location);
        JSONObject object = JSON.parseObject(locationStr);
        JsCall.Result result = new JsCall.Result(JsCall.Result.SUCCESS, null, object);
        callback.sendResult(result);
        isAleardyBcak = true;
        // Native updates are removed only when neither formatted coordinate equals the compared
        // literal; otherwise the listener stays registered, but the flag makes later fixes return
        // early.
        DecimalFormat fnum = new DecimalFormat("##0.000000");
        if (!fnum.format(location.getLatitude()).equals("0.0000000")
                && !fnum.format(location.getLongitude()).equals("0.0000000")) {
            locationManager.removeUpdates(locationListener);
        }

        Log.e("jyang", "onLocationChanged2: callback" + locationStr);


    }

    /**
     * 检测GPS是否打开
     */
    public boolean isGpsEnable (){
        // Reports the live state of the GPS provider, separate from whichever provider getProvider
        // picked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Passing true to getBestProvider limits the choice to enabled providers, so the field may
     * become null.
     */
    private void getProvider() {
        // 构建位置查询条件
        Criteria criteria = new Criteria();
        // 查询精度：高
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 是否查询海拨：否
        criteria.setAltitudeRequired(false);
        // 是否查询方位角 : 否
        criteria.setBearingRequired(false);
        // 是否允许付费：是
        criteria.setCostAllowed(true);
        // 电量要求：低
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 返回最合适的符合条件的provider，第2个参数为true表示只返回可用的provider
        provider = locationManager.getBestProvider(criteria, true);

    }

    /**
     * Both target branches forward a non-null fix the same way; they differ only in how a null fix
     * is handled.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.e("jyang", "onLocationChanged1: " + location);
            // Counted per instance and used only in log text.
            count++;
            SeuLogUtil.error("位置定位","原生定位位置变化回调次数："+count);
            Log.e("jyang", "原生定位位置变化回调次数："+count);
            if(Urls.TargetType==ConfigConstant.ClientType_luas){
                if (location != null) {
                    updateWithNewLocation(location);
                } else {
                    ToastUtil.show("当前GPS信号不好，建议到户外重新定位");
                }
            }else{
                if (location != null) {
                    updateWithNewLocation(location);
                } else {
                    // On a null native fix, a stored AMap address longer than five characters is
                    // sent instead; callBackAdress ignores it if a result was already sent.
                    if(gdAdress!=null&&gdAdress.length()>5){//高德定位拿到地址，直接返回
                        callBackAdress(gdAdress);
                    }
                    SeuLogUtil.error("位置定位","原生定位位置变化回调location为null 次数"+count);
                    Log.e("jyang", "原生定位位置变化回调location为null 次数"+count);
                }
            }



        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Returns an empty string for a null location or a JSONException. Each number goes through
     * "##0.000000", so latitude 31.2 becomes "31.200000" and accuracy 5.0 becomes "5.000000".
     * Accuracy, altitude and speed appear only when the fix has them, while altitudeAccuracy and
     * heading are always "0".
     */
    private String locationToString(Location location) {
        if (location == null) {
            return "";
        }
        org.json.JSONObject location_obj = new org.json.JSONObject();
        DecimalFormat fnum = new DecimalFormat("##0.000000");
        try {
            if (location.hasAccuracy()) {
                location_obj.put("accuracy",
                        fnum.format(location.getAccuracy()));
            }
            if (location.hasAltitude()) {
                location_obj.put("altitude",
                        fnum.format(location.getAltitude()));
            }
            if (location.hasSpeed()) {
                location_obj.put("speed", fnum.format(location.getSpeed()));
            }
            // Takes whatever address AMap has stored so far, which is an empty string if AMap has
            // not yet reported.
            location_obj.put("address", gdAdress);
            location_obj.put("latitude", fnum.format(location.getLatitude()));
            location_obj.put("longitude", fnum.format(location.getLongitude()));
            location_obj.put("altitudeAccuracy", "0");
            location_obj.put("heading", "0");
            Log.e("jyang", "经纬度 location: " + location_obj.toString());

            return location_obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            return "";
        }
    }

    public String getLocationStr() {
        return locationStr;
    }

    /**
     * Writes the static field, so the value is seen by every instance.
     */
    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Any exception while creating or starting the AMap client is only printed, and the native
     * path carries on.
     */
    private void initLocation() {
        try {
            // 初始化定位
            locationClient = new AMapLocationClient(context);
            // 初始化定位参数
            locationOption = getDefaultOption();
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(listener);
            // 启动定位
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continuous high-accuracy, GPS-first location every 2 seconds, with an address requested; the
     * HTTP protocol is set on the class, so it applies to every AMap client.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //可选，设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，设置是否gps优先
        mOption.setGpsFirst(true);
        //可选，设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        //可选，设置定位间隔
        mOption.setInterval(2000);
        //可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位
        mOption.setOnceLocation(false);
        //可选，设置是否等待wifi刷新
        mOption.setOnceLocationLatest(false);
        //可选，设置网络定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        mOption.setSensorEnable(false);
        //可选，设置是否开启wifi扫描
        mOption.setWifiScan(true);
        //可选，设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        //可选，设置逆地理信息的语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * The client is continuous, so this runs about every 2 seconds; after a result has been sent,
     * the flag in callBackAdress drops any further address.
     */
    AMapLocationListener listener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // The address comes from the "desc" extra rather than getAddress; it is null when
                // that key is missing, and the length checks allow for that.
                gdAdress= getAdress(loc);
                Log.e("jyang", "onLocationChanged: location gdAdress:" + gdAdress+"   更多数据："+loc.toString() );

                // More than five characters counts as a usable address.
                if(gdAdress!=null&&gdAdress.length()>5){//拿到了地址，就直接返回就是了
                    callBackAdress(gdAdress);
                }else{//拿不到地址，就去取经度、纬度，再向高德地图获取地址信息
                    // Reverse geocoding is tried only for positive latitude, and each callback
                    // without an address starts another query.
                    if(loc.getLatitude()>0){
                        try {
                            getLatLonPointAdrrress(loc.getLatitude(),loc.getLongitude());
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                ToastUtil.show("定位失败，loc is null");
            }
        }
    };
    //高德地图的位置
    private static String gdAdress="";
    /**
     * Returns an empty string for a null location or missing extras; the log calls only record the
     * fix.
     */
    private String getAdress(AMapLocation aMapLocation ) {
        String adress="";
        if(aMapLocation==null){
            return "";
        }
        Bundle data = aMapLocation.getExtras();
        if(data!=null){
            adress = data.getString("desc");
        }
        SeuLogUtil.error("位置定位", "高德定位 location："+aMapLocation.getAddress()+"高德定位 Longitude: "+ aMapLocation.getLongitude()+"高德定位 Latitude: "+ aMapLocation.getLatitude());
        SeuLogUtil.error("位置定位", "高德定位 location："+aMapLocation.toString());
        Log.e("jyang", "高德定位 location: "  + aMapLocation.toString());
        return adress;
    }

    /**
     * Sends an address-only result in which every numeric field is a zero string, so the receiver
     * gets the address with coordinates "0.000000".
     */
    private void callBackAdress(String adress) {
        if(isAleardyBcak){//已经回调过的不再处理
            return;
        }

        org.json.JSONObject location_obj = new org.json.JSONObject();
        DecimalFormat fnum = new DecimalFormat("##0.000000");
        try {
            location_obj.put("accuracy", "0.000000");
            location_obj.put("altitude", "0.000000");
            location_obj.put("speed", "0.000000");
            location_obj.put("address", adress);
            location_obj.put("latitude", "0.000000");
            location_obj.put("longitude", "0.000000");

            location_obj.put("altitudeAccuracy", "0");
            location_obj.put("heading", "0");
            Log.e("jyang", "经纬度 location: " + location_obj.toString());
            // Round-trips through a string because JsCall.Result expects a fastjson object, not an
            // org.json one.
            final JSONObject object = JSON.parseObject(location_obj.toString());
            JsCall.Result result = new JsCall.Result(JsCall.Result.SUCCESS, null, object);
            callback.sendResult(result);
            // Set only after sendResult returns, so a JSONException leaves the flag clear and a
            // later address or fix can still be sent.
            isAleardyBcak = true;
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);

        }
        SeuLogUtil.error("位置定位","原生定位位置变化回调location为null Adress有值次数"+count);
        Log.e("jyang", "原生定位位置变化回调location为null Adress有值次数"+count);

    }

    private GeocodeSearch geocoderSearch;      // 用来做反向地理编码
    /**
     * Creates a new GeocodeSearch on each call; the answer arrives later in the listener, not as a
     * return value.
     */
    private void getLatLonPointAdrrress(double latitude, double longitude) throws AMapException {
        geocoderSearch = new GeocodeSearch(context);
        // 设置查询结果监听
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {// 解析逆地理编码结果
                // Any result code other than 0 is dropped without a message.
                if (code == 0) {
                    if(result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                        // Stores the formatted address with the "附近" suffix in the static field,
                        // so later native fixes also carry it.
                        gdAdress = result.getRegeocodeAddress().getFormatAddress() + "附近";
                        callBackAdress(gdAdress);
                        Log.e("jyang","逆地理编码数据: "+gdAdress);
                    } else {
                        ToastUtil.show("无结果");
                    }
                }
            }
            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {

            }
        });

        defaultLatLonPoint = new LatLonPoint(latitude, longitude);
        // Queries within a 200-metre radius and treats the point as AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(defaultLatLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);

    }
    /**
     * Replaced by each reverse-geocode query before it is sent.
     */
    private LatLonPoint defaultLatLonPoint = new LatLonPoint(39.908127, 116.375257);//默认坐标点

}
