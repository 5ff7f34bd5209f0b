/*
 * Static logging helpers for the whole SDK. d checks its switches on every call, so setting
 * debug_mode in XGInfo takes effect at once.
 */
package com.syverio.client.api.utils;

import android.util.Log;

import com.syverio.client.core.utils.ConfigUtil;

/**
 * The SDK's log: every line goes to android.util.Log under one tag. Debug lines are written only
 * while xg.cfg on external storage sets XG_DEBUG or the settings' debug_mode is "true".
 */
public class XGLog {
    private static final String TAG = "XGSDK";

    public static void d(String msg) {
        // ConfigUtil.isEnvDebug is asked first, and XGInfo only when it returns false; any
        // debug_mode text other than exactly "true", such as "TRUE", counts as off.
        if (ConfigUtil.isEnvDebug() || "true".equals(XGInfo.getValue("debug_mode"))) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
