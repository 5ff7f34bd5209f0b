package com.facebook.applinks;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's AppLinkData: there is never a deferred app link, so the handler gets null. */
public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		Log.i("AppLinkData", "fetchDeferredAppLinkData " + context + " " + handler);
		// Called synchronously here, unlike the SDK's background fetch.
		handler.onDeferredAppLinkDataFetched(null);
	}
}
