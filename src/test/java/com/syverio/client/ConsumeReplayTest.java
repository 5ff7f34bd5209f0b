/*
 * Feeds a consume completion into the SDK and follows the purchase through its record in
 * game/consume.txt on external storage. The record is written at once, emptied later by a
 * background thread, and paid out to the game only at the next login, and only once. The read
 * helper returns the exception text instead of throwing, so a missing file shows up as a failed
 * assertion rather than a test error.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Environment;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.impl.callback.GoogleOnConsumeFinishedListener;
import com.syverio.client.impl.consume.ConsumeInfoHolder;
import com.syverio.client.impl.util.IabResult;
import com.syverio.client.impl.util.Purchase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsumeReplayTest {

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void purchaseConsumedWhileQueryingIsKeptAndReplayedAtLogin() throws Exception {
		// With a device account present, the later logins succeed without the sign-in flow.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice@gmail.com", "com.google"));
		MainActivity activity = DeviceHost.start();
		File file = new File(Environment.getExternalStorageDirectory(), "game/consume.txt");
		Purchase purchase = new Purchase("inapp", "{\"productId\":\"ed3.gems.60\",\"purchaseToken\":\"t1\"}", "sig1");
		// holding the holder's lock keeps the validator thread from emptying the file before it is read
		synchronized (ConsumeInfoHolder.getInstance()) {
			new GoogleOnConsumeFinishedListener().onConsumeFinished(purchase, new IabResult(0, "ok"));
			assertEquals("[{\"INAPP_PURCHASE_DATA\":" + purchase.getOriginalJson() + ",\"INAPP_DATA_SIGNATURE\":\"sig1\"}]", read(file));
		}
		// Polls until the background thread has emptied the file; waitFor returns even on timeout,
		// so the assertion below is what fails then.
		GameCallbacks.waitFor(() -> "[]".equals(read(file)));
		assertEquals("[]", read(file));
		// Emptying the file does not notify the game by itself; the pay success is held back until
		// login.
		assertFalse(GameCallbacks.log("XGSDK").contains("pay success to native game"));
		SYVERIO.getInstance().login(activity, "");
		assertTrue(GameCallbacks.log("XGSDK").contains("pay success to native game, code = 200, gameTradeNo = sig1"));
		SYVERIO.getInstance().login(activity, "");
		// A split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
		// of occurrences; a count of 1 shows the second login did not replay the purchase.
		assertEquals(1, GameCallbacks.log("XGSDK").split("pay success to native game", -1).length - 1);
	}
}
