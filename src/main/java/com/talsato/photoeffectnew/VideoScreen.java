/*
 * Loads a rewarded video as soon as the screen is created, shows it the moment it has loaded, and
 * finishes once it is closed or fails to load. The rewarded flag carries the reward from
 * onRewarded to the close.
 */
package com.talsato.photoeffectnew;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Shows a rewarded video for a locked frame, and finishes with RESULT_OK once it has rewarded.
 */
public class VideoScreen extends Activity {

	boolean rewarded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final RewardedVideoAd video = new RewardedVideoAd();
		video.setRewardedVideoAdListener(new RewardedVideoAdListener() {

			@Override
			public void onRewarded(RewardItem rewardItem) {
				rewarded = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// The flag is read at close, so a reward granted before closing yields RESULT_OK
				// and a video closed early yields RESULT_CANCELED.
				setResult(rewarded ? RESULT_OK : RESULT_CANCELED);
				finish();
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				// No result is set here, so the caller gets RESULT_CANCELED, the activity's
				// default.
				finish();
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				video.show();
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}
		});
		video.loadAd(new AdRequest.Builder().build());
	}
}
