package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData game analytics TDGAVirtualCurrency class: logs each call. */
public class TDGAVirtualCurrency {
	public static void onReward(double amount, String reason) {
		Log.i("TDGAVirtualCurrency", "onReward " + amount + " " + reason);
	}
}
