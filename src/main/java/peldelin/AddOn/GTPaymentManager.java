/*
 * Routes purchase requests from the static buyItem overloads onto a Handler that init creates,
 * using what 0 for items with extra data and what 1 for items with an amount. Only what 1 reaches
 * pay, whose body is empty; the native billing callbacks are declared but never called here.
 * Calling buyItem before init throws NullPointerException, because handlerListener is still null.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

@SuppressLint("NewApi")
public class GTPaymentManager{
	GTActivity gtactivity;

	/**
	 * Captures whatever GTActivity.thisActivity holds at construction time; it is not read again
	 * afterwards.
	 */
	public GTPaymentManager() {
		gtactivity = GTActivity.thisActivity;
	}

	public static HandlerListener handlerListener;
	
	public void init() {
		handlerListener = new HandlerListener();
	}


	/**
	 * Created in init, so it binds to the Looper of the thread that calls init.
	 */
	public class HandlerListener extends Handler {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				// The values are read and then dropped, so what 0 messages have no effect.
				msg.getData().getString("sItem");
				msg.getData().getString("sExtraData");
			} else if (msg.what == 1) {
				String sContent= msg.getData().getString("sItem");
				// The value stored under "uQuality" by the int overload of buyItem is passed to
				// pay as the money amount.
				int iMoney = msg.getData().getInt("uQuality");

				pay(sContent,iMoney);
			}
		}
	}

	public static void buyItem(String sItem, String scExtraData) {
		Bundle bundle = new Bundle();
		bundle.putString("sItem", sItem);
		bundle.putString("sExtraData", scExtraData);

		Message msg = new Message();
		msg.what = 0;
		msg.setData(bundle);

		handlerListener.sendMessage(msg);
	}

	public static void buyItem(String sItem, int uQuality) {
		Bundle bundle = new Bundle();
		bundle.putString("sItem", sItem);
		bundle.putInt("uQuality", uQuality);

		Message msg = new Message();
		msg.what = 1;
		msg.setData(bundle);

		handlerListener.sendMessage(msg);
	}

	// no payment provider is implemented
	public void pay(String scProductName, int uMoney) {

	}

	/**
	 * Always false in this class, whatever has been initialised.
	 */
	public static boolean isIAPEnable() {
		return false;
	}

	static native void callBillingSuccessFunction(String sResult);

	static native void callBillingFailedFunction(String sResult);

}
