/*
 * Unlike JPush, init only logs and starts no push service, and the registration id never comes
 * from JPush's servers.
 */
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

import cn.jpush.android.data.JPushLocalNotification;

/**
 * Stand-in for JPush's JPushInterface: logs each call. Local notifications become AlarmManager
 * alarms, one per notification id; the registration ID is made once and kept in SharedPreferences.
 */
public class JPushInterface {
	private static final String ACTION_LOCAL_NOTIFICATION = "cn.jpush.android.intent.LOCAL_NOTIFICATION";

	public static void setDebugMode(boolean debug) {
		Log.i("JPushInterface", "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.i("JPushInterface", "init " + context);
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString("registration_id", id).apply();
		}
		Log.i("JPushInterface", "getRegistrationID " + context + " -> " + id);
		return id;
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		Log.i("JPushInterface", "addLocalNotification " + notification.getNotificationId() + " "
				+ notification.getContent() + " " + notification.getBroadcastTime());
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				notification.getBroadcastTime(),
				alarmIntent(context, notification.getNotificationId(), notification.getContent()));
	}

	public static void removeLocalNotification(Context context, long notificationId) {
		Log.i("JPushInterface", "removeLocalNotification " + notificationId);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.cancel(alarmIntent(context, notificationId, null));
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		Log.i("JPushInterface", "setLatestNotificationNumber " + maxNum);
	}

	public static void onResume(Context context) {
		Log.i("JPushInterface", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("JPushInterface", "onPause " + context);
	}

	private static PendingIntent alarmIntent(Context context, long notificationId, String content) {
		Intent intent = new Intent(ACTION_LOCAL_NOTIFICATION).setPackage(context.getPackageName())
				.putExtra("content", content).putExtra("notificationId", notificationId);
		return PendingIntent.getBroadcast(context, (int) notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
