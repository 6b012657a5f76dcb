// Stand-in for the AdMob SDK's AdSize (the SDK is not served), under the field names the app reads.
package com.google.android.gms.ads;

public class AdSize {

	/** The banner size, 320 x 50 dp. */
	public static final AdSize g = new AdSize(320, 50);

	/** The medium rectangle size, 300 x 250 dp. */
	public static final AdSize e = new AdSize(300, 250);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
