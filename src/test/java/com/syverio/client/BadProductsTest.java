/*
 * Checks that an empty products setting makes SDK init report failure 1000 to the game, and that
 * billing is then never asked whether it is supported.
 */
package com.syverio.client;

import static org.junit.Assert.*;

import com.brivino.edha.mi.DeviceHost;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadProductsTest {

	@Test
	public void initFailsForBadProductSettings() {
		GameCallbacks game = new GameCallbacks();
		SYVERIO.getInstance().setUserCallBack(game);
		// This must come before start, because init runs during the activity's setup.
		XGInfo.setValue("products", "{}");
		DeviceHost.start();
		assertEquals(Arrays.asList("initFail 1000"), game.calls);
		assertFalse(GameCallbacks.log("BillingServiceStandIn").contains("isBillingSupported"));
	}
}
