/*
 * Turns the ad SDK's load callback into a handler message: each banner load sends an empty message
 * whose what is Activity.RESULT_OK to the handler given at construction.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * Sends RESULT_OK to its handler once the banner has loaded, so that the banner bar shows.
 */
public class BannerListener extends AdListener {

	private final Handler handler;

	public BannerListener(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onAdLoaded() {
		handler.sendEmptyMessage(Activity.RESULT_OK);
	}
}
