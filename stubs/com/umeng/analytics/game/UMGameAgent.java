/*
 * Each method only logs locally; UMeng's agent sends analytics data.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/** Stand-in for the UMeng game analytics UMGameAgent class: logs each call. */
public class UMGameAgent {
	public static void init(Context context) {
		Log.i("UMGameAgent", "init " + context);
	}

	public static void setDebugMode(boolean debug) {
		Log.i("UMGameAgent", "setDebugMode " + debug);
	}

	public static void onResume(Context context) {
		Log.i("UMGameAgent", "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i("UMGameAgent", "onPause " + context);
	}

	public static void pay(double money, double coin, int source) {
		Log.i("UMGameAgent", "pay " + money + " " + coin + " " + source);
	}
}
