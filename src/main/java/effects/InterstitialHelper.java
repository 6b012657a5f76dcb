/*
 * Creates an interstitial from the com.facebook.ads SDK for each instance, starts loading it at
 * once, and registers itself as current so effects.Links can show it. Only the dismiss callback
 * acts: it forwards to the AdListener set through setAdListener, which may be set after
 * construction.
 */
package effects;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.talsato.photoeffectnew.R;

/**
 * The editor's interstitial, loaded when the editor opens. Its close is reported to the listener.
 */
public class InterstitialHelper {

	/**
	 * The latest editor's interstitial, which Links.start shows.
	 */
	static InterstitialHelper current;

	private final InterstitialAd ad;

	private AdListener listener;

	public InterstitialHelper(Activity activity) {
		ad = new InterstitialAd(activity, activity.getString(R.string.interstitial_id_fb));
		ad.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// With no listener set, a dismissal is ignored.
				if (listener != null)
					listener.onAdClosed();
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		ad.loadAd();
		// The last constructed helper replaces any earlier one, even one that is still loading.
		current = this;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	boolean isLoaded() {
		return ad.isAdLoaded();
	}

	void show() {
		ad.show();
	}
}
