// Stand-in for the AdMob SDK's rewarded video (the SDK is not served): it loads at once through the
// main looper and, when shown, plays nothing, rewards and closes.
package com.google.android.gms.ads.e;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private c_2 listener;
	private boolean loaded = false;

	public void setRewardedVideoAdListener(c_2 listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				loaded = true;
				listener.a();
			}
		});
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		listener.b();
		listener.c();
		listener.a(new a_2("reward", 1));
		listener.d();
	}
}
