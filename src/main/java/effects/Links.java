/*
 * Chooses how a tap on a frame is processed, from the stored config, and composites the effect's
 * result over the photo for the opacity slider.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.talsato.photoeffectnew.EditActivity;
import com.talsato.photoeffectnew.SS;

/**
 * Starts the selected frame's effect, and blends its result with the photo.
 */
public class Links {

	/**
	 * Frames by id go through the interstitial, whose close runs processImage, or straight to
	 * processImage when none is loaded. Frames by name are uploaded.
	 */
	public static void start(EditActivity activity) {
		if (!SS.useFrameIds())
			activity.startUpload();
		else if (InterstitialHelper.current != null && InterstitialHelper.current.isLoaded())
			InterstitialHelper.current.show();
		else
			activity.processImage();
	}

	/**
	 * The result drawn over the photo at the given percentage of opacity, in the result's size.
	 */
	public static Bitmap blend(Bitmap photo, Bitmap result, int percent) {
		Bitmap blended = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blended);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The photo is stretched to the result's full size with bitmap filtering, so the two line
		// up even when their sizes differ.
		canvas.drawBitmap(photo, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
		// Percent maps to alpha with integer division: 50 gives 127, 100 gives 255, and 0 gives 0,
		// which leaves only the photo.
		paint.setAlpha(percent * 255 / 100);
		canvas.drawBitmap(result, 0, 0, paint);
		return blended;
	}
}
