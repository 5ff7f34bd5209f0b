/*
 * Tests how OrderService creates, cancels and notifies orders against a local stub order server,
 * and how it turns raw HTTP answers into success or failure callbacks. Each test builds a server
 * keyed with the app key, points the recharge URL at it and starts a host activity. It then drives
 * OrderService through its static methods. Failures land in fails and created orders in ordered
 * and orders, and the assertions read those lists. Server calls finish on other threads and report
 * through the main looper, so the tests use await to pump the looper until the expected callback
 * has arrived.
 */
package com.syverio.client.core.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivino.edha.mi.DeviceHost;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.utils.SignUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {
	/**
	 * Collects every onPayFail result; onPaySuccess fails the test outright, since no path here
	 * expects a payment to complete.
	 */
	private final List<PayResult> fails = new ArrayList<>();
	private final List<CreateOrderResponse> orders = new ArrayList<>();
	private final PayCallBack payCallBack = new PayCallBack() {
		public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
			fail("no pay success expected");
		}

		public void onPayFail(PayInfo payInfo, PayResult payResult) {
			fails.add(payResult);
		}
	};
	private final List<PayInfo> ordered = new ArrayList<>();
	/**
	 * Records each created order's PayInfo and response in parallel lists, so index i in ordered
	 * matches index i in orders.
	 */
	private final OrderCallBack orderCallBack = (payInfo, response) -> {
		ordered.add(payInfo);
		orders.add(response);
	};
	private OrderServer server;
	private Activity activity;
	private final PayInfo pay = new PayInfo();

	@Before
	public void setUp() throws Exception {
		// Signed with the same app key the client uses, so the stub can answer with signatures the
		// client accepts.
		server = new OrderServer(XGInfo.getXGAppKey()).start();
		XGInfo.setValue("xgRechargeUrl", server.url());
		activity = DeviceHost.start();
		pay.setUid("u1");
		pay.setProductId("101");
		pay.setGameTradeNo("g-1");
		pay.setPayAmount(99);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 250 times with a 20 ms pause, about five seconds, idling the main looper each
	 * round so posted callbacks run. It never fails by itself; callers assert afterwards.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts recorded request lines that contain "type=" plus the given type, such as
	 * create-order.
	 */
	private long requests(String type) {
		return server.requests().stream().filter(r -> r.contains("type=" + type)).count();
	}

	@Test
	public void createCancelAndNotifyOrders() throws Exception {
		PayInfo repeat = new PayInfo();
		repeat.setGameTradeNo("g-2");
		OrderService.createOrder(activity, "app-1", pay, orderCallBack, payCallBack);
		OrderService.createOrder(activity, "app-1", repeat, orderCallBack, payCallBack);
		// The second call, made while the first order is still pending, fails at once with code
		// 2070, before any await, and reports the repeat's own trade number.
		assertEquals(1, fails.size());
		assertEquals(2070, fails.get(0).getCode());
		assertEquals("g-2", fails.get(0).getGameTradeNo());
		await(() -> orders.size() == 1);
		assertSame(pay, ordered.get(0));
		CreateOrderResponse response = orders.get(0);
		assertEquals("0", response.getCode());
		String tradeNo = response.getData().getTradeNo();
		assertEquals(1, requests("create-order"));
		// The path carries the configured app id, not the "app-1" argument passed to createOrder.
		assertTrue(server.requests().get(0).startsWith("/pay/create-order/google/YOUR_XG_APP_ID?"));

		OrderService.cancelOrder(response);
		OrderService.testChannelNotify(response);
		// Three requests are create, cancel and notify. Cancel and notify may arrive in either
		// order, so each type is matched anywhere, along with the trade number from the create
		// answer.
		await(() -> server.requests().size() == 3);
		for (String type : new String[] {"cancel-order", "testchannel-notify"}) {
			assertTrue(type, server.requests().stream().anyMatch(r -> r.contains("type=" + type) && r.contains("tradeNo=" + tradeNo)));
		}
		assertEquals("YOUR_XG_PAY_NOTIFY_URL", OrderService.getXgPayNotifyUrl());
		// Still one failure: cancel and notify report nothing through payCallBack.
		assertEquals(1, fails.size());
	}

	@Test
	public void repeatGuardOnlyWhilePendingAndWithinTwoSeconds() throws Exception {
		PayInfo later = new PayInfo();
		later.setGameTradeNo("g-3");
		OrderService.createOrder(activity, "app-1", pay, orderCallBack, payCallBack);
		await(() -> orders.size() == 1);
		// Allowed because nothing is pending now; the earlier order has completed.
		OrderService.createOrder(activity, "app-1", pay, orderCallBack, payCallBack);
		// With the clock past two seconds, the next call is accepted even though the previous
		// order is still pending.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
		OrderService.createOrder(activity, "app-1", later, orderCallBack, payCallBack);
		await(() -> orders.size() == 3);
		assertEquals(3, requests("create-order"));
		assertEquals(0, fails.size());
		assertEquals(2, ordered.stream().filter(p -> p == pay).count());
	}

	@Test
	public void processFailuresAndSignedSuccess() throws Exception {
		// Each malformed answer fails synchronously with 2010. They cover a non-200 status, a code
		// other than 0, an answer without msg, where the JSON lookup error text shows through, and
		// a bad sign.
		OrderService.process(500, "", pay, payCallBack, orderCallBack);
		OrderService.process(200, "{\"code\":\"1\",\"msg\":\"sign error\"}", pay, payCallBack, orderCallBack);
		OrderService.process(200, "{\"code\":\"1\"}", pay, payCallBack, orderCallBack);
		OrderService.process(200, "{\"code\":\"0\",\"data\":{\"tradeNo\":\"T1\",\"sign\":\"bad\"}}", pay, payCallBack, orderCallBack);
		assertEquals(4, fails.size());
		for (PayResult r : fails) {
			assertEquals(2010, r.getCode());
			assertEquals("g-1", r.getGameTradeNo());
		}
		assertTrue(fails.get(0).getMsg().endsWith("http code is 500"));
		assertTrue(fails.get(1).getMsg().endsWith("response code is 1"));
		assertTrue(fails.get(2).getMsg(), fails.get(2).getMsg().contains("No value for msg"));
		assertTrue(fails.get(3).getMsg().endsWith("sign verify failed"));

		// The valid sign covers only uid and tradeNo, so the empty customInfo in data must be left
		// out of what process verifies.
		List<NameValuePair> signed = new ArrayList<>();
		signed.add(new BasicNameValuePair("uid", "u1"));
		signed.add(new BasicNameValuePair("tradeNo", "T2"));
		JSONObject data = new JSONObject().put("tradeNo", "T2").put("uid", "u1").put("customInfo", "")
				.put("sign", SignUtils.getSign(signed));
		OrderService.process(200, new JSONObject().put("code", "0").put("msg", "ok").put("data", data).toString(),
				pay, payCallBack, orderCallBack);
		assertEquals(4, fails.size());
		// First entry in orders, because none of the failing calls reached orderCallBack.
		assertEquals("T2", orders.get(0).getData().getTradeNo());
		assertEquals("ok", orders.get(0).getMsg());
	}
}
