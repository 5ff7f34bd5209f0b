/*
 * Logs in with a Google account already on the device and checks the whole result. It verifies the
 * callback order, then the Base64 JSON authInfo: the account as uid, the configured app id, the
 * google channel and a non-empty sign. Finally it checks that logout adds a third callback.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Base64;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.syverio.client.api.SYVERIO;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithDeviceAccountThenLogout() throws Exception {
		GameCallbacks game = new GameCallbacks();
		SYVERIO.getInstance().setUserCallBack(game);
		// Registering the account before start lets login finish without the account chooser;
		// SignInResolutionTest covers the case with no account.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("alice@gmail.com", "com.google"));
		MainActivity activity = DeviceHost.start();
		SYVERIO.getInstance().login(activity, "");
		assertEquals(Arrays.asList("initSuccess 200", "loginSuccess 200"), game.calls);
		JSONObject auth = new JSONObject(new String(Base64.decode(game.authInfo, Base64.NO_WRAP)));
		assertEquals("alice@gmail.com", auth.getString("uid"));
		// The expected name keeps a trailing space, and the assertion pins that exact value.
		assertEquals("alice ", auth.getString("name"));
		assertEquals("YOUR_XG_APP_ID", auth.getString("xgAppId"));
		assertEquals("google", auth.getString("channelId"));
		assertFalse(auth.getString("sign").isEmpty());
		SYVERIO.getInstance().logout(activity, "");
		assertEquals("logout 200", game.calls.get(2));
	}
}
