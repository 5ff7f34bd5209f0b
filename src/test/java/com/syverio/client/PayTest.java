/*
 * Runs SDK payments against BillingServiceStandIn and reads back what that service logged. The
 * first test covers payments that fail before any money moves: an empty or unmapped product id
 * never reaches getBuyIntent, while mapped ids reach it with the mapped product and type but the
 * service is not paying. The second test lets the service pay, returns the launched intent as the
 * activity result, and checks the signature failure and the consume that follows.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PayInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private final GameCallbacks game = new GameCallbacks();

	/**
	 * setPaying is static state on the service, so it is switched off after every test whatever
	 * the outcome.
	 */
	@After
	public void stopPaying() {
		BillingServiceStandIn.setPaying(false);
	}

	private void pay(Activity activity, String productId) {
		PayInfo info = new PayInfo();
		info.setProductId(productId);
		info.setGameTradeNo("trade-" + productId);
		SYVERIO.getInstance().pay(activity, info, game);
	}

	@Test
	public void payFailsForBadProductsAndUnpaidPurchases() {
		MainActivity activity = DeviceHost.start();
		pay(activity, "");
		pay(activity, "999");
		assertFalse(GameCallbacks.log("BillingServiceStandIn").contains("getBuyIntent"));
		pay(activity, "101");
		pay(activity, "001");
		// All four fail with 2000, whether they were rejected before billing or after it.
		assertEquals(Arrays.asList("payFail 2000", "payFail 2000", "payFail 2000", "payFail 2000"), game.calls);
		String billing = GameCallbacks.log("BillingServiceStandIn");
		// Product 101 goes out as an inapp product and 001 as a subscription, as the type in each
		// request shows; the game trade number is passed along unchanged.
		assertTrue(billing.contains("getBuyIntent 3 com.valvador.ed3.en ed3.gems.60 inapp trade-101 paying=false"));
		assertTrue(billing.contains("getBuyIntent 3 com.valvador.ed3.en ed3.subscribe.monthly subs trade-001 paying=false"));
	}

	@Test
	public void paidPurchaseFailsKeyCheckAndGasIsConsumed() throws Exception {
		MainActivity activity = DeviceHost.start();
		BillingServiceStandIn.setPaying(true);
		pay(activity, "101");
		Intent data = shadowOf(activity).getNextStartedActivity();
		// The result arrives under request code 10001, with the intent the SDK launched as its
		// data.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, data);
		assertEquals(Arrays.asList("payFail 2000"), game.calls);
		assertTrue(GameCallbacks.log("XGSDK").contains("Signature verification failed for sku ed3.gems.60"));
		// The consume is logged only after the failure has been reported, so the test polls for
		// it.
		GameCallbacks.waitFor(() -> GameCallbacks.log("BillingServiceStandIn").contains("consumePurchase"));
		// (?s) lets .* cross newlines; the pattern requires the consume entry to be the last line,
		// with a hex-and-dash token and result 0.
		assertTrue(GameCallbacks.log("BillingServiceStandIn").matches("(?s).*consumePurchase 3 com.valvador.ed3.en [-0-9a-f]+ -> 0\n"));
	}
}
