/*
 * Computes a keyed SHA-1 (HMAC) as 40 lowercase hex characters, two per byte of the 20-byte
 * digest.
 */
package com.syverio.client.core.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA1Util {

	/**
	 * HMAC-SHA1 of the UTF-8 data under the UTF-8 key, as lower-case hex.
	 */
	public static String HmacSHA1EncryptByte(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			// & 0xff turns a negative byte such as -1 into 255, so it prints as ff and not
			// ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
