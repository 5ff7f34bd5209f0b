/*
 * Forwards game analytics to TalkingData's game analytics SDK. Pay finishes, custom events, the
 * three role events and the ping result go through TalkingDataGA.onEvent as named value maps,
 * while item use, rewards and missions use the TDGA classes' own calls. The other XGDataMonitor
 * hooks, covering lifecycle, login, pay results and exit, are empty, so those notifications end
 * here. Every call runs on the caller's thread except the ping, which gets a thread of its own.
 */
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The data monitor that SDKFactory creates: what the facade sends only to the monitor (missions,
 * virtual currency, events and API timings, ping, pay finish) and the roles go to TalkingData.
 */
public class XGDataMonitorImpl implements XGDataMonitor {
    /**
     * Connect timeout in milliseconds; a host that does not answer within 5000 ms is reported as
     * -1.
     */
    private static final int PING_TIMEOUT = 5000;

    /**
     * Times a TCP connection to host ("name" or "name:port", port 80 by default) on its own
     * thread and reports the milliseconds, or -1 when it fails, as the event "ping".
     */
    @Override
    public void setPingServer(final String server) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Splits at the last colon: "game:8080" gives host "game" and port 8080, while
                // "game" alone gives port 80.
                int colon = server.lastIndexOf(':');
                String host = colon < 0 ? server : server.substring(0, colon);
                int port = colon < 0 ? 80 : Integer.parseInt(server.substring(colon + 1));
                // The clock starts before the socket is created, so the figure covers socket setup
                // as well as the TCP handshake.
                long start = System.currentTimeMillis();
                long time;
                try {
                    Socket socket = new Socket();
                    // Only the connect is timed and nothing is sent, so the result is the time
                    // taken to open the connection.
                    socket.connect(new InetSocketAddress(host, port), PING_TIMEOUT);
                    socket.close();
                    time = System.currentTimeMillis() - start;
                } catch (Exception e) {
                    // Any failure, such as an unknown host, a refused connection or a timeout, is
                    // reported as -1 instead of being thrown.
                    time = -1;
                }
                Map<String, Object> values = new HashMap<String, Object>();
                // The event records the server string as given, port included, not the parsed
                // host.
                values.put("host", server);
                values.put("time", time);
                TalkingDataGA.onEvent("ping", values);
            }
        }).start();
    }

    @Override
    public void onPayFinish(PayInfo payInfo) {
        // Only these three PayInfo values are reported.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("productId", payInfo.getProductId());
        values.put("gameTradeNo", payInfo.getGameTradeNo());
        values.put("payAmount", payInfo.getPayAmount());
        TalkingDataGA.onEvent("pay_finish", values);
    }

    private void onRoleEvent(String eventId, RoleInfo roleInfo) {
        Map<String, Object> values = new HashMap<String, Object>();
        // String.valueOf turns a null role into "null" instead of throwing; otherwise it records
        // RoleInfo's toString.
        values.put("role", String.valueOf(roleInfo));
        TalkingDataGA.onEvent(eventId, values);
    }

    @Override
    public void onVirtalCurrencyPurchase(RoleInfo roleInfo, int amount, String channelId) {
        // The event carries the amount and the channel id; roleInfo is not sent.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("amount", amount);
        values.put("customParams", channelId);
        TalkingDataGA.onEvent("virtual_currency_purchase", values);
    }

    @Override
    public void onVirtalCurrencyConsume(RoleInfo roleInfo, String itemId, int count, String channelId) {
        // Consumption is recorded as item use with only the item id and count; the role and
        // channel are dropped.
        TDGAItem.onUse(itemId, count);
    }

    @Override
    public void onVirtualCurrencyReward(RoleInfo roleInfo, String itemId, int count, String channelId) {
        TDGAVirtualCurrency.onReward(count, itemId);
    }

    @Override
    public void onMissionBegin(RoleInfo roleInfo, String levelId, String mapId, String eventId) {
        // Missions are keyed by levelId alone, so begin, completed and failed calls must pass the
        // same levelId to pair up; mapId is never sent.
        TDGAMission.onBegin(levelId);
    }

    @Override
    public void onMissionSuccess(RoleInfo roleInfo, String levelId, String mapId, String eventId) {
        TDGAMission.onCompleted(levelId);
    }

    @Override
    public void onMissionFail(RoleInfo roleInfo, String levelId, String mapId, String eventId) {
        // Only the failure call passes eventId, alongside levelId.
        TDGAMission.onFailed(levelId, eventId);
    }

    @Override
    public void onEvent(RoleInfo roleInfo, String eventId, String eventType, int eventValue, JSONObject event) {
        // eventId becomes the TalkingData event name. The type, the value and the JSON body go
        // into its map, and a null body is sent as "null".
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("type", eventType);
        values.put("value", eventValue);
        values.put("body", String.valueOf(event));
        TalkingDataGA.onEvent(eventId, values);
    }

    /**
     * The lifecycle, login, logout and pay-start hooks send nothing to TalkingData.
     */
    @Override
    public void onApplicationAttachBaseContext(Context context) {
    }

    @Override
    public void onApplicationCreate(Context context) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    @Override
    public void login(Activity activity, String line) {
    }

    @Override
    public void logout(Activity activity, String line) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPay(Activity activity, PayInfo payInfo, String eventId) {
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo, String eventId) {
        // The eventId argument is ignored, and each role hook reports under its own fixed event
        // name.
        onRoleEvent("enter_game", roleInfo);
    }

    @Override
    public void onCreateRole(RoleInfo roleInfo, String eventId) {
        onRoleEvent("create_role", roleInfo);
    }

    @Override
    public void onRoleLevelUp(RoleInfo roleInfo, String eventId) {
        onRoleEvent("role_level_up", roleInfo);
    }

    /**
     * The init, login, logout, pay-result and exit notifications passed on by the callback
     * wrappers stop here without being reported.
     */
    @Override
    public void onInitSuccess(int code, String msg, String customParams) {
    }

    @Override
    public void onInitFail(int code, String msg, String customParams) {
    }

    @Override
    public void onLoginSuccess(int code, String authInfo) {
    }

    @Override
    public void onLoginFail(int code, String msg, String customParams) {
    }

    @Override
    public void onLogoutFinish(int code, String msg) {
    }

    @Override
    public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
    }

    @Override
    public void onPayFail(PayInfo payInfo, PayResult payResult) {
    }

    @Override
    public void onNoChannelExitScreen() {
    }
}
