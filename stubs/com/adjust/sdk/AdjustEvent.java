/*
 * The token is kept as given, while the Adjust SDK checks it and marks a malformed token invalid.
 */
package com.adjust.sdk;

/** Stand-in for the Adjust SDK's AdjustEvent: holds the event token and revenue. */
public class AdjustEvent {
	private final String token;
	private double revenue;
	private String currency;

	public AdjustEvent(String token) {
		this.token = token;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	@Override
	public String toString() {
		return "token=" + token + " revenue=" + revenue + " currency=" + currency;
	}
}
