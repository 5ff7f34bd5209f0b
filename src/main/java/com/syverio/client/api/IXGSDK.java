/*
 * Defines the game-facing contract: lifecycle hooks that XGApplication and XGCocos2dxActivity
 * forward, account calls, payment, exit, and role and economy events. Results come back through
 * callback interfaces. UserCallBack is set once through setUserCallBack, while pay and exit take
 * their own callback on each call. The application hooks arrive before any activity hook, because
 * Android attaches and creates the Application before it starts an activity.
 */
package com.syverio.client.api;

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

import org.json.JSONObject;

/**
 * The SDK's entry points, as the game calls them through SYVERIO.getInstance().
 */
public interface IXGSDK {

    /**
     * XGApplication calls this with the base context from attachBaseContext, which runs before the
     * Application's own onCreate.
     */
    void onApplicationAttachBaseContext(Context context);

    void onApplicationCreate(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     * login and logout take no callback of their own; UserCallBack, set here, is the interface
     * that has their result methods.
     */
    void setUserCallBack(UserCallBack userCallBack);

    void login(Activity activity, String customParams);

    void logout(Activity activity, String customParams);

    /**
     * Unlike login, a payment reports per call: payCallBack receives the same PayInfo back
     * together with a PayResult.
     */
    void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    void onPayFinish(PayInfo payInfo);

    void exit(Activity activity, ExitCallBack exitCallBack, String customParams);

    String getChannelId();

    boolean isMethodSupport(String methodName);

    void openUserCenter(Activity activity, String customParams);

    void switchAccount(Activity activity, String customParams);

    void releaseResource(Activity activity, String customParams);

    void onCreateRole(RoleInfo roleInfo);

    void onEnterGame(RoleInfo roleInfo);

    void onRoleLevelup(RoleInfo roleInfo);

    void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, String customParams);

    void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, String customParams);

    void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, String customParams);

    void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String customParams);

    void onVirtualCurrencyReward(RoleInfo roleInfo, String reason, int amount, String customParams);

    void onVirtualCurrencyConsume(RoleInfo roleInfo, String itemName, int amount, String customParams);

    void onEvent(RoleInfo roleInfo, String eventId, String eventCatalog, int eventVal, JSONObject eventBody);

    void setPingServer(String host);
}
