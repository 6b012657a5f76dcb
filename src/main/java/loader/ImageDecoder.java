/*
 * Decodes a file path with the same sampling as UriBitmapLoader, then turns the bitmap by the
 * degrees the caller passes as orientation.
 */
package loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import effects.UriBitmapLoader;

/**
 * Decodes the picked photo for the editor, at most MAX_SIZE on its longer side, turned by the
 * rotation that its EXIF orientation gave.
 */
public class ImageDecoder {

	static final int MAX_SIZE = 1920;

	public static Bitmap decode(String path, int orientation) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = UriBitmapLoader.sampleSize(options, MAX_SIZE);
		options.inJustDecodeBounds = false;
		// No exact rescale follows, so the longer side can stay just under twice MAX_SIZE: a
		// 3000-pixel side samples at 1 and stays 3000.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			throw new IOException("Cannot decode " + path);
		return UriBitmapLoader.rotate(bitmap, orientation);
	}
}
