/*
 * Sits between the channel and the game's UserCallBack, logging each init, login and logout result
 * and passing it to the data monitor and then to the game. Unlike the pay and exit wrappers, it
 * looks the monitor up from SDKFactory on every call, so a monitor that appears later is still
 * reached. The game's callback can be replaced at any time, and a successful login stores its auth
 * info in XGInfo before either listener is told.
 */
package com.syverio.client.inner.callback;

import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGDataMonitor;

/**
 * Hands each user callback to the game's callback and to the data monitor, where there is one,
 * and keeps a login's auth info in XGInfo.
 */
public class UserCallBackWrapper implements UserCallBack {
    /**
     * Null until setUserCallBack runs, so results that arrive earlier are logged and sent to the
     * monitor but never reach the game.
     */
    private UserCallBack userCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        this.userCallBack = userCallBack;
    }

    @Override
    public void onInitSuccess(int code, String msg, String customParams) {
        XGLog.i("onInitSuccess code=" + code + ", msg=" + msg);
        // Fetched on each call rather than kept in a field, so null only means there is no monitor
        // at that moment.
        XGDataMonitor monitor = SDKFactory.getDataMonitor();
        if (monitor != null) {
            monitor.onInitSuccess(code, msg, customParams);
        }
        if (userCallBack != null) {
            userCallBack.onInitSuccess(code, msg, customParams);
        }
    }

    @Override
    public void onInitFail(int code, String msg, String customParams) {
        // The failure logs include customParams, while the success logs leave it out.
        XGLog.i("onInitFail code=" + code + ", msg=" + msg + ", " + customParams);
        XGDataMonitor monitor = SDKFactory.getDataMonitor();
        if (monitor != null) {
            monitor.onInitFail(code, msg, customParams);
        }
        if (userCallBack != null) {
            userCallBack.onInitFail(code, msg, customParams);
        }
    }

    @Override
    public void onLoginSuccess(int code, String authInfo) {
        XGLog.i("onLoginSuccess code=" + code + ", authInfo=" + authInfo);
        // Stored in XGInfo before the monitor and the game are called, so the token is kept even
        // if a listener throws.
        XGInfo.setAuthToken(authInfo);
        XGDataMonitor monitor = SDKFactory.getDataMonitor();
        if (monitor != null) {
            monitor.onLoginSuccess(code, authInfo);
        }
        if (userCallBack != null) {
            userCallBack.onLoginSuccess(code, authInfo);
        }
    }

    @Override
    public void onLoginFail(int code, String msg, String customParams) {
        XGLog.i("onLoginFail code=" + code + ", msg=" + msg + ", " + customParams);
        XGDataMonitor monitor = SDKFactory.getDataMonitor();
        if (monitor != null) {
            monitor.onLoginFail(code, msg, customParams);
        }
        if (userCallBack != null) {
            userCallBack.onLoginFail(code, msg, customParams);
        }
    }

    @Override
    public void onLogoutFinish(int code, String msg) {
        XGLog.i("onLogoutFinish code=" + code + ", msg=" + msg);
        XGDataMonitor monitor = SDKFactory.getDataMonitor();
        if (monitor != null) {
            monitor.onLogoutFinish(code, msg);
        }
        if (userCallBack != null) {
            userCallBack.onLogoutFinish(code, msg);
        }
    }
}
