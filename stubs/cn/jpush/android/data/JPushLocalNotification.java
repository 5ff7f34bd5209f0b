/*
 * setBuilderId only logs and keeps nothing, while JPush stores the builder id with the
 * notification.
 */
package cn.jpush.android.data;

import android.util.Log;

import java.util.Date;
import java.util.GregorianCalendar;

/** Stand-in for JPush's JPushLocalNotification: holds the content, id and broadcast time of a local notification. */
public class JPushLocalNotification {
	private String content;
	private long notificationId;
	private long broadcastTime;

	public void setBuilderId(long builderId) {
		Log.i("JPushLocalNotification", "setBuilderId " + builderId);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setBroadcastTime(Date date) {
		broadcastTime = date.getTime();
	}

	/** month is 1-based. */
	public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
		broadcastTime = new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
	}

	public String getContent() {
		return content;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}
}
