/*
 * Each method only logs locally; the Crasheye SDK installs crash handlers and uploads reports.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Crasheye crash reporting SDK's Crasheye class: logs each call. */
public class Crasheye {
	public static void initWithNativeHandle(Context context, String appKey) {
		Log.i("Crasheye", "initWithNativeHandle " + context + " " + appKey);
	}

	public static void sendScriptException(String title, String stackTrace, String language) {
		Log.i("Crasheye", "sendScriptException " + title + " " + stackTrace + " " + language);
	}

	public static void setUserIdentifier(String identifier) {
		Log.i("Crasheye", "setUserIdentifier " + identifier);
	}

	public static void addExtraData(String key, String value) {
		Log.i("Crasheye", "addExtraData " + key + " " + value);
	}

	public static void setLogging(int lines, String filter) {
		Log.i("Crasheye", "setLogging " + lines + " " + filter);
	}

	public static void leaveBreadcrumb(String crumb) {
		Log.i("Crasheye", "leaveBreadcrumb " + crumb);
	}
}
