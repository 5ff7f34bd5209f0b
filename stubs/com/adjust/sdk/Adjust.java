/*
 * Unlike the Adjust SDK, nothing is sent anywhere; each call only writes a log line.
 */
package com.adjust.sdk;

import android.util.Log;

/** Stand-in for the Adjust SDK's Adjust class: logs each call. */
public class Adjust {
	public static void onResume() {
		Log.i("Adjust", "onResume");
	}

	public static void onPause() {
		Log.i("Adjust", "onPause");
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i("Adjust", "trackEvent " + event);
	}
}
