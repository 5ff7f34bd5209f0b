/*
 * Wraps the Play Store's billing service. startSetup binds and checks support, queryInventoryAsync
 * lists owned purchases, launchPurchaseFlow with handleActivityResult buys one item, consumeAsync
 * uses it up, and dispose unbinds. All of them share the service field, which is set when the
 * binding connects and cleared on disconnect or dispose, so the other calls depend on setup having
 * finished. Only one purchase is tracked at a time.
 */
package com.syverio.client.impl.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.syverio.client.api.utils.XGLog;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play in-app billing (API v3) over the Play Store's billing service. Listeners run on the
 * main thread; the purchase flow ends in handleActivityResult, which checks the purchase signature
 * against the public key given here.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * purchase is null on most failures; it is only given when the returned data parsed, including
	 * the case where the signature fails.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Billing service response codes, and the helper's own (negative) codes
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Also reported when the activity result is RESULT_CANCELED, whatever RESPONSE_CODE said.
	 */
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	/**
	 * Used both when no service is bound and when the device has no billing service, so callers
	 * cannot tell those two apart by code.
	 */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int IABHELPER_REMOTE_EXCEPTION = -1;
	private static final int IABHELPER_BAD_RESPONSE = -2;
	private static final int IABHELPER_VERIFICATION_FAILED = -3;
	private static final int IABHELPER_SEND_INTENT_FAILED = -4;

	/**
	 * Every service call names API version 3; the bundle keys read below, such as RESPONSE_CODE
	 * and BUY_INTENT, are those of that version.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";

	private final Context context;
	private final String base64PublicKey;
	/**
	 * Carries listener calls from the worker threads of query and consume back to the main thread,
	 * whichever thread created this helper.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debug;
	/**
	 * Set by checkBillingSupported; queryInventoryAsync asks for subscriptions only when this is
	 * true.
	 */
	private boolean subscriptions;
	/**
	 * Null until the binding connects, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;

	// The purchase waiting for its activity result
	private int purchaseRequestCode;
	/**
	 * Kept so that the Purchase built in handleActivityResult is tagged inapp or subs to match the
	 * launch.
	 */
	private String purchaseItemType;
	/**
	 * Doubles as the pending flag: non-null means a purchase is waiting for its result under
	 * purchaseRequestCode.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the helper does not hold on to an Activity and binding
		// and unbinding use the same context.
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * Only affects logDebug; XGLog.d applies its own switch as well, so both must be on for these
	 * lines to appear.
	 */
	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	private void logDebug(String msg) {
		if (debug) {
			XGLog.d("IabHelper: " + msg);
		}
	}

	/**
	 * Binds the billing service. Without one on the device the listener is called at once, before
	 * this returns; otherwise it is called on the main thread once the service is connected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The bind intent names its package explicitly, since newer Android releases reject
		// implicit intents for bindService.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("billing service connected: " + name);
				service = IInAppBillingService.Stub.asInterface(binder);
				// Setup succeeds only after the support check, so a connected service that cannot
				// bill in-app items reaches the listener as a failure carrying the service's code.
				listener.onIabSetupFinished(checkBillingSupported());
			}

			public void onServiceDisconnected(ComponentName name) {
				logDebug("billing service disconnected: " + name);
				// Nothing is reported on disconnect; a later launchPurchaseFlow finds service null
				// and reports billing unavailable.
				service = null;
			}
		};
		// queryIntentServices is checked first, so a device without the billing service fails
		// without trying to bind. Either failure clears the connection so that dispose will not
		// try to unbind it.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	private IabResult checkBillingSupported() {
		if (service == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			// In-app support is required; a non-zero answer, such as 3, becomes the result code as
			// it is.
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error checking for billing v3 support.");
			}
			// Subscription support is optional: a refusal only leaves subscriptions false, and
			// setup still succeeds.
			subscriptions = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS)
					== BILLING_RESPONSE_RESULT_OK;
			logDebug("subscriptions supported: " + subscriptions);
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
		} catch (RemoteException e) {
			XGLog.e("IabHelper: billing support check failed", e);
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
	}

	/** Reads the owned items (in-app, and subscriptions where supported) on a background thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// In-app items are read first, and subscriptions go into the same Inventory
					// only if that read succeeded; a failing page returns its code with the pages
					// read before it.
					int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK && subscriptions) {
						response = queryPurchases(inventory, ITEM_TYPE_SUBS);
					}
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// A final copy, because the posted Runnable can only capture final locals.
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					public void run() {
						// The inventory is handed over even when the result is a failure, holding
						// whatever purchases were read before it.
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/** Adds the owned purchases of one item type whose signature checks out; returns the response code. */
	private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
		// null asks for the first page; each answer may carry a token for the next page, and the
		// loop stops when the token is empty or absent.
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: entry i of the signatures signs entry i of the data.
			for (int i = 0; i < data.size(); i++) {
				// Purchases that do not verify are logged and left out, so the inventory holds
				// only verified ones while the result can still be OK.
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
				} else {
					XGLog.i("IabHelper: purchase signature does not verify, skipped: " + data.get(i));
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!StringUtils.isEmpty(continuationToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Starts the billing service's buy screen for the sku; its answer comes back through
	 * handleActivityResult with the same request code.
	 */
	private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		XGLog.i("IabHelper: launching purchase flow for " + sku + " (" + itemType + ")");
		// Without a bound service the listener is called at once with code 3 and a null purchase,
		// and no pending state is stored.
		if (service == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."), null);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// A refused buy request ends here with the service's code, before any pending
				// state is stored.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + ", response " + response), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the screen starts, because handleActivityResult can match the result
			// only against these values.
			purchaseRequestCode = requestCode;
			purchaseItemType = itemType;
			purchaseListener = listener;
			// The empty Intent and zero flags add nothing to the sender's own intent. The result
			// comes back to the Activity's onActivityResult, which has to pass it on to
			// handleActivityResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			// Clears the pending listener stored above, so a stray result cannot end a purchase
			// that never started.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Ends the purchase started with this request code; returns false for any other request code.
	 * A purchase whose signature does not verify fails but still comes with its Purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code, or when nothing is pending, so the caller can
		// hand the result to other handlers.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any listener call, so each launch ends at most once, even if the listener
		// starts a new purchase.
		purchaseListener = null;
		// A missing data Intent or RESPONSE_CODE counts as OK here; the checks below then fail it
		// for a cancelled result or for absent purchase data.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		logDebug("purchase result " + resultCode + ", response " + response + ", data " + purchaseData);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A cancel maps to code 1 whatever the response said; otherwise the service's response
			// is reported, so resultCode RESULT_OK with response 7 gives code 7.
			int code = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
			listener.onIabPurchaseFinished(new IabResult(code, "Purchase failed or cancelled, result " + resultCode
					+ ", response " + response), null);
			return true;
		}
		if (purchaseData == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data or signature."), null);
			return true;
		}
		Purchase purchase;
		try {
			// Built before verification, so that a failed check can still hand the Purchase over,
			// for example to read its sku.
			purchase = new Purchase(purchaseItemType, purchaseData, signature);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		// The same check the inventory query uses, but here a failure is reported instead of
		// skipped.
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/** Consumes the purchase on a background thread; the listener runs on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Consumption is keyed by the purchase token, and the service's code becomes
					// the result as it is.
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase);
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					public void run() {
						// The listener always gets back the purchase it was given, whatever the
						// outcome.
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		logDebug("disposing");
		if (connection != null) {
			// Unbinds only what startSetup bound; connection is null when setup failed or never
			// ran.
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		// With the pending listener dropped, a purchase result that arrives after dispose makes
		// handleActivityResult return false.
		purchaseListener = null;
	}

	/** Checks the Base64 SHA1withRSA signature of the purchase data against the app's public key. */
	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is Base64 X.509 SubjectPublicKeyInfo; a malformed key throws and counts as
			// not verified, the same as a bad signature.
			verifier.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes());
			// Base64.decode throws IllegalArgumentException on bad input, and the catch below
			// turns that into false.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			XGLog.e("IabHelper: signature verification error", e);
			return false;
		}
	}
}
