/*
 * Starts the scale_anim animation resource on this view whenever it is attached to a window, so
 * attaching the view again starts the animation again from its beginning.
 */
package animated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.talsato.photoeffectnew.R;

/**
 * The start screen's animated badge: it pulses while it is shown.
 */
public class AnimatedView extends View {

	public AnimatedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_anim));
	}
}
