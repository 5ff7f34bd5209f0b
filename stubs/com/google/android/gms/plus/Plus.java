package com.google.android.gms.plus;

import android.accounts.Account;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus entry point: logs each call. The current person is the
 * client's signed-in account, or none while a test has turned profiles off.
 */
public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final class AccountApi {
		/** The client always signs in with the first account, so there is no stored default to forget. */
		public static void clearDefaultAccount(GoogleApiClient client) {
			Log.i("Plus", "clearDefaultAccount " + client);
		}
	}

	public static final class PeopleApi {
		private static boolean profiles = true;

		/** Whether signed-in accounts have a profile; a test's own call may turn them off. */
		public static void setProfiles(boolean value) {
			Log.i("Plus", "setProfiles " + value);
			profiles = value;
		}

		/** Null while the client is not connected, or when accounts have no profile. */
		public static Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			Log.i("Plus", "getCurrentPerson " + client + " -> " + account);
			if (account == null || !profiles) {
				return null;
			}
			int at = account.name.indexOf('@');
			// The id is the account name and the given name is its part before '@', not profile
			// values as in Play services.
			return new Person(account.name, at < 0 ? account.name : account.name.substring(0, at), "");
		}
	}
}
