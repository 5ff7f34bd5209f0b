/*
 * Base for a login and payment channel: the facade calls its lifecycle, account, payment and role
 * hooks, and a subclass overrides only the ones its channel handles. The user callback is kept in
 * a protected field for subclasses, and isMethodSupported lets callers ask by name which hooks a
 * subclass has taken over.
 */
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.core.utils.CommonUtils;

import java.lang.reflect.Method;

/**
 * A login/payment channel. Every entry point does nothing unless the channel overrides it, but
 * exit, which tells the game that the channel has no exit screen.
 */
public abstract class XGChannel {

    /**
     * Null until setUserCallBack runs, so a subclass reading it earlier gets null.
     */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    /**
     * Each subclass must supply its channel's identifier.
     */
    public abstract String getChannelId();

    /**
     * True when the channel's own class overrides the XGChannel method of that name.
     */
    public boolean isMethodSupported(String methodName) {
        // Scans every method that XGChannel itself declares, overloads included, and passes each
        // same-named one to CommonUtils.supportMethodInSubClass with its exact parameter types.
        // The first match returns true, and a name XGChannel does not declare always gives false.
        for (Method method : XGChannel.class.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && CommonUtils.supportMethodInSubClass(this,
                    methodName, method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The default never shows a screen and calls the callback at once, so exitCallBack must not be
     * null here.
     */
    public void exit(Activity activity, ExitCallBack exitCallBack, String customParams) {
        exitCallBack.onNoChannelExitScreen();
    }

    /**
     * Every hook from here down is empty, so a channel that does not override one leaves that
     * event unhandled.
     */
    public void onApplicationAttachBaseContext(Context context) {
    }

    public void onApplicationCreate(Context context) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void login(Activity activity, String customParams) {
    }

    public void logout(Activity activity, String customParams) {
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
    }

    public void openUserCenter(Activity activity, String customParams) {
    }

    public void switchAccount(Activity activity, String customParams) {
    }

    public void releaseResource(Activity activity, String customParams) {
    }

    public void onCreateRole(RoleInfo roleInfo) {
    }

    public void onEnterGame(RoleInfo roleInfo) {
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
    }
}
