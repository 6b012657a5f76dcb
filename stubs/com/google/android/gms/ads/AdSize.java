// Stand-in for the AdMob SDK's AdSize (the SDK is not served).
package com.google.android.gms.ads;

public class AdSize {

	/** The banner size, 320 x 50 dp. */
	public static final AdSize BANNER = new AdSize(320, 50);

	/** The medium rectangle size, 300 x 250 dp. */
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int width, height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
