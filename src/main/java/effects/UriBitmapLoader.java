/*
 * load works in passes: a bounds-only decode to read the size, sampleSize to pick a power-of-two
 * sample, a real decode, an exact downscale when it is still too big, then a turn by the EXIF
 * angle from rotation. Each pass opens the uri's stream again, since a decode consumes it.
 * sampleSize and rotate are shared with ImageDecoder.
 */
package effects;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture from its uri, scaled down so that its longer side is at most maxSize and turned
 * by the EXIF orientation stored in it, as the editor shows it.
 */
public class UriBitmapLoader {

	public static Bitmap load(Uri uri, ContentResolver resolver, int maxSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, resolver, options);
			options.inSampleSize = sampleSize(options, maxSize);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(uri, resolver, options);
			// Example: a 4000 by 3000 picture with maxSize 1920 samples at 2, decodes at 2000 by
			// 1500, and scale 0.96 brings it to 1920 by 1440; smaller pictures keep their size.
			float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1)
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			return rotate(bitmap, rotation(uri, resolver));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest power of two that keeps the decoded longer side at maxSize or more.
	 */
	public static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
		int sampleSize = 1;
		// Stops before the halved side would fall under maxSize: a 5000-pixel side with 1920 gives
		// 2, since 5000 / 4 = 1250. Zero bounds give 1.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSize)
			sampleSize *= 2;
		return sampleSize;
	}

	/**
	 * The bitmap turned clockwise by the given degrees.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * EXIF orientation 3, 6 and 8 turn by 180, 90 and 270 degrees, every other by none, as
	 * StartScreen reads them for the editor.
	 */
	private static int rotation(Uri uri, ContentResolver resolver) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// A missing tag reads as 1 and so turns by 0.
			switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			default:
				return 0;
			}
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(Uri uri, ContentResolver resolver, BitmapFactory.Options options) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
