/*
 * Exercises the SDK's monitoring paths and checks what arrives in Robolectric's log under each
 * tag. It covers role calls, both in the XGSDK debug trace and as monitor events; mission,
 * currency, item, custom and payment events; ping timings against real local sockets; the xg.cfg
 * debug switch; and XGWatchDog durations measured on the shadow clock. The helpers turn one tag's
 * log into a list, find the first message with a given prefix, and poll for such a message to
 * appear. tearDown turns debug mode off, deletes xg.cfg and clears ConfigUtil's cached properties
 * after every test.
 */
package com.syverio.client;

import static org.junit.Assert.*;

import android.os.Environment;

import com.brivino.edha.mi.DeviceHost;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.utils.ConfigUtil;
import com.syverio.client.inner.XGWatchDog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
	private final SYVERIO sdk = SYVERIO.getInstance();

	@After
	public void tearDown() throws Exception {
		XGInfo.setValue("debug_mode", "false");
		new File(Environment.getExternalStorageDirectory(), "xg.cfg").delete();
		clearConfigCache();
	}

	/**
	 * ConfigUtil keeps parsed properties in the private static sProperties; nulling it by
	 * reflection makes the next lookup read the configuration again, as
	 * debugLogFollowsXgCfgOnExternalStorage shows.
	 */
	private static void clearConfigCache() throws Exception {
		Field f = ConfigUtil.class.getDeclaredField("sProperties");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	/**
	 * Returns the first match in capture order, or null when no message has the prefix.
	 */
	private static String line(String tag, String prefix) {
		for (String msg : logs(tag)) {
			if (msg.startsWith(prefix)) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * Polls for about five seconds (250 rounds of 20 ms) for a line written by another thread.
	 * Unlike GameCallbacks.waitFor it does not idle the main looper, so it suits lines logged
	 * without going through that looper.
	 */
	private static String awaitLine(String tag, String prefix) throws InterruptedException {
		for (int i = 0; i < 250 && line(tag, prefix) == null; i++) {
			Thread.sleep(20);
		}
		return line(tag, prefix);
	}

	private static RoleInfo role() {
		RoleInfo role = new RoleInfo();
		role.setUid("u1");
		role.setRoleId("r1");
		role.setRoleName("Hero");
		role.setLevel("7");
		return role;
	}

	@Test
	public void rolesReachChannelAndMonitor() {
		DeviceHost.start();
		// Debug mode is switched on only after start, so the XGSDK trace checked below comes from
		// the three role calls.
		XGInfo.setValue("debug_mode", "true");
		sdk.onCreateRole(role());
		sdk.onEnterGame(role());
		sdk.onRoleLevelup(role());
		List<String> log = logs("XGSDK");
		// RoleInfo's string form; fields that role() leaves unset print as null.
		String role = "RoleInfo{uid=u1, zoneId=null, serverId=null, roleId=r1, roleName=Hero, level=7, vipLevel=null}";
		String shown = "roleInfo=" + role;
		for (String api : new String[] {"onCreateRole", "onEnterGame", "onRoleLevelup"}) {
			assertTrue(log.contains("begin to " + api + ". " + shown));
			assertTrue(log.contains("end to " + api + ". " + shown));
		}
		for (String event : new String[] {"create_role", "enter_game", "role_level_up"}) {
			// Each game API becomes a snake_case monitor event whose payload holds the RoleInfo
			// under the key role.
			assertEquals("onEvent " + event + " {role=" + role + "}", line("TalkingDataGA", "onEvent " + event + " "));
		}
		// Guards against any of the three calls having been cut short by an exception the SDK
		// caught.
		assertFalse(log.contains("catch unexpect exception"));
	}

	@Test
	public void missionsCurrencyEventsPingAndPayFinishReachTalkingData() throws Exception {
		DeviceHost.start();
		sdk.onMissionBegin(role(), "m1", "Bridge", "cp");
		sdk.onMissionSuccess(role(), "m1", "Bridge", "cp");
		sdk.onMissionFail(role(), "m2", "Tower", "timeout");
		sdk.onVirtualCurrencyPurchase(role(), 60, "cp");
		sdk.onVirtualCurrencyReward(role(), "daily", 100, "cp");
		sdk.onVirtualCurrencyConsume(role(), "sword", 2, "cp");
		sdk.onEvent(role(), "boss_kill", "combat", 3, new JSONObject().put("boss", "orc"));
		PayInfo pay = new PayInfo();
		pay.setProductId("101");
		pay.setGameTradeNo("g-1");
		pay.setPayAmount(99);
		sdk.onPayFinish(pay);
		// Begin, success and fail reach the mission tag in call order; only the fail call's
		// reason, timeout, appears in the message.
		assertEquals(List.of("onBegin Bridge", "onCompleted Bridge", "onFailed Tower timeout"), logs("TDGAMission"));
		// The reward of 100 is logged as 100.0, so it travels as a floating-point amount.
		assertEquals(List.of("onReward 100.0 daily"), logs("TDGAVirtualCurrency"));
		assertEquals(List.of("onUse sword 2"), logs("TDGAItem"));
		assertEquals("onEvent virtual_currency_purchase {amount=60, customParams=cp}",
				line("TalkingDataGA", "onEvent virtual_currency_purchase"));
		String event = line("TalkingDataGA", "onEvent boss_kill ");
		assertTrue(event, event.contains("type=combat") && event.contains("value=3") && event.contains("body={\"boss\":\"orc\"}"));
		String finish = line("TalkingDataGA", "onEvent pay_finish ");
		assertTrue(finish, finish.contains("productId=101") && finish.contains("gameTradeNo=g-1") && finish.contains("payAmount=99"));

		// Binding port 0 lets the OS pick a free port; closing the socket at once leaves a port
		// number with no listener for the second ping.
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		// The server socket stays open for the whole wait, so the ping target is listening while
		// it is measured.
		try (ServerSocket open = new ServerSocket(0)) {
			sdk.setPingServer("127.0.0.1:" + open.getLocalPort());
			// The regex allows a leading minus, so a result of -1 would still parse and then fail
			// the >= 0 check rather than the find.
			Matcher m = Pattern.compile("time=(-?\\d+)").matcher(awaitLine("TalkingDataGA", "onEvent ping {host=127.0.0.1:" + open.getLocalPort()));
			assertTrue(m.find());
			assertTrue(Long.parseLong(m.group(1)) >= 0);
		}
		sdk.setPingServer("127.0.0.1:" + closedPort);
		// Against the port with no listener the reported time is -1.
		assertTrue(awaitLine("TalkingDataGA", "onEvent ping {host=127.0.0.1:" + closedPort).contains("time=-1"));
	}

	@Test
	public void debugLogFollowsXgCfgOnExternalStorage() throws Exception {
		DeviceHost.start();
		// With no xg.cfg and debug mode off, getChannelId is not traced.
		sdk.getChannelId();
		assertFalse(logs("XGSDK").contains("begin to getChannelId."));
		try (FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), "xg.cfg"))) {
			w.write("XG_DEBUG=true\n");
		}
		// Writing xg.cfg alone changes nothing, because the configuration was already read and
		// cached by the earlier call; only clearing the cache below makes it take effect.
		sdk.getChannelId();
		assertFalse(logs("XGSDK").contains("begin to getChannelId."));
		clearConfigCache();
		sdk.getChannelId();
		assertTrue(logs("XGSDK").contains("begin to getChannelId."));
		assertTrue(logs("XGSDK").contains("end to getChannelId. channelId=google"));
	}

	@Test
	public void watchDogReportsDurationsToMonitor() throws Exception {
		DeviceHost.start();
		XGWatchDog.onStart("test/timed");
		// The shadow clock jumps 250 ms without any real waiting, so the watchdog's
		// end-minus-start duration is exactly value=250.
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		XGWatchDog.onEnd("test/timed");
		assertTrue(line("TalkingDataGA", "onEvent test/timed ").contains("value=250"));
	}
}
