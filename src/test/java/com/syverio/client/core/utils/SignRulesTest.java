/*
 * Checks the signing rules: blank values are dropped, the signature is computed over the sorted,
 * unencoded pairs, and the request body keeps the caller's order, form-encoded, with sign appended
 * last.
 */
package com.syverio.client.core.utils;

import static org.junit.Assert.*;

import com.syverio.client.api.utils.XGInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

	@Test
	public void paramsSignedSortedRawAndSentEncodedInCallerOrder() throws Exception {
		List<NameValuePair> params = new ArrayList<>();
		SignUtils.addParam(params, "b", "x y");
		SignUtils.addParam(params, "empty", "");
		SignUtils.addParam(params, "none", null);
		SignUtils.addParam(params, "a", "1");
		// Only b and a remain, because addParam skips empty and null values.
		assertEquals(2, params.size());
		// HMAC-SHA1 with the app key over pairs sorted by name and joined raw, so the space in "x
		// y" stays a space.
		String sign = SHA1Util.HmacSHA1EncryptByte("a=1&b=x y", XGInfo.getXGAppKey());
		assertEquals(sign, SignUtils.getSign(new ArrayList<>(params)));
		// The body keeps insertion order b then a, encodes the space as "+", and appends the sign.
		assertEquals("b=x+y&a=1&sign=" + sign, SignUtils.generateSignRequestContent(params));
	}
}
