/*
 * Unlike the Play Store, getBuyIntent never checks whether the sku is already owned, so it never
 * answers 7 (item already owned).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (billing API v3): logs each call. It supports
 * "inapp" and "subs" and answers every purchase as not paid (user cancelled) unless a test calls
 * setPaying(true). A paid purchase is signed with a key pair made at run time, not Google's key, and
 * is owned until consumed. Its buy intent carries the activity result extras (RESPONSE_CODE,
 * INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE), so a test hands that intent back as the result data.
 */
public class BillingServiceStandIn extends Service {
	private static final String TAG = "BillingServiceStandIn";
	/** Purchase token to {type, sku, purchase JSON, signature}, for every purchase not yet consumed. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static boolean paying;
	private static KeyPair keys;

	public static void setPaying(boolean value) {
		Log.i(TAG, "setPaying " + value);
		paying = value;
	}

	private static synchronized String sign(String data) throws GeneralSecurityException {
		if (keys == null) {
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind " + intent);
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				int response = apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
				Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type + " -> " + response);
				return response;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Log.i(TAG, "getBuyIntent " + apiVersion + " " + packageName + " " + sku + " " + type + " "
						+ developerPayload + " paying=" + paying);
				Bundle result = new Bundle();
				if (!paying) {
					result.putInt("RESPONSE_CODE", 1);
					return result;
				}
				String token = UUID.randomUUID().toString();
				try {
					String json = new JSONObject().put("orderId", "standin." + token).put("packageName", packageName)
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0).put("developerPayload", developerPayload)
							.put("purchaseToken", token).toString();
					String signature = sign(json);
					synchronized (owned) {
						owned.put(token, new String[] {type, sku, json, signature});
					}
					Intent done = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
							.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
							.putExtra("INAPP_DATA_SIGNATURE", signature);
					result.putInt("RESPONSE_CODE", 0);
					result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, done,
							PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				} catch (JSONException | GeneralSecurityException e) {
					Log.i(TAG, "getBuyIntent failed", e);
					result.putInt("RESPONSE_CODE", 6);
				}
				return result;
			}

			// The continuationToken is only logged, and every owned purchase of the type comes
			// back at once with no INAPP_CONTINUATION_TOKEN, whereas the Play Store pages long
			// lists.
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (owned) {
					for (String[] purchase : owned.values()) {
						if (purchase[0].equals(type)) {
							skus.add(purchase[1]);
							data.add(purchase[2]);
							signatures.add(purchase[3]);
						}
					}
				}
				Log.i(TAG, "getPurchases " + apiVersion + " " + packageName + " " + type + " " + continuationToken
						+ " -> " + skus);
				Bundle result = new Bundle();
				result.putInt("RESPONSE_CODE", 0);
				result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return result;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				int response;
				synchronized (owned) {
					response = owned.remove(purchaseToken) != null ? 0 : 8;
				}
				Log.i(TAG, "consumePurchase " + apiVersion + " " + packageName + " " + purchaseToken + " -> " + response);
				return response;
			}
		};
	}
}
