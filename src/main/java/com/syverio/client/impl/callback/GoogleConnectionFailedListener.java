/*
 * Logs a failed Google API client connection and hands its ConnectionResult to GoogleManager; a
 * JSONException raised there is only printed and goes no further.
 */
package com.syverio.client.impl.callback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.GoogleManager;

import org.json.JSONException;

public class GoogleConnectionFailedListener implements
		GoogleApiClient.OnConnectionFailedListener {

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		XGLog.i( "on connection fail, result is : " + result);
		try {
			GoogleManager.getInstance().setResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
