package com.talsato.photoeffectnew;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.e.RewardedVideoAd;
import com.google.android.gms.ads.e.a_2;
import com.google.android.gms.ads.e.c_2;

/**
 * Shows a rewarded video for a locked frame, and finishes with RESULT_OK once it has rewarded.
 */
public class VideoScreen extends Activity {

	boolean rewarded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final RewardedVideoAd video = new RewardedVideoAd();
		video.setRewardedVideoAdListener(new c_2() {

			@Override
			public void a(a_2 rewardItem) {
				rewarded = true;
			}

			@Override
			public void e() {
			}

			@Override
			public void d() {
				setResult(rewarded ? RESULT_OK : RESULT_CANCELED);
				finish();
			}

			@Override
			public void a(int errorCode) {
				finish();
			}

			@Override
			public void a() {
				video.show();
			}

			@Override
			public void b() {
			}

			@Override
			public void c() {
			}
		});
		video.loadAd(new AdRequest.Builder().build());
	}
}
