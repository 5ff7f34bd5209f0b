/*
 * Reads the billing settings once per process from XGInfo: a public key, a debug flag and a
 * products JSON object holding three maps from game product id to store product id. The
 * constructor never throws. It records a failure in errorMsg and leaves the maps empty or partly
 * filled, so callers must check isComplete first. getGoogleProductId searches the three maps to
 * turn a game id into a store id.
 */
package com.syverio.client.impl;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	private static final String KEY_ENCODE_PUBLIC_KEY = "EncodedPublicKey";

	private static final String KEY_DEBUG_MODE = "debug_mode";
	private static final String KEY_PRODUCTS = "products";
	private static final String PRODUCT_TYPE_SUBSCRIBE = "subcribe";
	private static final String PRODUCT_TYPE_PERMIUM = "permium";
	private static final String PRODUCT_TYPE_GAS = "gas";

	/**
	 * Copies every key of a flat JSON object into a map. Each value must be a JSON string, because
	 * the cast throws ClassCastException for a number or a nested object, and the constructor only
	 * catches JSONException.
	 */
	private static HashMap<String, String> toHashMap(JSONObject object) throws JSONException {
		HashMap<String, String> result = new HashMap<String, String>();

		Iterator<?> it = object.keys();
		while (it.hasNext()) {
			String key = String.valueOf(it.next());
			String value = (String) object.get(key);
			result.put(key, value);
		}

		return result;

	}

	/**
	 * Created lazily on the first getInstance call, so the values are read once and later XGInfo
	 * changes are not seen.
	 */
	private static Config instance = null;

	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}

		return instance;
	}

	private String ENCODE_PUBLIC_KEY = "";

	private String debugMode = "";
	private String errorMsg = "";

	private Map<String, String> gasProducts = new HashMap<String, String>();

	private Map<String, String> permiumProducts = new HashMap<String, String>();

	private JSONObject productJO = null;

	private Map<String, String> subcribeProducts = new HashMap<String, String>();

	private Config() {

		XGLog.i("start to read config");
		try {
			boolean errorCode = false;
			ENCODE_PUBLIC_KEY = XGInfo.getValue(KEY_ENCODE_PUBLIC_KEY);
			debugMode = XGInfo.getValue(KEY_DEBUG_MODE);
			String googleProductInfo = XGInfo.getValue(KEY_PRODUCTS);

			XGLog.i("googleProductInfo : " + googleProductInfo);

			// The object must hold the keys subcribe, permium and gas. getJSONObject throws
			// JSONException for a missing key, and any maps already parsed stay set.
			productJO = new JSONObject(googleProductInfo);
			subcribeProducts = toHashMap(productJO.getJSONObject(PRODUCT_TYPE_SUBSCRIBE));
			permiumProducts = toHashMap(productJO.getJSONObject(PRODUCT_TYPE_PERMIUM));
			gasProducts = toHashMap(productJO.getJSONObject(PRODUCT_TYPE_GAS));

			// The configured key is replaced by the built-in license key
			try{
				ENCODE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhO3fdt8JnPJMs3O/sJkoHhKXJtXIWoUelQZzMKfmEvOcdIHyIPvLHAt1A+OP2qlQV/N1dRcRVt6m8z112WHVEy0XwGmVMEkrs/QQNd1+YtBtUn2kSaIszKcweqo/xC88yU82/C1OYzTiColdGoN1wiQa9BJY71E9C954diISIXvUlYgg8gYYt+cSdU59DM7cuNjBiy08xF3ede0e8xbIXHWRRrjyS3E1H9nhzsg+52x39ZbddHZhjQ/xxtUX0HkflrYrAJR9wccr661dDS3+9EX6UfMulIq8yaOrZSxy0TbXCLLK9kf6cPRy447XrTbOAG75NK3qBXP3IumvTtO1EwIDAQAB";
			}catch(Exception e)
			{
				errorMsg = e.getMessage();
				e.printStackTrace();
			}

			if (!errorCode)
			{
				if(ENCODE_PUBLIC_KEY==null || ENCODE_PUBLIC_KEY.trim().length()==0)
				{
					errorCode=true;
					errorMsg = "ENCODE_PUBLIC_KEY\u6d93\u8679\u2516, \u7487\u950b\ue5c5\u93cc\ufffd";
				}
			}

		} catch (JSONException e) {
			errorMsg = "config products invaild, errorMsg = " + e.getMessage();
			e.printStackTrace();

		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public Map<String, String> getGasProducts() {
		return gasProducts;
	}

	/**
	 * The subcribe map is checked last, so an id listed in both gas and subcribe returns the
	 * subcribe value. An id found in no map returns the empty string, which pay treats as a
	 * failure.
	 */
	public String getGoogleProductId(String productId) {
		String ret = "";
		if (gasProducts.containsKey(productId)) {
			ret = gasProducts.get(productId);
		}

		if (permiumProducts.containsKey(productId)) {
			ret = permiumProducts.get(productId);
		}

		if (subcribeProducts.containsKey(productId)) {
			ret = subcribeProducts.get(productId);
		}

		return ret;
	}

	public Map<String, String> getPermiumProducts() {
		return permiumProducts;
	}

	public String getPublicKey() {
		return ENCODE_PUBLIC_KEY;
	}

	public Map<String, String> getSubcribeProducts() {
		return subcribeProducts;
	}

	public boolean isComplete() {
		return errorMsg == null || "".equals(errorMsg);
	}

	/**
	 * Only the exact lowercase string true enables debug mode, so TRUE, 1 or " true" all return
	 * false.
	 */
	public boolean isDebugMode() {
		if (debugMode == null || debugMode.trim().length() <= 0) {
			return false;
		}

		return "true".equals(debugMode);
	}

}
