/*
 * A process-wide key-value store: synchronized static get and set over a HashMap, plus named
 * accessors that are fixed keys over them. getValue returns null for a key never set, for example
 * getAuthToken before any setAuthToken. A later setValue replaces the earlier value, so
 * SDKFactory.load writes deviceId and channelId after the file's keys and those two take
 * precedence.
 */
package com.syverio.client.api.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One map of the SDK's values: the keys of xgsdk.properties, what SYVERIO.onStart records, the
 * device id, the channel id and the auth token of the last login. setValue changes any of them.
 */
public class XGInfo {
    /**
     * Guarded by the class lock through the two synchronized methods; every named accessor goes
     * through them, so no other path touches the map.
     */
    private static final Map<String, String> VALUES = new HashMap<String, String>();

    public static synchronized String getValue(String key) {
        return VALUES.get(key);
    }

    public static synchronized void setValue(String key, String value) {
        VALUES.put(key, value);
    }

    public static String getXGAppId() {
        return getValue("xgAppId");
    }

    public static String getXGAppKey() {
        return getValue("xgAppKey");
    }

    public static String getXGPlanId() {
        return getValue("xgPlanId");
    }

    public static String getXGRechargeUrl() {
        return getValue("xgRechargeUrl");
    }

    public static String getXGBuildNumber() {
        return getValue("xgBuildNumber");
    }

    public static String getXGDeviceId() {
        return getValue("deviceId");
    }

    public static String getChannelId() {
        return getValue("channelId");
    }

    public static String getAuthToken() {
        return getValue("authToken");
    }

    public static void setAuthToken(String authToken) {
        setValue("authToken", authToken);
    }

    public static void setScreenSize(String screenSize) {
        setValue("screenSize", screenSize);
    }

    public static void setPackageName(String packageName) {
        setValue("packageName", packageName);
    }

    public static void setAppVersion(String appVersion) {
        setValue("appVersion", appVersion);
    }

    public static void setAppVersionCode(String appVersionCode) {
        setValue("appVersionCode", appVersionCode);
    }
}
