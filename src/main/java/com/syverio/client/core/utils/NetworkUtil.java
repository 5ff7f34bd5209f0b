/*
 * Queries Android's ConnectivityManager for the active network and reports its type as a number or
 * as a class name: "wifi", "2g", "3g", "4g", "orther", "none" or "unknown". It also answers yes/no
 * questions about whether the network is mobile, Wi-Fi, roaming or connected, and reads the system
 * proxy. Each method fetches the manager itself and holds no state between calls.
 */
package com.syverio.client.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import com.syverio.client.api.utils.XGLog;

import org.apache.http.HttpHost;

public class NetworkUtil {

	private static final boolean LOGD = false;
	private static final String LOG_TAG = "NetworkHelpers";
	/**
	 * These three type values mirror ConnectivityManager.TYPE_MOBILE, TYPE_WIFI and
	 * TYPE_MOBILE_HIPRI, so they can be compared directly with NetworkInfo.getType().
	 */
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_INVALID = -1;
	private static final int TYPE_MOBILE_HIPRI = 5;
	public static final int TYPE_WIFI = 1;

//网络类型名 
	private static final String NETWORK_CLASS_WIFI = "wifi"; 
	private static final String NETWORK_CLASS_4G = "4g";
	private static final String NETWORK_CLASS_3G = "3g";
	private static final String NETWORK_CLASS_2G = "2g"; 
	private static final String NETWORK_CLASS_NONE = "none"; //无网络
	private static final String NETWORK_CLASS_UNKNOWN = "unknown"; // 未知
	private static final String NETWORK_CLASS_ORTHER= "orther"; 

//详细网络类型 
	private static final int NETWORK_TYPE_1xRTT = 7;
	private static final int NETWORK_TYPE_CDMA = 4; 
	private static final int NETWORK_TYPE_EDGE = 2;
	private static final int NETWORK_TYPE_EVDO_0 = 5;
	private static final int NETWORK_TYPE_EVDO_A = 6;
	private static final int NETWORK_TYPE_GPRS = 1; 
	private static final int NETWORK_TYPE_HSDPA = 8;
	private static final int NETWORK_TYPE_HSPA = 10;
	private static final int NETWORK_TYPE_HSUPA = 9;
	private static final int NETWORK_TYPE_UMTS = 3;

	private static final int NETWORK_TYPE_EHRPD = 14;
	private static final int NETWORK_TYPE_EVDO_B = 12;
	private static final int NETWORK_TYPE_HSPAP = 15;
	private static final int NETWORK_TYPE_IDEN = 11;
	private static final int NETWORK_TYPE_LTE = 13;

/**
 * 获取当前网络类型
 * 
 * @param context
 * @return 当前活动网络的类型，没有网络时返回 -1
 */
	public static int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both give TYPE_INVALID (-1). Otherwise the result
		// is the platform type, for example 1 on Wi-Fi.
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.getType();
			}
		}
		return TYPE_INVALID;
	}

/**
 * 获取代理Http Host，default从系统配置中获取
 * 
 * @param context
 * @return
 */
	public static HttpHost getCurrentProxy(Context context) {
		int type = getCurrentNetType(context);
		if (type != TYPE_MOBILE) {
		}
		// The host and port come from the system's default proxy settings.
		String defaultHost = Proxy.getDefaultHost();
		int defaultPort = Proxy.getDefaultPort();
		// An empty or null host means no proxy is configured, so the method returns null instead
		// of an HttpHost.
		if (TextUtils.isEmpty(defaultHost))
			return null;
		return new HttpHost(defaultHost, defaultPort);
	}

/**
 * 获取当前网络类型
 * wifi, 2g, 3g, 4g, orther, none, unknown
 * @param context
 * @return
 */
	public static String getNetworkTypeName(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The manager is used without a null check. Any exception thrown here or below is
			// caught at the end and turns into "unknown".
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return NETWORK_CLASS_NONE;
			}
			int type = info.getType();

			// Wi-Fi is decided by the type alone, before the subtype is read, because subtypes
			// describe cellular radio technologies.
			if (type == ConnectivityManager.TYPE_WIFI) {
				return NETWORK_CLASS_WIFI;
			}

			int subType = info.getSubtype();
			// Mobile subtypes are grouped by generation. For example, subtype 13 (LTE) gives "4g",
			// 8 (HSDPA) gives "3g" and 2 (EDGE) gives "2g". Subtype 0, or any value not listed
			// here, falls through to "orther".
			switch (subType) {
				case NETWORK_TYPE_GPRS:
				case NETWORK_TYPE_EDGE:
				case NETWORK_TYPE_CDMA:
				case NETWORK_TYPE_1xRTT:
				case NETWORK_TYPE_IDEN:
					return NETWORK_CLASS_2G;
				case NETWORK_TYPE_UMTS:
				case NETWORK_TYPE_EVDO_0:
				case NETWORK_TYPE_EVDO_A:
				case NETWORK_TYPE_HSDPA:
				case NETWORK_TYPE_HSUPA:
				case NETWORK_TYPE_HSPA:
				case NETWORK_TYPE_EVDO_B:
				case NETWORK_TYPE_EHRPD:
				case NETWORK_TYPE_HSPAP:
					return NETWORK_CLASS_3G;
				case NETWORK_TYPE_LTE:
					return NETWORK_CLASS_4G;
				default:
					return NETWORK_CLASS_ORTHER;
			}
		} catch (Exception e) {
			// Logs the exception with a fixed message before reporting "unknown".
			XGLog.e("\u947e\u5cf0\u5f47\u7f03\u6220\u7cb6\u7eeb\u8bf2\u7037\u93c3\u8dfa\u5f42\u9422\u71b7\u7d13\u752f\ufffd", e);
			return NETWORK_CLASS_UNKNOWN;
		}
	}

/**
 * Returns true if the active network is a mobile network
 */
	public static boolean isMobile(Context context) {
		// The result stays false when the manager is missing or there is no active network.
		boolean isMobileNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w(LOG_TAG, "couldn't get connectivity manager");
			return isMobileNetwork;
		} else {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if (activeInfo != null) {
				isMobileNetwork = isMobile(activeInfo);
			}
		}
		return isMobileNetwork;
	}

/** Returns true if the network type is one of the mobile types */
	private static boolean isMobile(NetworkInfo network) {
		int type = network.getType();
		// && binds tighter than ||, so this is true for type 0 or for types 2 through 5, the
		// mobile variants up to HIPRI. For example, type 5 gives true, type 1 (Wi-Fi) gives false
		// and type 6 gives false.
		return type == TYPE_MOBILE || type > TYPE_WIFI && type <= TYPE_MOBILE_HIPRI;
	}

/**
 * Returns true if one of the networks is connected.
 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w(LOG_TAG, "couldn't get connectivity manager");
		} else {
			// Every network is checked, not just the active one, and the method returns true at
			// the first connected network. A null array or no connected network gives false.
			NetworkInfo[] alldata = cm.getAllNetworkInfo();
			if (alldata != null) {
				for (int i = 0; i < alldata.length; i++)
					if (alldata[i].isConnected())
						return true;
			}
		}
		return false;
	}

/**
 * Returns true if the active network is connected and is mobile (hasMobile) or wifi (hasWifi)
 */
	public static boolean isNetworkAvailable(Context cx, boolean hasMobile,
			boolean hasWifi) {
		// False for a null context, a missing manager or no connected active network.
		if (cx != null) {
			ConnectivityManager cm = (ConnectivityManager) cx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				Log.w(LOG_TAG, "Couldn't get connectivity manager");
				return false;
			} else {
				NetworkInfo activeInfo = cm.getActiveNetworkInfo();
				// The active network must exist and be connected, and then at least one enabled
				// flag must match it. For example, with hasMobile false and hasWifi true, a
				// connected Wi-Fi network gives true but a connected mobile network gives false.
				return activeInfo != null && activeInfo.isConnected() && (hasMobile && isMobile(activeInfo)
						|| hasWifi && activeInfo.getType() == TYPE_WIFI);
			}
		}
		return false;
	}

/**
 * Returns true if the active mobile network is roaming
 */
	public static boolean isNetworkRoaming(Context context) {
		boolean isRoaming = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w(LOG_TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			// Only type 0 exactly counts here, so roaming on other mobile types such as HIPRI
			// reports false.
			if (activeInfo != null && activeInfo.getType() == TYPE_MOBILE
					&& activeInfo.isRoaming()) {
				isRoaming = true;
			}
		}
		return isRoaming;
	}

/**
 * Returns true if the active network is wifi
 */
	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {
			Log.w(LOG_TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			// Only the type is checked, not whether the Wi-Fi network is connected.
			if (activeInfo != null && activeInfo.getType() == TYPE_WIFI) {
				isWifi = true;
			}
		}
		return isWifi;
	}

}
