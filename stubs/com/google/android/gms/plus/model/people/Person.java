package com.google.android.gms.plus.model.people;

import android.util.Log;

/** Stand-in for Google Play services' Person: an id and a name. */
public class Person {
	public static class Name {
		private final String givenName;
		private final String familyName;

		Name(String givenName, String familyName) {
			this.givenName = givenName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}

		@Override
		public String toString() {
			return givenName + " " + familyName;
		}
	}

	private final String id;
	private final Name name;

	/**
	 * In Google Play services Person is an interface, not a constructible class.
	 */
	public Person(String id, String givenName, String familyName) {
		Log.i("Person", "new " + id + " " + givenName + " " + familyName);
		this.id = id;
		this.name = new Name(givenName, familyName);
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}
}
