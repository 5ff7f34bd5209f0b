/*
 * Forwards a game's lifecycle, account, payment, role and analytics calls to two back ends that
 * SDKFactory supplies: a channel for platform features and a data monitor for tracking. Most
 * public methods wrap their work in begin and end debug logs. They look both back ends up again on
 * each call, skip whichever is null, and catch any Exception, so a back-end failure is logged
 * instead of thrown to the game. SDKFactory.load runs in onApplicationAttachBaseContext, and
 * onApplicationCreate then gives the channel the shared user callback wrapper before the channel's
 * own start-up. Results reach the game through callbacks, apart from getChannelId and
 * isMethodSupport.
 */
package com.syverio.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.inner.XGDataMonitor;
import com.syverio.client.inner.XGWatchDog;
import com.syverio.client.inner.callback.ExitCallBackWrapper;
import com.syverio.client.inner.callback.PayCallBackWrapper;
import com.syverio.client.inner.callback.UserCallBackWrapper;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * No constructor is declared, so the implicit public one exists; getInstance is the route that
 * keeps a single shared instance.
 */
public class SYVERIO implements IXGSDK {
    /**
     * volatile so that the double-checked locking in getInstance cannot let another thread see a
     * reference to an instance that is not yet fully built.
     */
    private static volatile SYVERIO sInstance = null;

    /**
     * SYVERIO callback wrapper, just wrapper user callback
     */
    private UserCallBackWrapper userCallbackWrapper = new UserCallBackWrapper();

    /**
     * Double-checked locking: the unsynchronised first test keeps later calls cheap. The second
     * test, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static SYVERIO getInstance() {
        if (sInstance == null) {
            synchronized (SYVERIO.class) {
                if (sInstance == null) {
                    sInstance = new SYVERIO();
                }
            }
        }
        return sInstance;
    }

    // activity lifecycle start
    @Override
    public void onCreate(Activity activity) {
        // Watchdog marks for XG_OnCreate surround the work. Both back-end calls sit in try blocks,
        // so the end mark is still reached when one of them throws. The data monitor goes first,
        // in its own try block, so a monitor failure cannot stop the channel's onCreate.
        XGWatchDog.onStart(XGWatchDog.XGAPI.XG_OnCreate);
        XGLog.d(MessageFormat.format("begin to onCreate. activity={0}", activity));

        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onCreate(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        try {
            XGLog.i("***********syverio version is 2.0.2");
            // A missing channel is only logged, not thrown, so activity start-up carries on
            // without channel features.
            if (null != getChannel()) {
                getChannel().onCreate(activity);
            } else {
                XGLog.e(
                        "can not find channel implement, please check if com.syverio.client" +
                                ".api.XGApplication is configured in your AndroidManifest.xml"
                );
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onCreate. activity={0}", activity));
        XGWatchDog.onEnd(XGWatchDog.XGAPI.XG_OnCreate);
    }

    @Override
    public void onDestroy(Activity activity) {
        XGLog.d(MessageFormat.format("begin to onDestroy. activity={0}", activity));

        // Tear-down runs the channel first and then the monitor, the reverse of onCreate. Both
        // share one try block, so if the channel throws, the monitor's onDestroy is skipped for
        // this call.
        try {
            if (null != getChannel()) {
                getChannel().onDestroy(activity);
            }
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onDestroy(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onDestroy. activity={0}", activity));
    }

    @Override
    public void onResume(Activity activity) {
        // Channel first, then monitor, in a single try block, so a channel exception skips the
        // monitor for this call. The XG_OnResume watchdog marks surround the whole step.
        XGWatchDog.onStart(XGWatchDog.XGAPI.XG_OnResume);
        XGLog.d(MessageFormat.format("begin to onResume. activity={0}", activity));

        try {
            if (null != getChannel()) {
                getChannel().onResume(activity);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onResume(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onResume. activity={0}", activity));

        XGWatchDog.onEnd(XGWatchDog.XGAPI.XG_OnResume);
    }

    @Override
    public void onPause(Activity activity) {
        // Unlike onResume, no watchdog marks are set here. The channel-then-monitor forwarding in
        // one try block is the same.
        XGLog.d(MessageFormat.format("begin to onPause. activity={0}", activity));

        try {
            if (null != getChannel()) {
                getChannel().onPause(activity);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onPause(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onPause. activity={0}", activity));
    }

    @Override
    public void onStart(Activity activity) {
        XGWatchDog.onStart(XGWatchDog.XGAPI.XG_OnStart);
        XGLog.d(MessageFormat.format("begin to onStart. activity={0}", activity));

        // One try block covers both back ends and the device-info capture below. An exception from
        // either back end therefore also skips recording the screen and package data.
        try {
            if (null != getChannel()) {
                getChannel().onStart(activity);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onStart(activity);
            }

            // Device and app facts are written to XGInfo on every onStart, after both back ends
            // have been told. Example: a 1080 by 1920 pixel display is stored as "1080*1920".
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            XGInfo.setScreenSize(dm.widthPixels + "*" + dm.heightPixels);
            XGInfo.setPackageName(activity.getPackageName());

            // If getPackageInfo throws, the catch below logs it. The screen size and package name
            // set just above are kept, but the two version fields are not updated.
            PackageInfo pinfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            XGInfo.setAppVersion(pinfo.versionName);
            // versionCode is an int and is stored as its decimal string, so 42 becomes "42".
            XGInfo.setAppVersionCode(String.valueOf(pinfo.versionCode));
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onStart. activity={0}", activity));
        XGWatchDog.onEnd(XGWatchDog.XGAPI.XG_OnStart);
    }

    @Override
    public void onRestart(Activity activity) {
        XGLog.d(MessageFormat.format("begin to onRestart. activity={0}", activity));

        // Channel then monitor in one try block, so a channel exception means the monitor does not
        // hear of this restart.
        try {
            if (null != getChannel()) {
                getChannel().onRestart(activity);
            }
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onRestart(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onRestart. activity={0}", activity));
    }

    @Override
    public void onStop(Activity activity) {
        XGLog.d(MessageFormat.format("begin to onStop. activity={0}", activity));

        // Same forwarding as onPause, without watchdog marks.
        try {
            if (null != getChannel()) {
                getChannel().onStop(activity);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onStop(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onStop. activity={0}", activity));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        XGLog.d(MessageFormat.format("begin to onNewIntent. activity={0},intent={1}",
                activity,
                intent
        ));

        // The same intent object is passed to the channel and then to the monitor.
        try {
            if (null != getChannel()) {
                getChannel().onNewIntent(activity, intent);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onNewIntent. activity={0},intent={1}",
                activity,
                intent
        ));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        XGLog.d(MessageFormat.format(
                "begin to onActivityResult. activity={0},requestCode={1},resultCode={2},"
                        + "data={3}",
                activity, requestCode, resultCode, data
        ));

        // No filtering by requestCode happens here. Every result is passed to both back ends, so
        // each must ignore results that are not its own.
        try {
            if (null != getChannel()) {
                getChannel().onActivityResult(activity, requestCode, resultCode, data);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onActivityResult. activity={0},requestCode={1},resultCode={2},"
                        + "data={3}",
                activity, requestCode, resultCode, data
        ));
    }

    // activity lifecycle end

    @Override
    public void setUserCallBack(UserCallBack userCallBack) {
        // Only swaps the target inside the one wrapper. The channel already holds that wrapper
        // from onApplicationCreate, so the game can set or replace its callback at any time
        // without the channel being told again.
        XGLog.d(MessageFormat.format("begin to setUserCallBack. userCallBack={0}", userCallBack));

        try {
            userCallbackWrapper.setUserCallBack(userCallBack);
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to setUserCallBack. userCallBack={0}", userCallBack));
    }

    /**
     * Two separate try blocks: a failing monitor cannot stop the channel login. This method
     * returns nothing; the channel received the user callback wrapper during onApplicationCreate.
     */
    @Override
    public void login(Activity activity, String customParams) {
        XGLog.d(MessageFormat.format("begin to login. activity={0}, customParams={1}",
                activity,
                customParams
        ));

        // the data monitor is told about the login before the channel login
        try {
            XGDataMonitor dataMonitor = getDataMonitor();
            if(null != dataMonitor) {
                dataMonitor.login(activity, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        try {
            // Unlike onCreate, this is logged at info level, and the call is then dropped with no
            // callback from this class.
            if (null != getChannel()) {
                getChannel().login(activity, customParams);
            } else {
                XGLog.i(
                        "can not find SYVERIO channel implement, please check if your main " +
                                "activity is inherited from SYVERIO activity or call SYVERIO " +
                                "application lifecyle interfaces(such as onCreate, onStart and " +
                                "etc.)"
                );
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to login. activity={0}, customParams={1}",
                activity,
                customParams
        ));
    }

    @Override
    public void logout(Activity activity, String customParams) {
        XGLog.d(MessageFormat.format("begin to logout. activity={0}, customParams={1}",
                activity,
                customParams
        ));

        // Channel only; the data monitor is not told about logouts here.
        try {
            if (null != getChannel()) {
                getChannel().logout(activity, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to logout. activity={0}, customParams={1}",
                activity,
                customParams
        ));
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
        XGLog.d(MessageFormat.format("begin to pay. activity={0}, payInfo={1}, payCallBack={2}",
                activity,
                payInfo,
                payCallBack
        ));

        // the data monitor is told about the pay before the channel pay
        try {
            // The monitor gets null as its third argument. The game's callback goes only down the
            // channel path below.
            XGDataMonitor dataMonitor = getDataMonitor();
            if(null != dataMonitor) {
                dataMonitor.onPay(activity, payInfo, null);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        try {
            if (null != getChannel()) {
                // A new wrapper per pay call joins the game's callback with the monitor, and the
                // channel reports through it. With no channel, payCallBack is not passed anywhere,
                // and this method never calls it.
                PayCallBackWrapper channelPayCallBack = new PayCallBackWrapper(payCallBack, getDataMonitor());
                getChannel().pay(activity, payInfo, channelPayCallBack);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to pay. activity={0}, payInfo={1}, payCallBack={2}",
                activity,
                payInfo,
                payCallBack
        ));
    }

    @Override
    public void exit(Activity activity, ExitCallBack exitCallBack, String customParams) {
        XGLog.d(MessageFormat.format("begin to exit. activity={0}, exitCallBack={1}, "
                        + "customParams={2}",
                activity,
                exitCallBack,
                customParams
        ));

        try {
            if (null != getChannel()) {
                // As with pay, a fresh wrapper joins the game's exit callback with the monitor.
                // With no channel, the exit callback is not passed on, and this method never calls
                // it.
                ExitCallBackWrapper wraperExitCallback = new ExitCallBackWrapper(exitCallBack, getDataMonitor());
                getChannel().exit(activity, wraperExitCallback, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to exit. activity={0}, exitCallBack={1}, customParams={2}",
                activity,
                exitCallBack,
                customParams
        ));
    }

    @Override
    public String getChannelId() {
        XGLog.d("begin to getChannelId.");

        // Returns an empty string, not null, when no channel is loaded. There is no try block
        // here, so an exception from the channel reaches the caller.
        String channelId = getChannel() == null ? "" : getChannel().getChannelId();

        XGLog.d(MessageFormat.format("end to getChannelId. channelId={0}", channelId));

        return channelId;
    }

    @Override
    public void onCreateRole(RoleInfo roleInfo) {
        XGLog.d(MessageFormat.format("begin to onCreateRole. roleInfo={0}", roleInfo));

        // Channel first, then the monitor, which gets an empty string as its extra parameter. One
        // try block, so a channel exception skips the monitor.
        try {
            if (null != getChannel()) {
                getChannel().onCreateRole(roleInfo);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onCreateRole(roleInfo, "");
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onCreateRole. roleInfo={0}", roleInfo));
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        XGLog.d(MessageFormat.format("begin to onEnterGame. roleInfo={0}", roleInfo));

        // Same shape as onCreateRole: the channel is told first, then the monitor with an empty
        // extra parameter.
        try {
            if (null != getChannel()) {
                getChannel().onEnterGame(roleInfo);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onEnterGame(roleInfo, "");
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onEnterGame. roleInfo={0}", roleInfo));
    }

    @Override
    public void onRoleLevelup(RoleInfo roleInfo) {
        XGLog.d(MessageFormat.format("begin to onRoleLevelup. roleInfo={0}", roleInfo));

        // The monitor's method is spelled onRoleLevelUp, unlike this one; it also gets an empty
        // extra parameter.
        try {
            if (null != getChannel()) {
                getChannel().onRoleLevelup(roleInfo);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onRoleLevelUp(roleInfo, "");
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onRoleLevelup. roleInfo={0}", roleInfo));
    }

    @Override
    public void openUserCenter(Activity activity, String customParams) {
        XGLog.d(MessageFormat.format("begin to openUserCenter. activity={0}, customParams={1}",
                activity,
                customParams
        ));

        // Channel only; the monitor is not involved.
        try {
            if (null != getChannel()) {
                getChannel().openUserCenter(activity, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to openUserCenter. activity={0}, customParams={1}",
                activity,
                customParams
        ));
    }

    @Override
    public void switchAccount(Activity activity, String customParams) {
        XGLog.d(MessageFormat.format("begin to switchAccount. activity={0}, customParams={1}",
                activity,
                customParams
        ));

        // Channel only. Any account change that follows is reported through the channel's own
        // paths, not by a return value here.
        try {
            if (null != getChannel()) {
                getChannel().switchAccount(activity, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to switchAccount. activity={0}, customParams={1}",
                activity,
                customParams
        ));
    }

    @Override
    public boolean isMethodSupport(String methodName) {
        XGLog.d(MessageFormat.format("begin to isMethodSupport. methodName={0}", methodName));

        // Starts as false and stays false when there is no channel or the channel throws. A caller
        // therefore cannot tell "unsupported" from "no channel".
        boolean returnValue = false;

        try {
            if (null != getChannel()) {
                returnValue = getChannel().isMethodSupported(methodName);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to isMethodSupport. methodName={0}, returnValue={1}",
                methodName,
                returnValue
        ));

        return returnValue;
    }

    @Override
    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName,
                               String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onMissionBegin. roleInfo={0}, missionId={1}, missionName={2}," +
                        " customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));

        // Analytics only; the channel is not involved. The monitor call lists missionName before
        // missionId, the opposite of this method's parameter order.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onMissionBegin(roleInfo, missionName, missionId, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onMissionBegin. roleInfo={0}, missionId={1}, missionName={2}," +
                        " customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));
    }

    @Override
    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName,
                                 String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onMissionSuccess. roleInfo={0}, missionId={1}, missionName={2}," +
                        " customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));

        // Monitor only, with the same argument order as onMissionBegin.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onMissionSuccess(roleInfo, missionName, missionId, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onMissionSuccess. roleInfo={0}, missionId={1}, missionName={2}," +
                        " customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));
    }

    @Override
    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName,
                              String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onMissionFail. roleInfo={0}, missionId={1}, missionName={2}, " +
                        "customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));

        // Monitor only, with the same argument order as onMissionBegin.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onMissionFail(roleInfo, missionName, missionId, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onMissionFail. roleInfo={0}, missionId={1}, missionName={2}, " +
                        "customParams={3}",
                roleInfo,
                missionId,
                missionName,
                customParams
        ));
    }

    @Override
    public void onVirtualCurrencyPurchase(RoleInfo roleInfo, int amount, String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onVirtualCurrencyPurchase. roleInfo={0}, amount={1}, customParams={2}",
                roleInfo,
                amount,
                customParams
        ));

        // amount is passed on unchanged. No range check is made here, so zero or negative values
        // reach the monitor as given.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onVirtalCurrencyPurchase(roleInfo, amount, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onVirtualCurrencyPurchase. roleInfo={0}, amount={1}, customParams={2}",
                roleInfo,
                amount,
                customParams
        ));
    }

    @Override
    public void onVirtualCurrencyReward(RoleInfo roleInfo, String reason, int amount,
                                        String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onVirtualCurrencyReward. roleInfo={0}, reason={1}, amount={2}, " +
                        "customParams={3}",
                roleInfo,
                reason,
                amount,
                customParams
        ));

        // Monitor only; reason and amount are passed on as given, with no checks here.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onVirtualCurrencyReward(roleInfo, reason, amount, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onVirtualCurrencyReward. roleInfo={0}, reason={1}, amount={2}, " +
                        "customParams={3}",
                roleInfo,
                reason,
                amount,
                customParams
        ));
    }

    @Override
    public void onVirtualCurrencyConsume(RoleInfo roleInfo, String itemName, int amount,
                                         String customParams) {
        XGLog.d(MessageFormat.format(
                "begin to onVirtualCurrencyConsume. roleInfo={0}, itemName={1}, amount={2}, " +
                        "customParams={3}",
                roleInfo,
                itemName,
                amount,
                customParams
        ));

        // Monitor only; itemName and amount are passed on as given.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onVirtalCurrencyConsume(roleInfo, itemName, amount, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onVirtualCurrencyConsume. roleInfo={0}, itemName={1}, amount={2}, " +
                        "customParams={3}",
                roleInfo,
                itemName,
                amount,
                customParams
        ));
    }

    @Override
    public void onEvent(RoleInfo roleInfo, String eventId, String eventCatalog, int eventVal,
                        JSONObject eventBody) {
        XGLog.d(MessageFormat.format(
                "begin to onEvent. roleInfo={0}, eventId={1}, eventCatalog={2}, eventVal={3}," +
                        " eventBody={4}",
                roleInfo,
                eventId,
                eventCatalog,
                eventVal,
                eventBody
        ));

        // Monitor only. eventBody is the caller's JSONObject, passed by reference, not rebuilt
        // here.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onEvent(roleInfo, eventId, eventCatalog, eventVal, eventBody);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onEvent. roleInfo={0}, eventId={1}, eventCatalog={2}, eventVal={3}," +
                        " eventBody={4}",
                roleInfo,
                eventId,
                eventCatalog,
                eventVal,
                eventBody
        ));
    }

    @Override
    public void setPingServer(String host) {
        XGLog.d(MessageFormat.format("begin to setPingServer. host={0}", host));

        // Only the data monitor receives the host; the channel is not told.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if(null != monitor) {
                monitor.setPingServer(host);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to setPingServer. host={0}", host));
    }

    @Override
    public void onApplicationCreate(Context context) {
        XGWatchDog.onStart(XGWatchDog.XGAPI.XG_ApplicationCreate);
        XGLog.d(MessageFormat.format("begin to onApplicationCreate. context={0}", context));

        // The monitor starts first, in its own try block, so its failure cannot stop the channel's
        // start-up.
        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onApplicationCreate(context);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        // The user callback wrapper is installed on the channel before the channel's
        // onApplicationCreate. Any user event the channel raises during its start-up then already
        // has a target.
        try {
            if (null != getChannel()) {
                getChannel().setUserCallBack(userCallbackWrapper);
                getChannel().onApplicationCreate(context);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onApplicationCreate. context={0}", context));
        XGWatchDog.onEnd(XGWatchDog.XGAPI.XG_ApplicationCreate);
    }

    @Override
    public void onApplicationAttachBaseContext(Context context) {
        XGWatchDog.onStart(XGWatchDog.XGAPI.XG_ApplicationAttachBaseContext);
        XGLog.d(MessageFormat.format("begin to onApplicationAttachBaseContext. context={0}",
                context));

        try {
            // load must come first, because the getChannel and getDataMonitor lookups below go
            // through the same factory. If load throws, both back-end calls below are skipped for
            // this step.
            SDKFactory.load(context);

            if (null != getChannel()) {
                getChannel().onApplicationAttachBaseContext(context);
            }

            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onApplicationAttachBaseContext(context);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onApplicationAttachBaseContext. context={0}",
                context));
        XGWatchDog.onEnd(XGWatchDog.XGAPI.XG_ApplicationAttachBaseContext);
    }

    /**
     * Read from SDKFactory on each call rather than cached, so callers null-check every result.
     */
    private XGChannel getChannel() {
        return SDKFactory.getSDK();
    }

    /**
     * Same uncached lookup as getChannel; every caller null-checks the result.
     */
    private XGDataMonitor getDataMonitor() {
        return SDKFactory.getDataMonitor();
    }

    @Override
    public void releaseResource(Activity activity, String customParams) {
        XGLog.d(MessageFormat.format("begin to releaseResource. activity={0}, customParams={1}",
                activity,
                customParams
        ));

        // Channel only; the monitor is not told.
        try {
            if (null != getChannel()) {
                getChannel().releaseResource(activity, customParams);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to releaseResource. activity={0}, customParams={1}",
                activity,
                customParams
        ));
    }

    @Override
    public void onBackPressed(Activity activity) {
        XGLog.d(MessageFormat.format("begin to onBackPressed. activity={0}", activity));

        // Channel only. Nothing here consumes the back press, so the activity's own handling still
        // runs.
        try {
            if (null != getChannel()) {
                getChannel().onBackPressed(activity);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onBackPressed. activity={0}", activity));
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        XGLog.d(MessageFormat.format(
                "begin to onConfigurationChanged. activity={0}, newConfig={1}",
                activity,
                newConfig
        ));

        // Channel only; newConfig is passed through unchanged.
        try {
            if (null != getChannel()) {
                getChannel().onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format(
                "end to onConfigurationChanged. activity={0}, newConfig={1}",
                activity,
                newConfig
        ));
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        XGLog.d(MessageFormat.format(
                "begin to onSaveInstanceState. activity={0}, outState={1}",
                activity,
                outState
        ));

        // Channel only. The channel writes into the same outState bundle the activity is saving.
        try {
            if (null != getChannel()) {
                getChannel().onSaveInstanceState(activity, outState);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onSaveInstanceState. activity={0}, outState={1}",
                activity,
                outState
        ));
    }

    @Override
    public void onPayFinish(PayInfo payInfo) {
        // payInfo.toString() runs outside the try block, so payInfo must not be null here. Only
        // the monitor is told; the channel is not involved.
        XGLog.d(MessageFormat.format("begin to onPayFinish. payInfo={0}", payInfo.toString()));

        try {
            XGDataMonitor monitor = getDataMonitor();
            if (null != monitor) {
                monitor.onPayFinish(payInfo);
            }
        } catch (Exception e) {
            XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
        }

        XGLog.d(MessageFormat.format("end to onPayFinish. payInfo={0}", payInfo.toString()));
    }

    /**
     * Shared log text for every catch block, so all swallowed exceptions appear in the log under
     * one message with their stack trace.
     */
    private static final String CATCH_UNEXPECT_EXCEPTION = "catch unexpect exception";
}
