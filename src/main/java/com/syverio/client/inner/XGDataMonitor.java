/*
 * Declares the data-reporting contract the SDK drives. Beyond the user, pay and exit callbacks it
 * inherits, an implementation receives Android application and activity lifecycle calls, login and
 * logout, payment, role and virtual-currency events, mission progress and a generic onEvent.
 * XGWatchDog gets an implementation from SDKFactory.getDataMonitor() and sends API timings through
 * onEvent.
 */
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;

import org.json.JSONObject;

public interface XGDataMonitor extends UserCallBack, PayCallBack, ExitCallBack {

    void setPingServer(String server);

    void onApplicationAttachBaseContext(Context context);

    void onApplicationCreate(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(Activity activity, int requestCode,
                          int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent newIntent);

    void login(Activity activity, String line);

    void logout(Activity activity, String line);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onPay(Activity activity, PayInfo payInfo, String eventId);

    void onPayFinish(PayInfo payInfo);

    void onEnterGame(RoleInfo roleInfo, String eventId);

    void onCreateRole(RoleInfo roleInfo, String eventId);

    void onRoleLevelUp(RoleInfo roleInfo, String eventId);

    void onVirtalCurrencyPurchase(RoleInfo roleInfo, int amount, String channelId);

    void onVirtalCurrencyConsume(RoleInfo roleInfo, String itemId, int count, String channelId);

    void onVirtualCurrencyReward(RoleInfo roleInfo, String itemId, int count, String channelId);

    void onMissionBegin(RoleInfo roleInfo, String levelId, String mapId, String eventId);

    void onMissionSuccess(RoleInfo roleInfo, String levelId, String mapId, String eventId);

    void onMissionFail(RoleInfo roleInfo, String levelId, String mapId, String eventId);

    /**
     * XGWatchDog calls this with a null roleInfo, the API's event id, eventType "time", eventValue
     * as end minus start in milliseconds narrowed to int, and the timing JSON holding sessionId,
     * start and end.
     */
    void onEvent(RoleInfo roleInfo, String eventId, String eventType, int eventValue, JSONObject event);
}
