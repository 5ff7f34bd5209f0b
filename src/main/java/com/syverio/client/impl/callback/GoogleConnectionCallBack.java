/*
 * Reacts to Google API client connection events by pushing sign-in state into the GoogleManager
 * singleton. On connect it reads the current Plus profile and reports signed in with the profile
 * id and a "given family" display name, or signed out when there is no profile. On suspension it
 * reports signed out and asks the same client to connect again.
 */
package com.syverio.client.impl.callback;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.impl.GoogleManager;

import org.json.JSONException;

public class GoogleConnectionCallBack implements GoogleApiClient.ConnectionCallbacks {

	@Override
	public void onConnected(Bundle connectionHint) {
		XGLog.i( "on connected");
		Person p = Plus.PeopleApi.getCurrentPerson(GoogleManager.getInstance().getClient());
		// Without a profile there is no user id, so the state stays not signed in.
		if (p == null) {
			try {
				GoogleManager.getInstance().updateState(false, "", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		String currentPersonId = p.getId();
		XGLog.i( "currentPersonId is " + currentPersonId);
		XGLog.i( "currentPersonName is " + p.getName());
		Person.Name name = p.getName();
		String familyName = name.getFamilyName();
		String givenName = name.getGivenName();
		try {
			// The display name is the given name, a space, then the family name; Java
			// concatenation writes "null" for a missing part, so given "Ann" alone gives "Ann
			// null".
			GoogleManager.getInstance().updateState(true, currentPersonId,
					givenName + " " + familyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		try {
			GoogleManager.getInstance().updateState(false, "", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The state is cleared first, so it stays signed out until a later onConnected sets it
		// again.
		GoogleManager.getInstance().getClient().connect();
	}

}
