// Stand-in for the AdMob SDK's AdSize (the SDK is not served), under the field names the app reads.
package com.google.android.gms.ads;

public class AdSize {

	/** The banner size. */
	public static final AdSize g = new AdSize();

	/** The medium rectangle size. */
	public static final AdSize e = new AdSize();

	private AdSize() {
	}
}
