package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

/**
 * Stand-in for Google Play services' ConnectionResult: an error code and the PendingIntent that
 * resolves it, logging each call.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		Log.i("ConnectionResult", "new " + errorCode + " " + resolution);
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	/** Starts the resolution; without one there is nothing to send. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		Log.i("ConnectionResult", "startResolutionForResult " + activity + " " + requestCode);
		if (resolution == null) {
			// Throws when there is no resolution, whereas Play services' ConnectionResult just
			// returns.
			throw new IntentSender.SendIntentException("no resolution for " + this);
		}
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
