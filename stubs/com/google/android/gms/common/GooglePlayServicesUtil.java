package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: logs each call. Play services count as
 * available when the package com.google.android.gms is installed.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		int code = ConnectionResult.SUCCESS;
		try {
			// Only installation is checked, not version, enabled state or signature as Play
			// services does.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			code = ConnectionResult.SERVICE_MISSING;
		}
		Log.i("GooglePlayServicesUtil", "isGooglePlayServicesAvailable " + context + " -> " + code);
		return code;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		Log.i("GooglePlayServicesUtil", "isUserRecoverableError " + errorCode);
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Log.i("GooglePlayServicesUtil", "getErrorDialog " + errorCode + " " + activity + " " + requestCode);
		// A plain OK dialog here, with no install action.
		return new AlertDialog.Builder(activity).setTitle("Google Play services")
				.setMessage("Google Play services are unavailable (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
