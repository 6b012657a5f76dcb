// Stand-in for the AdMob SDK's reward item (the SDK is not served), under the names the app calls.
package com.google.android.gms.ads.e;

public class a_2 {

	private final String type;
	private final int amount;

	public a_2(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	/** The reward's currency. */
	public String a() {
		return type;
	}

	/** The reward's amount. */
	public int b() {
		return amount;
	}
}
