/*
 * Adapts the XGChannel lifecycle to Google sign-in and in-app billing, keeping all shared state in
 * the GoogleManager singleton. onCreate builds and connects the API client, loads Config, starts
 * billing setup and reports the init result through mUserCallBack. onStart and onStop connect and
 * disconnect the client. onActivityResult retries billing setup until one succeeds, then routes
 * the result to sign-in handling, the billing helper or the superclass. login, logout and pay
 * delegate to GoogleManager.
 */
package com.syverio.client.impl;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.callback.GoogleConnectionCallBack;
import com.syverio.client.impl.callback.GoogleConnectionFailedListener;
import com.syverio.client.impl.callback.GoogleQueryInventoryFinishedListener;
import com.syverio.client.impl.consume.ConsumeValidator;
import com.syverio.client.impl.util.IabHelper;
import com.syverio.client.impl.util.IabResult;
import com.syverio.client.impl.util.StringUtils;
import com.syverio.client.inner.XGChannel;

import org.json.JSONException;

public class XGChannelImpl extends XGChannel {


	/**
	 * These match the request codes GoogleManager.login passes to the Play services error dialog
	 * (2) and to startResolutionForResult (1).
	 */
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final int REQUEST_CODE_SIGN_IN = 1;

	/**
	 * Static, so both setup listeners share it. Once either listener sees a successful setup,
	 * onActivityResult stops rebuilding the helper.
	 */
	private static boolean bIabHelperSuccess = false;


	@Override
	public String getChannelId() {
		return "google";
	}

	@Override
	public void login(Activity activity, String extension) {
		try {
			// Marking the login as started lets doLoginCallBack accept a known user id even when
			// isSign is false. A JSONException is only printed, so the caller then gets no
			// callback from this method.
			GoogleManager.getInstance().setStartLogin(true);
			GoogleManager.getInstance().login(activity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout(Activity activity, String extension) {
		GoogleManager.getInstance().logout();
	}

	@Override
	public void onActivityResult(final Activity context, int requestCode, int responseCode, Intent intent) {

		// Retry the billing setup until it has succeeded once
		if(!bIabHelperSuccess)
		{
			Config sdkConfig = Config.getInstance();
			// The inventory query below reads the config, which onCreate leaves unset when Play
			// services are unavailable.
			GoogleManager.getInstance().setSdkConfig(sdkConfig);

			// Each retry disposes and replaces the helper in GoogleManager, so pay uses the newest
			// helper even before its setup finishes.
			if (GoogleManager.getInstance().getHelper() != null) {
				GoogleManager.getInstance().getHelper().dispose();
			}
			final IabHelper iabHelper = new IabHelper(context, sdkConfig.getPublicKey());

			// Enable debug logging (for a production application, you should set this to false).
			iabHelper.enableDebugLogging(false);

			GoogleManager.getInstance().setHelper(iabHelper);
			XGLog.i("IabHelper Starting setup.");

			IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {

					XGLog.i("IabHelper Setup finished. is success \u951b\ufffd " + result.isSuccess() + ", message : " + result.getMessage() + ", response : " + result.getResponse());


					if (result.isSuccess()) {
						bIabHelperSuccess = true;
						XGLog.i("Setup successful. Querying inventory.");
						// Unlike the onCreate listener, a failed setup here records no message,
						// and the next activity result simply tries again.
						iabHelper.queryInventoryAsync(new GoogleQueryInventoryFinishedListener());
					}

				}
			};

			iabHelper.startSetup(setupFinishedListener);
		}

		XGLog.i("on activity result");
		XGLog.i("requestCode : " + requestCode + " resultCode : " + responseCode + " data : " + intent);

		// Sign-in and Play services results. Cancel clears sign-in state through updateState. OK
		// creates the client if Play services were unavailable at onCreate, and reconnects it
		// unless it is already connected or connecting.
		if (requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES || requestCode == REQUEST_CODE_SIGN_IN) {

			// This must run before the connect check below, which dereferences the client on
			// RESULT_OK.
			if (responseCode == Activity.RESULT_OK && GoogleManager.getInstance().getClient() == null) {
				GoogleManager.getInstance().setClient(buildClient(context));
			}

			if (responseCode == Activity.RESULT_CANCELED) {
				try {
					GoogleManager.getInstance().updateState(false, "", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (responseCode == Activity.RESULT_OK
					&& !GoogleManager.getInstance().getClient().isConnected()
					&& !GoogleManager.getInstance().getClient().isConnecting()) {
				GoogleManager.getInstance().getClient().connect();
			}

        } else if (GoogleManager.getInstance().getHelper().handleActivityResult(requestCode, responseCode, intent)) {
			XGLog.i("onActivityResult handled by IABUtil.");
			XGLog.i("requestCode : " + requestCode + " resultCode : " + responseCode + " data : " + intent);

		} else {
			XGLog.i("onActivityResult handled by super Activity");
			XGLog.i("requestCode : " + requestCode + " resultCode : " + responseCode + " data : " + intent);
			super.onActivityResult(context, requestCode, responseCode, intent);
			
			
		}
		
		
	}

	/**
	 * Both onCreate and onActivityResult build clients here, so a client created after a Play
	 * services fix has the same API, scope and listeners.
	 */
	private static GoogleApiClient buildClient(Activity activity) {
		return new GoogleApiClient.Builder(activity).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(new GoogleConnectionCallBack())
				.addOnConnectionFailedListener(new GoogleConnectionFailedListener()).build();
	}

	@Override
	public void onCreate(final Activity activity) {
		GoogleManager.getInstance().setUserCallBack(mUserCallBack);

		XGLog.i("on init google manager");

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

			XGLog.i("create googleapiclient start");
			GoogleApiClient client = buildClient(activity);

			XGLog.i("on create client connect");
			client.connect();
			XGLog.i("create googleapiclient end");

			GoogleManager.getInstance().setClient(client);
			GoogleManager.getInstance().setMainActivity(activity);

			Config sdkConfig = Config.getInstance();

			// With an incomplete config, the client is already connecting and the activity is
			// stored, but no helper is created and the ConsumeValidator thread at the end is not
			// started.
			if (!sdkConfig.isComplete()) {
				mUserCallBack.onInitFail(1000, "google sdk init failed", sdkConfig.getErrorMsg());
				return;
			}

			GoogleManager.getInstance().setSdkConfig(sdkConfig);

			final StringBuilder errorBuilder = new StringBuilder();

			final IabHelper iabHelper = new IabHelper(activity, sdkConfig.getPublicKey());

			// Enable debug logging (for a production application, you should set this to false).
			iabHelper.enableDebugLogging(false);

			GoogleManager.getInstance().setHelper(iabHelper);
			XGLog.i("IabHelper Starting setup.");

			IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					
					XGLog.i("IabHelper Setup finished. is success \u951b\ufffd " + result.isSuccess() + ", message : " + result.getMessage() + ", response : " + result.getResponse());

					// On failure no inventory query runs and bIabHelperSuccess stays false, so the
					// next onActivityResult rebuilds the helper.
					if (!result.isSuccess()) {
						errorBuilder.append("Problem setting up in-app billing: " + result);
						return;
					} else {
						bIabHelperSuccess= true;
					}

					XGLog.i("Setup successful. Querying inventory.");
					iabHelper.queryInventoryAsync(new GoogleQueryInventoryFinishedListener());

				}
			};

			iabHelper.startSetup(setupFinishedListener);

			XGLog.i("error message : " + errorBuilder.toString());

			// This check sees only a failure that the listener appended before startSetup
			// returned. A result that arrives later leaves init reported as a success.
			if (!StringUtils.isEmpty(errorBuilder.toString())) {
				mUserCallBack.onInitFail(1000, "google sdk init failed", errorBuilder.toString());
				return;
			}

			mUserCallBack.onInitSuccess(200,"Succes.",null);
			
		}else {
			// Code 1001 separates unavailable Play services from config and billing failures
			// (1000). No client is created on this path; onActivityResult creates it once the
			// user has fixed Play services.
			mUserCallBack.onInitFail(1001, "google sdk init failed", "GooglePlayServicesAvailable low");
		}

		// Reached only after init success or on the Play services unavailable path, because both
		// early returns above skip starting this thread.
		new Thread(new ConsumeValidator()).start();
	}

	@Override
	public void onDestroy(Activity activity) {
		XGLog.i("on activity destroy start");
		// Clearing the reference after dispose keeps onActivityResult from disposing the same
		// helper again.
		if (GoogleManager.getInstance().getHelper() != null) {
			GoogleManager.getInstance().getHelper().dispose();
			GoogleManager.getInstance().setHelper(null);
		}
	}

	@Override
	public void onStart(Activity activity) {
		XGLog.i("on activity start");
		// No client exists when Google Play services are unavailable
		if (GoogleManager.getInstance().getClient() != null) {
			GoogleManager.getInstance().getClient().connect();
		}
	}

	@Override
	public void onStop(Activity activity) {
		XGLog.i("on activity stop start");
		// Pairs with onStart, so the client stays connected only while the activity is started.
		if (GoogleManager.getInstance().getClient() != null) {
			GoogleManager.getInstance().getClient().disconnect();
		}
	}

	@Override
	public void pay(Activity activity, PayInfo info, PayCallBack payCallback) {
		// The query state is cleared before GoogleManager checks the product id, so it is cleared
		// even when the payment then fails.
		GoogleManager.getInstance().setQueryState(false);
		GoogleManager.getInstance().pay(activity, info, payCallback);
	}
}
