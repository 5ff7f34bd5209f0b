/*
 * Robolectric tests of MainActivity's start and lifecycle: the views placed in
 * GTActivity.framelayout, SDK setup seen as log lines, daily local notifications kept as
 * AlarmManager alarms, the unsupported-device dialog, pause and resume forwarding, JNI messages
 * handed to the main thread and the memory overlay. Expected alarms are computed before and after
 * the action, and the actual ones must match one of the two, since the clock may pass a slot while
 * the activity starts.
 */
package peldelin.AddOn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String prefix) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
	}

	/**
	 * Builds today's expected slots as notification id to trigger time: 12:00 as 1000, 18:00 as
	 * 1001, 21:00 as 1003. A slot is kept only if now is not after it, so an exact match is kept;
	 * at 19:30 the map holds only 1003 at 21:00.
	 */
	private static Map<Long, Long> slotsAhead() {
		Calendar now = Calendar.getInstance();
		Map<Long, Long> slots = new HashMap<>();
		int[][] hours = {{12, 1000}, {18, 1001}, {21, 1003}};
		for (int[] h : hours) {
			Calendar slot = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), h[0], 0, 0);
			if (!now.after(slot)) {
				slots.put((long) h[1], slot.getTimeInMillis());
			}
		}
		return slots;
	}

	/**
	 * Maps notificationId to trigger time for every scheduled alarm and fails if any alarm carries
	 * content other than ed3_jpush_msg. An alarm without an id would appear under -1.
	 */
	private static Map<Long, Long> notificationAlarms() {
		Context app = RuntimeEnvironment.getApplication();
		Map<Long, Long> alarms = new HashMap<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			android.content.Intent i = shadowOf(a.operation).getSavedIntent();
			assertEquals(app.getString(com.valvador.ed3.en.R.string.ed3_jpush_msg), i.getStringExtra("content"));
			alarms.put(i.getLongExtra("notificationId", -1), a.getTriggerAtMs());
		}
		return alarms;
	}

	@Test
	public void startBuildsGameViewAndSchedulesDailyNotifications() {
		Map<Long, Long> before = slotsAhead();
		MainActivity activity = DeviceHost.start();
		Map<Long, Long> after = slotsAhead();
		assertSame(GTActivity.framelayout, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// Child order is the hidden video view, the edit text, then the GL view last, so the GL
		// view is drawn on top.
		assertEquals(3, GTActivity.framelayout.getChildCount());
		assertTrue(GTActivity.framelayout.getChildAt(0) instanceof peldelin.AddOn.Video.VideoManager);
		assertEquals(android.view.View.GONE, GTActivity.framelayout.getChildAt(0).getVisibility());
		assertSame(GTDeviceManager.edittext, GTActivity.framelayout.getChildAt(1));
		assertSame(GTActivity.mGLView, GTActivity.framelayout.getChildAt(2));
		assertTrue(logged("Cocos2dxGLSurfaceView", "setCocos2dxEditText"));
		assertEquals(activity.getPackageName(), GTDeviceManager.getApplicationPackageName());
		assertTrue(logged("Crasheye", "initWithNativeHandle"));
		assertTrue(logged("JPushInterface", "init"));
		assertTrue(logged("UMGameAgent", "init"));
		assertTrue(logged("FacebookSdk", "sdkInitialize"));
		assertTrue(logged("AppLinkData", "fetchDeferredAppLinkData"));
		Map<Long, Long> alarms = notificationAlarms();
		// Equality means there is no alarm for a slot already passed today and none beyond the
		// three ids.
		assertTrue(alarms.toString(), alarms.equals(before) || alarms.equals(after));
	}

	@Test
	public void unsupportedDeviceShowsNotSupportedDialogThatEndsTheApp() {
		// With mGLView cleared before the activity is built, the activity shows the Error dialog.
		GTActivity.mGLView = null;
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sorry,your os version is to low"));
		// The process is killed only after the button is clicked and the looper idles.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Under zh-rCN qualifiers the title, message and button text come out in Chinese.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Robolectric.buildActivity(MainActivity.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("抱歉，您的手机系统版本太低"));
		assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void pauseAndResumeReachAnalyticsAndRescheduleNotifications() {
		// The activity is built here rather than through DeviceHost.start, so the controller can
		// pause and resume it.
		DeviceHost.prepare();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Clearing the log means the onPause and onResume lines below come only from these two
		// calls and not from setup.
		ShadowLog.clear();
		controller.pause();
		for (String tag : new String[] {"JPushInterface", "UMGameAgent", "Adjust"}) {
			assertTrue(tag, logged(tag, "onPause"));
		}
		assertTrue(logged("AppEventsLogger", "deactivateApp"));
		Map<Long, Long> before = slotsAhead();
		controller.resume();
		Map<Long, Long> after = slotsAhead();
		for (String tag : new String[] {"JPushInterface", "UMGameAgent", "Adjust"}) {
			assertTrue(tag, logged(tag, "onResume"));
		}
		assertTrue(logged("AppEventsLogger", "activateApp"));
		// On resume the three daily ids are removed before the alarms are set again.
		for (String id : new String[] {"1000", "1001", "1003"}) {
			assertTrue(id, logged("JPushInterface", "removeLocalNotification " + id));
		}
		Map<Long, Long> alarms = notificationAlarms();
		assertTrue(alarms.toString(), alarms.equals(before) || alarms.equals(after));
	}

	@Test
	public void sendJniMessageIsHandledOnTheMainThread() throws Exception {
		DeviceHost.start();
		Thread sender = new Thread(() -> MainActivity.sendJniMessage("4", "open_shop"));
		sender.start();
		sender.join();
		// The message is not handled on the sending thread; it is handled only when the main
		// looper runs.
		assertFalse(logged("trace", "msg.what = open_shop"));
		idle();
		assertTrue(logged("trace", "msg.what = open_shop"));
	}

	@Test
	public void showMemoryInfoPutsOverlayOverTheGame() {
		MainActivity activity = DeviceHost.start();
		int views = GTActivity.framelayout.getChildCount();
		activity.showMemoryInfo(true);
		idle();
		// The overlay is appended as the last child, above the GL view, and is a plain TextView
		// showing memory figures.
		assertEquals(views + 1, GTActivity.framelayout.getChildCount());
		android.view.View overlay = GTActivity.framelayout.getChildAt(views);
		assertTrue(overlay instanceof TextView && !(overlay instanceof EditText));
		assertTrue(((TextView) overlay).getText().toString().matches("(?s)memory: \\d+ MB free / \\d+ MB total\nnative heap: .*"));
	}
}
