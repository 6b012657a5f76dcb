package effects;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture from its uri, scaled down so that its longer side is at most maxSize.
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
			float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1)
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			return bitmap;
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
		while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSize)
			sampleSize *= 2;
		return sampleSize;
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
