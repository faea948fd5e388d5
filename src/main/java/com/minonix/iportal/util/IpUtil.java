/*
 * Decides whether the device's IP address falls inside configured IPv4 ranges. ipIsInRange reads a
 * preference string of inclusive "start-end" ranges separated by '#', and checks the device IP
 * against each one until one matches. Addresses are compared as unsigned 32-bit values held in a
 * long. A connected cellular network returns false before any range is checked.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class IpUtil {
	/**
	 * 判断给定ip是否存在于ip范围内
	 */
	public static boolean ipExistsInRange(String ip, String ipSection) {
		// ipSection must not be null, because it is trimmed before ip is checked; a blank or null
		// ip gives false.
		ipSection = ipSection.trim();
		if( (ip == null) || (ip.length() <= 0) ){
			return false;
		} else {
        	ip = ip.trim();
        	int idx = ipSection.indexOf('-');
        	if (idx == -1)
        		return false;
			return    	(getIp2long(ipSection.substring(0, idx)) <= getIp2long(ip)) 
						&& 
    		        	(getIp2long(ip) <= getIp2long(ipSection.substring(idx + 1)));
        }
	}

	public static long getIp2long(String ip) {
		ip = ip.trim();
		String[] ips = ip.split("\\.");
		long ip2long = 0L;
		for (int i = 0; i < 4; ++i) {
			ip2long = ip2long << 8 | Integer.parseInt(ips[i]);
		}
		return ip2long;
	}

	/**
	 * Gives the same value as getIp2long by multiplication. The leading 1L makes the first product
	 * long arithmetic, so 192 × 256³ doesn't overflow int.
	 */
	public static long getIp2long2(String ip) {
		ip = ip.trim();
		String[] ips = ip.split("\\.");
		long ip2long = 1L * Integer.parseInt(ips[0]) * 256 * 256 * 256
				+ Integer.parseInt(ips[1]) * 256L * 256L
				+ Integer.parseInt(ips[2]) * 256L + Integer.parseInt(ips[3]);
		return ip2long;
	}
	/**
	 * 判断当前ip是否在指定
	 */
	public static boolean ipIsInRange(Context context){
		// Any connected mobile network returns false, even when Wi-Fi is also up.
		if(checkNetworkConnection(context)){			//使用的是4G
			Log.e("June", "4g:" + checkNetworkConnection(context));
			return false;
		}else{											//使用的是WIFI
			Log.e("June", "WIFI:" + checkNetworkConnection(context));
			String ipRange = PreferenceUtil.getInstance(context).queryPersistSysString("Jssnu_getIp");
			// Ranges are '#'-separated; an empty preference gives one empty segment, which has no
			// '-' and so returns false.
			String[] ips = ipRange.trim().split("\\#");
			Boolean flag = false;
			if(ips != null && ips.length > 0) {
				for (String ip : ips) {
					// Stops at the first range that contains the device IP.
					flag = IpUtil.ipExistsInRange(SeuMobileUtil.getIP(context), ip);
					if (flag) {
						break;
					}
				}
				return flag;
			}else{
				return false;
			}


		}
	}

	/**
	 * True only when the TYPE_MOBILE network reports CONNECTED. Any exception, such as a device
	 * with no mobile network info, is logged and treated as not connected.
	 */
	public static boolean checkNetworkConnection(Context context) {
		try {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConnectivityManager != null){
				NetworkInfo.State cellular = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (cellular != null && NetworkInfo.State.CONNECTED == cellular){
					Log.i("通知", "GPRS网络已连接");
					return true;
				}
			}

		}catch (Exception e){
			SeuLogUtil.error(e);
		}
		return false;
	}
}
