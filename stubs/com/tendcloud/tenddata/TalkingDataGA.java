package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/** Stand-in for the TalkingData game analytics TalkingDataGA class: logs each call. */
public class TalkingDataGA {
	public static void onEvent(String eventId, Map<String, Object> eventData) {
		Log.i("TalkingDataGA", "onEvent " + eventId + " " + eventData);
	}

	public static void onResume(Activity activity) {
		Log.i("TalkingDataGA", "onResume " + activity);
	}

	public static void onPause(Activity activity) {
		Log.i("TalkingDataGA", "onPause " + activity);
	}
}
