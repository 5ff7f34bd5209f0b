/*
 * Each method only logs locally; the Facebook SDK sends app events.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Stand-in for the Facebook SDK's AppEventsLogger: logs each call. */
public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp " + context);
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEventsLogger", "deactivateApp " + context);
	}

	public static AppEventsLogger newLogger(Context context) {
		Log.i("AppEventsLogger", "newLogger " + context);
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Log.i("AppEventsLogger", "logPurchase " + amount + " " + currency);
	}
}
