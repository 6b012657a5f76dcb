// Stand-in for the Facebook Audience Network SDK's banner AdView (the SDK is not served): it shows
// nothing, as wide as its parent and as high as its ad size.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

	private final AdSize adSize;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.adSize = adSize;
	}

	/**
	 * Empty, so no banner is requested or shown, unlike the SDK's loadAd.
	 */
	public void loadAd() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(adSize.height * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
