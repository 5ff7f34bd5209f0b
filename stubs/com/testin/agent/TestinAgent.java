package com.testin.agent;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Testin crash agent's TestinAgent class: logs each call. */
public class TestinAgent {
	public static void init(Context context) {
		Log.i("TestinAgent", "init " + context);
	}

	public static void onStart(Context context) {
		Log.i("TestinAgent", "onStart " + context);
	}

	public static void onStop(Context context) {
		Log.i("TestinAgent", "onStop " + context);
	}
}
