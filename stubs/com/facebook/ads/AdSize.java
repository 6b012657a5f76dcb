// Stand-in for the Facebook Audience Network SDK's AdSize (the SDK is not served).
package com.facebook.ads;

public class AdSize {

	/** As wide as its parent, 50 dp high. */
	public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

	/**
	 * Only this package can read the height, and nothing reads a width; the SDK's AdSize exposes
	 * getWidth and getHeight.
	 */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
