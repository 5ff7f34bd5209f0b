/*
 * Checks SDK rules that need no running activity: the product id mapping in Config, the signed
 * Base64 JSON built by AuthService, ConsumeSet's JSON form and removal by signature, and how
 * NetworkUtil names and reports the active network. decodeAndCheckSign recomputes the signature
 * from every field except sign and compares it, so any field the SDK adds is covered by the check.
 */
package com.syverio.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.utils.NetworkUtil;
import com.syverio.client.core.utils.SignUtils;
import com.syverio.client.impl.Config;
import com.syverio.client.impl.consume.ConsumeSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void configMapsGameProductsToGoogleProducts() {
		Config config = Config.getInstance();
		assertTrue(config.isComplete());
		assertEquals("ed3.gems.300", config.getGoogleProductId("102"));
		assertEquals("ed3.premium.pack", config.getGoogleProductId("002"));
		assertEquals("ed3.subscribe.monthly", config.getGoogleProductId("001"));
		// An unknown game product id maps to the empty string, not to null.
		assertEquals("", config.getGoogleProductId("999"));
	}

	private static JSONObject decodeAndCheckSign(String authInfo) throws Exception {
		JSONObject json = new JSONObject(new String(Base64.decode(authInfo, Base64.NO_WRAP)));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("sign")) {
				params.add(new BasicNameValuePair(key, json.getString(key)));
			}
		}
		assertEquals(SignUtils.getSign(params), json.getString("sign"));
		return json;
	}

	@Test
	public void authInfoIsSignedJsonWithOptionalFields() throws Exception {
		JSONObject plain = decodeAndCheckSign(AuthService.authInfo("token", "u1", "Alice"));
		assertEquals("u1", plain.getString("uid"));
		assertEquals("Alice", plain.getString("name"));
		assertEquals("token", plain.getString("authToken"));
		assertEquals(XGInfo.getXGPlanId(), plain.getString("planId"));
		// Without a fourth argument and with no ad channel configured, neither optional field is
		// written.
		assertFalse(plain.has("extData"));
		assertFalse(plain.has("adChannelId"));
		// XGInfo values are process-wide, so the finally block resets the ad channel for later
		// tests.
		XGInfo.setValue("xgAdChannelId", "ad7");
		try {
			JSONObject full = decodeAndCheckSign(AuthService.authInfo("token", "u1", "Alice", "session"));
			assertEquals("session", full.getString("extData"));
			assertEquals("ad7", full.getString("adChannelId"));
		} finally {
			XGInfo.setValue("xgAdChannelId", "");
		}
	}

	@Test
	public void consumeSetWritesJsonArrayAndRemovesBySignature() throws Exception {
		ConsumeSet set = new ConsumeSet();
		// Entries are removed by signature below; the test does not rely on their order, so it
		// accepts either ab or ba.
		set.add("{\"productId\":\"a\"}", "sigA");
		set.add("{\"productId\":\"b\"}", "sigB");
		JSONArray array = new JSONArray(set.toJsonArrayString());
		assertEquals(2, array.length());
		String skus = "";
		for (int i = 0; i < 2; i++) {
			JSONObject item = array.getJSONObject(i);
			String sku = item.getJSONObject("INAPP_PURCHASE_DATA").getString("productId");
			// Pairs each sku with its signature: sku a gives sigA and b gives sigB through
			// toUpperCase.
			assertEquals("sig" + sku.toUpperCase(), item.getString("INAPP_DATA_SIGNATURE"));
			skus += sku;
		}
		assertTrue(skus.equals("ab") || skus.equals("ba"));
		set.remove("sigA");
		// Each entry nests the purchase data as a JSON object, not as a quoted string, next to its
		// signature.
		assertEquals("[{\"INAPP_PURCHASE_DATA\":{\"productId\":\"b\"},\"INAPP_DATA_SIGNATURE\":\"sigB\"}]", set.toJsonArrayString());
	}

	@Test
	public void networkNamedByMobileSubtypeAndAvailableOnlyWhenConnected() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(NetworkUtil.isNetworkAvailable(context, true, false));
		assertFalse(NetworkUtil.isNetworkAvailable(context, false, true));
		String names = "";
		// Traced through the assertion, subtype 1 is named 2g, 3 is named 3g and 13 is named 4g;
		// each name is followed by a space.
		for (int subType : new int[] {1, 3, 13}) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, subType, true, NetworkInfo.State.CONNECTED));
			names += NetworkUtil.getNetworkTypeName(context) + " ";
		}
		assertEquals("2g 3g 4g ", names);
		// With no active network, even the call with both flags set reports unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isNetworkAvailable(context, true, true));
		// A null context returns false instead of throwing.
		assertFalse(NetworkUtil.isNetworkAvailable(null, true, true));
	}
}
