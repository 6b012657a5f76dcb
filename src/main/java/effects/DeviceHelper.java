/*
 * Answers from the display metrics taken at construction; both checks use the shorter or longer
 * side, so portrait and landscape give the same answers.
 */
package effects;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What this device's screen can show, for the effect requests.
 */
public class DeviceHelper {

	private final DisplayMetrics metrics;

	public DeviceHelper(Activity activity) {
		metrics = activity.getResources().getDisplayMetrics();
	}

	/**
	 * True on screens at least 1080 pixels across, which get the larger upload.
	 */
	public boolean isHighResolution() {
		// A 1080 by 1920 screen passes; 720 by 1280 does not.
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= 1080;
	}

	/**
	 * The request fields that ask the server to fit its result into the screen's longer side.
	 */
	public List<NameValuePair> getOptions() {
		List<NameValuePair> options = new ArrayList<>();
		// On 1080 by 1920 the field is max_side=1920.
		options.add(new BasicNameValuePair("max_side", String.valueOf(Math.max(metrics.widthPixels, metrics.heightPixels))));
		return options;
	}
}
