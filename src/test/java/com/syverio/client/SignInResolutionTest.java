/*
 * Covers Google sign-in when login cannot finish at once. With no account on the device, login
 * opens the account chooser. With no Play services package, init fails and login waits for a
 * resolution result. An account without a profile does not sign in on its own. After each test,
 * profiles are turned back on, because that switch on Plus.PeopleApi outlives the test.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.google.android.gms.plus.Plus;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.impl.GoogleManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInResolutionTest {
	private final GameCallbacks game = new GameCallbacks();

	/** Each test starts as a fresh process does, with no Google sign-in state. */
	@Before
	public void freshGoogleManager() throws Exception {
		Field instance = GoogleManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SYVERIO.getInstance().setUserCallBack(game);
	}

	@After
	public void profilesBack() {
		Plus.PeopleApi.setProfiles(true);
	}

	@Test
	public void loginWithoutAccountRunsSignInResolution() throws Exception {
		MainActivity activity = DeviceHost.start();
		SYVERIO.getInstance().login(activity, "");
		// The first activity started must be the account chooser, and the game has heard nothing
		// about login yet.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
		assertEquals(Arrays.asList("initSuccess 200"), game.calls);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@gmail.com", "com.google"));
		// The account is added before the result comes back under request code 1 with no data, so
		// the retried connection finds it.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		// Login completes asynchronously after the result, so the test polls until a second
		// callback appears.
		GameCallbacks.waitFor(() -> game.calls.size() > 1);
		assertEquals(Arrays.asList("initSuccess 200", "loginSuccess 200"), game.calls);
		String auth = new String(Base64.decode(game.authInfo, Base64.NO_WRAP));
		assertEquals("bob@gmail.com", new JSONObject(auth).getString("uid"));
	}

	@Test
	public void loginWithoutPlayServicesFailsOnCancelAndSignsInOnceFixed() throws Exception {
		DeviceHost.prepare();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Removing the package after prepare and before setup means Play services is absent during
		// init.
		shadowOf(pm).removePackage("com.google.android.gms");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logging out before any sign-in must not end in a caught exception inside the SDK.
		SYVERIO.getInstance().logout(activity, "");
		assertFalse(GameCallbacks.log("XGSDK").contains("catch unexpect exception"));
		SYVERIO.getInstance().login(activity, "");
		// Cancelling the resolution under request code 2 produces loginFail 1100, after init had
		// already failed with 1001.
		shadowOf(activity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("initFail 1001", "loginFail 1100"), game.calls);
		shadowOf(pm).addPackage("com.google.android.gms");
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@gmail.com", "com.google"));
		// With the package restored and an account added, an OK result under the same request code
		// lets the same login finish.
		shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
		GameCallbacks.waitFor(() -> game.calls.size() > 2);
		assertEquals("loginSuccess 200", game.calls.get(2));
	}

	@Test
	public void accountWithoutProfileStaysSignedOut() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("carol@gmail.com", "com.google"));
		// Profiles are turned off before start, so the connection made at start finds the account
		// but no profile, and only initSuccess is reported.
		Plus.PeopleApi.setProfiles(false);
		DeviceHost.start();
		assertEquals(Arrays.asList("initSuccess 200"), game.calls);
	}
}
