/*
 * Implements all three game-facing callback interfaces by appending one string per call to the
 * calls list, so a test can compare the whole sequence with a single assertEquals. Login also
 * keeps the authInfo payload so tests can decode it. The static helpers read Robolectric's
 * captured log by tag, and poll for a condition while draining the main looper.
 */
package com.syverio.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** The game's side of the SDK in tests: records each callback as "name code", and waits. */
public class GameCallbacks implements UserCallBack, PayCallBack, ExitCallBack {
	/**
	 * Order matters: tests assert exact sequences such as initSuccess 200 followed by loginSuccess
	 * 200.
	 */
	public final List<String> calls = new ArrayList<String>();
	public String authInfo;

	public void onInitSuccess(int code, String msg, String customParams) {
		calls.add("initSuccess " + code);
	}

	public void onInitFail(int code, String msg, String customParams) {
		calls.add("initFail " + code);
	}

	public void onLoginSuccess(int code, String authInfo) {
		this.authInfo = authInfo;
		calls.add("loginSuccess " + code);
	}

	public void onLoginFail(int code, String msg, String customParams) {
		calls.add("loginFail " + code);
	}

	public void onLogoutFinish(int code, String msg) {
		calls.add("logout " + code);
	}

	public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
		calls.add("paySuccess " + payResult.getCode());
	}

	public void onPayFail(PayInfo payInfo, PayResult payResult) {
		calls.add("payFail " + payResult.getCode());
	}

	public void onNoChannelExitScreen() {
		calls.add("noChannelExitScreen");
	}

	/**
	 * Each message is followed by a newline, so callers can use contains, endsWith("disconnect\n")
	 * or a regex anchored on the final line.
	 */
	public static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Tests the condition before each sleep, for at most 250 rounds of 20 ms (about five seconds),
	 * and idles the main looper each round so work posted from other threads runs. It never fails
	 * on timeout and leaves that to the caller's assertion. The final idle runs anything posted
	 * after the condition became true.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
