package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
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
public class SignInResolutionTest {

	@Test
	public void loginWithoutAccountRunsSignInResolution() throws Exception {
		GameCallbacks game = new GameCallbacks();
		SYVERIO.getInstance().setUserCallBack(game);
		MainActivity activity = DeviceHost.start();
		SYVERIO.getInstance().login(activity, "");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.getComponent().getClassName());
		assertEquals(Arrays.asList("initSuccess 200"), game.calls);
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@gmail.com", "com.google"));
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
		GameCallbacks.waitFor(() -> game.calls.size() > 1);
		assertEquals(Arrays.asList("initSuccess 200", "loginSuccess 200"), game.calls);
		String auth = new String(Base64.decode(game.authInfo, Base64.NO_WRAP));
		assertEquals("bob@gmail.com", new JSONObject(auth).getString("uid"));
	}
}
