/*
 * Checks what one normal start sets up and how the channel answers the other SDK entry points.
 * Registration picks the channel and monitor implementations, and device facts land in XGInfo.
 * Each lifecycle step is timed as an xg_api event, and the Google API client connects on start and
 * disconnects on stop. Exit reports that there is no channel screen, and calls the channel does
 * not implement run without the SDK logging an exception.
 */
package com.syverio.client;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.brivino.edha.mi.DeviceHost;
import com.brivino.edha.mi.MainActivity;
import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.impl.GoogleManager;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.client.inner.XGDataMonitorImpl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
	private final GameCallbacks game = new GameCallbacks();
	private final SYVERIO sdk = SYVERIO.getInstance();

	@Test
	public void registrationLoadsSdkAndChannelReportsInit() {
		sdk.setUserCallBack(game);
		DeviceHost.start();
		assertEquals("YOUR_XG_APP_ID", XGInfo.getXGAppId());
		assertTrue(SDKFactory.getSDK() instanceof XGChannelImpl);
		assertEquals("google", XGInfo.getChannelId());
		assertTrue(SDKFactory.getDataMonitor() instanceof XGDataMonitorImpl);
		assertEquals(Arrays.asList("initSuccess 200"), game.calls);
	}

	@Test
	public void lifecycleRecordsDeviceAndReportsTimings() {
		MainActivity activity = DeviceHost.start();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// screenSize is the default display's width, an asterisk, then its height, in pixels.
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, XGInfo.getValue("screenSize"));
		assertEquals("com.valvador.ed3.en", XGInfo.getValue("packageName"));
		assertEquals("1.0", XGInfo.getValue("appVersion"));
		String monitor = GameCallbacks.log("TalkingDataGA");
		// Every stage from application attach to activity resume must have produced a timing
		// event.
		for (String api : new String[] {"appattach", "appcreate", "oncreate", "onstart", "onresume"}) {
			assertTrue(api, monitor.contains("onEvent xg_api/" + api + " {type=time"));
		}
		// At start the client has been asked to connect but has not finished: connected=false,
		// connecting=true.
		assertTrue(GameCallbacks.log("GoogleApiClient").contains("connect connected=false connecting=true"));
		assertNotNull(GoogleManager.getInstance().getHelper());
		sdk.onStop(activity);
		sdk.onDestroy(activity);
		// endsWith requires disconnect to be the client's last logged action; the helper is
		// released along with it.
		assertTrue(GameCallbacks.log("GoogleApiClient").endsWith("disconnect\n"));
		assertNull(GoogleManager.getInstance().getHelper());
	}

	@Test
	public void exitTellsGameThereIsNoChannelExitScreen() {
		MainActivity activity = DeviceHost.start();
		sdk.exit(activity, game, "");
		assertEquals(Arrays.asList("noChannelExitScreen"), game.calls);
	}

	@Test
	public void channelIdAndSupportedMethods() {
		DeviceHost.start();
		assertEquals("google", sdk.getChannelId());
		assertTrue(sdk.isMethodSupport("login"));
		assertTrue(sdk.isMethodSupport("pay"));
		// openUserCenter is reported as unsupported, yet channelDefaultsRunWithoutError still
		// calls it and expects no caught exception.
		assertFalse(sdk.isMethodSupport("openUserCenter"));
	}

	@Test
	public void channelDefaultsRunWithoutError() {
		MainActivity activity = DeviceHost.start();
		sdk.openUserCenter(activity, "");
		sdk.switchAccount(activity, "");
		sdk.releaseResource(activity, "");
		sdk.onBackPressed(activity);
		sdk.onConfigurationChanged(activity, new Configuration());
		sdk.onSaveInstanceState(activity, new Bundle());
		sdk.onNewIntent(activity, new Intent());
		// None of the calls above may end in the SDK's caught-exception log line.
		assertFalse(GameCallbacks.log("XGSDK").contains("catch unexpect exception"));
	}
}
