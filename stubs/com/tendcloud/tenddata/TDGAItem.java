package com.tendcloud.tenddata;

import android.util.Log;

/** Stand-in for the TalkingData game analytics TDGAItem class: logs each call. */
public class TDGAItem {
	public static void onPurchase(String item, int number, double price) {
		Log.i("TDGAItem", "onPurchase " + item + " " + number + " " + price);
	}

	public static void onUse(String item, int number) {
		Log.i("TDGAItem", "onUse " + item + " " + number);
	}
}
