/*
 * Checks that init reports failure 1000 when the billing service cannot be resolved. The test runs
 * DeviceHost's preparation, then removes the billing component from the package manager before
 * building MainActivity, so the missing service is the only difference from a normal start.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.android.vending.billing.BillingServiceStandIn;
import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.syverio.client.api.SYVERIO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
	private final GameCallbacks game = new GameCallbacks();
	private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

	@Test
	public void initFailsWhenBillingSetupFails() {
		SYVERIO.getInstance().setUserCallBack(game);
		DeviceHost.prepare();
		// Removal has to come after prepare, which registers the service, and before setup, where
		// init runs.
		shadowOf(pm).removeService(new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("initFail 1000"), game.calls);
	}
}
