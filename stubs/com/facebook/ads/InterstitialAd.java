// Stand-in for the Facebook Audience Network SDK's InterstitialAd (the SDK is not served): it loads
// at once through the main looper and, when shown, displays nothing and is dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always succeeds on the next main-looper turn and never calls onError, unlike the SDK, which
	 * loads over the network.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded)
			return false;
		loaded = false;
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
			listener.onInterstitialDismissed(this);
		}
		return true;
	}
}
