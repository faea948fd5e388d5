/*
 * Starts continuous AMap location updates as soon as it is built and sends each fix to an
 * OnLocationInfo callback as a JSON string. The constructor creates the client, applies the
 * options and starts locating right away. That means setOnLocationInfo must be called right after
 * construction: the listener calls the callback without a null check. Updates keep coming every
 * two seconds until stopLocation is called.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LocationUtil {
	private Context context;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private OnLocationInfo onLocationInfo;
	
	public void setOnLocationInfo(OnLocationInfo onLocationInfo) {
		this.onLocationInfo = onLocationInfo;
	}
	
	public LocationUtil(Context context) {
		this.context = context;
		initLocation();
	}
	
	/**
	 * A non-null fix is turned into JSON and passed on; a null fix only shows a toast.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
            	String locationStr = locationToString(loc);
            	onLocationInfo.getLocationInfo(locationStr);
            } else {
            	ToastUtil.show("定位失败，loc is null");
            }
        }
    };
	
	/**
	 * Numbers are formatted to six decimals, so a latitude of 31.9 becomes "31.900000". Accuracy,
	 * altitude and speed appear only when the fix reports them. altitudeAccuracy and heading are
	 * always "0", and a JSONException leaves out the fields that come after it.
	 */
	private String locationToString(AMapLocation loc) {
    	if (null == loc) {
            return "";
        }
    	
    	JSONObject jsonObj = new JSONObject();
        DecimalFormat df = new DecimalFormat("##0.000000");
        try {
            jsonObj.put("address", loc.getAddress());
            Log.e("June", "locationToString: 地址："+loc.getAddress());
            if (loc.hasAccuracy()) {
                jsonObj.put("accuracy", df.format(loc.getAccuracy()));
            }
            if (loc.hasAltitude()) {
                jsonObj.put("altitude", df.format(loc.getAltitude()));
            }
            if (loc.hasSpeed()) {
            	jsonObj.put("speed", df.format(loc.getSpeed()));
            }
            jsonObj.put("latitude", df.format(loc.getLatitude()));
            Log.e("June", "getLatitude: 地址："+loc.getLatitude());
            jsonObj.put("longitude", df.format(loc.getLongitude()));
            Log.e("June", "getLongitude: 地址："+loc.getLongitude());
            jsonObj.put("altitudeAccuracy", "0");
            jsonObj.put("heading", "0");
        } catch (JSONException e) {
        	e.printStackTrace();
        	SeuLogUtil.error(e);
        }
        
        return NBSJSONObjectInstrumentation.toString(jsonObj);
    }
	
	/**
     * 初始化定位
     */
	private void initLocation() {
        //初始化client
        try {
			// If building the client throws, the exception is only printed, and locationClient can
			// stay null.
			locationClient = new AMapLocationClient(context);
	        locationOption = getDefaultOption();
	        //设置定位参数
	        locationClient.setLocationOption(locationOption);
	        // 设置定位监听
	        locationClient.setLocationListener(locationListener);
	        // 启动定位
	        locationClient.startLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Continuous mode with a 2000 ms interval means the listener fires again and again until
        // stopLocation is called.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This setter is static, so the protocol applies to every AMap location client in the
        // process, not just this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }
    
    /**
     * 停止定位
     */
    public void stopLocation(){
        // 停止定位
    	try {
    		// Any exception, including one from a client that was never created, is only printed.
    		locationClient.stopLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Receives the JSON text built by locationToString for each fix.
     */
    public interface OnLocationInfo {
    	void getLocationInfo(String info);
    }
}
