package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient: logs each call. connect() signs in with the
 * device's first "com.google" account, or fails with SIGN_IN_REQUIRED and the account chooser as
 * resolution; the outcome is posted to the main looper.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			Log.i("GoogleApiClient", "Builder " + context);
			this.context = context;
		}

		public Builder addApi(String api) {
			Log.i("GoogleApiClient", "addApi " + api);
			// The API is ignored here, so connect() acts the same whatever was added.
			return this;
		}

		public Builder addScope(String scope) {
			Log.i("GoogleApiClient", "addScope " + scope);
			// Scopes are ignored as well.
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			Log.i("GoogleApiClient", "addConnectionCallbacks " + listener);
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			Log.i("GoogleApiClient", "addOnConnectionFailedListener " + listener);
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			Log.i("GoogleApiClient", "build");
			// Builds even with no API added, where Play services' builder throws.
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable attempt = new Runnable() {
		public void run() {
			finishConnect();
		}
	};
	private Account account;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		Log.i("GoogleApiClient", "connect connected=" + isConnected() + " connecting=" + connecting);
		if (isConnected() || connecting) {
			return;
		}
		connecting = true;
		handler.post(attempt);
	}

	private void finishConnect() {
		connecting = false;
		Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
		if (accounts.length > 0) {
			account = accounts[0];
			Log.i("GoogleApiClient", "connected as " + account.name);
			for (ConnectionCallbacks callback : builder.callbacks) {
				callback.onConnected(null);
			}
			return;
		}
		PendingIntent chooser = PendingIntent.getActivity(builder.context, 0, AccountManager.newChooseAccountIntent(null,
				null, new String[] {"com.google"}, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
		ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
		Log.i("GoogleApiClient", "connection failed " + result);
		for (OnConnectionFailedListener listener : builder.failedListeners) {
			listener.onConnectionFailed(result);
		}
	}

	public void disconnect() {
		Log.i("GoogleApiClient", "disconnect");
		handler.removeCallbacks(attempt);
		connecting = false;
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The signed-in account, or null; read by the Plus stand-in. */
	public Account getAccount() {
		return account;
	}
}
