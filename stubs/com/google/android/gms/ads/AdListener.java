// Stand-in for the AdMob SDK's AdListener (the SDK is not served): only the callbacks the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
