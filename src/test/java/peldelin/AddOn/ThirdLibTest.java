/*
 * Robolectric tests that call GTThirdLibManager's static methods and check what reaches each SDK
 * class through the lines it logs under its own tag, as well as the alarm, map and stored id those
 * calls leave behind. Every test starts the activity first. Because the calls post their work,
 * logs are read only after idling the main looper.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ThirdLibTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = DeviceHost.start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	/**
	 * Throws IndexOutOfBoundsException when the tag has no lines.
	 */
	private static String last(String tag) {
		List<String> l = logs(tag);
		return l.get(l.size() - 1);
	}

	@Test
	public void crashReportHooksReachCrasheye() {
		// Start already logs Crasheye lines, so only the lines after this count are compared.
		int before = logs("Crasheye").size();
		GTThirdLibManager.sendScriptException("nil value", "main.lua:12");
		GTThirdLibManager.setUserIdentifier("player42");
		GTThirdLibManager.setLogging(200, "lua");
		GTThirdLibManager.addExtraData("server", "s3");
		GTThirdLibManager.leaveBreadcrumb("battle");
		idle();
		// sendScriptException adds "Lua" as a third field in the log.
		assertEquals(List.of("sendScriptException nil value main.lua:12 Lua", "setUserIdentifier player42",
				"setLogging 200 lua", "addExtraData server s3", "leaveBreadcrumb battle"),
				logs("Crasheye").subList(before, before + 5));
	}

	@Test
	public void fortressTaskNotificationIsScheduledSecondsAhead() {
		ShadowSystemClock.advanceBy(Duration.ofHours(3));
		long now = ShadowSystem.currentTimeMillis();
		Calendar from = Calendar.getInstance();
		GTThirdLibManager.addFortressTaskNotification(90, "Fortress ready");
		idle();
		Calendar to = Calendar.getInstance();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = null;
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if ("Fortress ready".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("content"))) {
				alarm = a;
			}
		}
		assertNotNull(alarm);
		// The shadowed clock does not move by itself, so the trigger is exactly now plus 90 s.
		assertEquals(now + 90000, alarm.getTriggerAtMs());
		// The id comes from the wall clock at the call, not from the trigger time, so the test
		// accepts any second between from and to.
		long id = shadowOf(alarm.operation).getSavedIntent().getLongExtra("notificationId", -1);
		List<Long> ids = new ArrayList<>();
		for (Calendar c = from; !c.after(to); c.add(Calendar.SECOND, 1)) {
			ids.add(idOf(c));
		}
		// The loop steps from in whole seconds and can step past to: with from at 10:00:00.800 and
		// to at 10:00:01.200 it yields only 10:00:00, so to's own id is added here.
		ids.add(idOf(to));
		assertTrue(id + " not in " + ids, ids.contains(id));
	}

	/**
	 * Packs day of month, hour, minute and second as decimal digits: day 14 at 09:05:07 gives
	 * 14*1000000 + 9*10000 + 5*100 + 7 = 14090507.
	 */
	private static long idOf(Calendar c) {
		return c.get(Calendar.DATE) * 1000000L + c.get(Calendar.HOUR_OF_DAY) * 10000L
				+ c.get(Calendar.MINUTE) * 100L + c.get(Calendar.SECOND);
	}

	@Test
	public void analyticsCallsReachTheirServices() {
		GTThirdLibManager.putTDGAContent("onBegin", "m7");
		GTThirdLibManager.putTDGAContent("onCompleted", "m7");
		idle();
		assertEquals(List.of("onBegin m7", "onCompleted m7"), logs("TDGAMission"));
		// The '$'-separated content alternates keys and values, giving {k1=v1, k2=v2}.
		GTThirdLibManager.sendTDGAEvent("level", "k1$v1$k2$v2");
		idle();
		assertEquals("onEvent level {k1=v1, k2=v2}", last("TalkingDataGA"));
		GTThirdLibManager.clearTDGAEvent();
		idle();
		assertTrue(GTThirdLibManager.TDGAmap.isEmpty());
		GTThirdLibManager.onTDGAReward(50, "daily");
		GTThirdLibManager.onTDGAPurchase(30, "sword", 2);
		// The log shows only the '#'-separated fields of the second argument: 5.5, then 60 as
		// 60.0, then 1.
		GTThirdLibManager.onUMGameAgentPay("ignored", "5.5#60#1");
		GTThirdLibManager.AdjustLogin();
		GTThirdLibManager.AdjustPayment("2.5", "EUR");
		idle();
		assertEquals("onReward 50.0 daily", last("TDGAVirtualCurrency"));
		assertEquals("onPurchase sword 2 30.0", last("TDGAItem"));
		assertEquals("pay 5.5 60.0 1", last("UMGameAgent"));
		List<String> adjust = logs("Adjust");
		assertEquals(List.of("trackEvent token=YOUR_ADJUST_LOGIN_EVENT_TOKEN revenue=0.0 currency=null",
				"trackEvent token=YOUR_ADJUST_PAYMENT_EVENT_TOKEN revenue=2.5 currency=EUR"),
				adjust.subList(adjust.size() - 2, adjust.size()));
		// AdjustPayment also logs the purchase to AppEventsLogger.
		assertEquals("logPurchase 2.5 EUR", last("AppEventsLogger"));
	}

	@Test
	public void tdgaEventContentParsing() {
		// A trailing key without a value is dropped, a lone field becomes a key with an empty
		// value, and a repeated key keeps its last value. Each call starts the map afresh.
		String[][] cases = { { "a$1$b", "{a=1}" }, { "win", "{win=}" }, { "a$1$a$2", "{a=2}" } };
		for (String[] c : cases) {
			GTThirdLibManager.sendTDGAEvent("e", c[0]);
			idle();
			assertEquals(c[0], c[1], GTThirdLibManager.TDGAmap.toString());
			assertEquals(c[0], "onEvent e " + c[1], last("TalkingDataGA"));
		}
	}

	@Test
	public void tapPointsAndWeChatResultGoToNativeSide() {
		int before = logs("Cocos2dxGLSurfaceView").size();
		GTThirdLibManager.spendTapPoints(5);
		GTThirdLibManager.sendWeChatResult(1);
		idle();
		List<String> events = logs("Cocos2dxGLSurfaceView").subList(before, logs("Cocos2dxGLSurfaceView").size());
		assertEquals(2, events.size());
		for (String e : events) {
			// Each call queues one event whose runnable is a nested class of
			// GTThirdLibManager.HandlerListener.
			assertTrue(e, e.startsWith("queueEvent peldelin.AddOn.GTThirdLibManager$HandlerListener$"));
		}
	}

	@Test
	public void jpushIdIsStableAndKept() {
		String id = GTThirdLibManager.getJPushId();
		// The id is 16 lowercase hex digits, is the same on every call, and is kept under
		// registration_id in the "jpush" preferences.
		assertTrue(id.matches("[0-9a-f]{16}"));
		assertEquals(id, GTThirdLibManager.getJPushId());
		assertEquals(id, activity.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", null));
	}
}
