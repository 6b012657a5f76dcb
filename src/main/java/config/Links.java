/*
 * Keeps eight strings in a shared static array; init overwrites every slot with an empty string,
 * so after it none is null.
 */
package config;

import android.content.Context;

import java.util.Arrays;

/**
 * The app's eight remote addresses, each kept encrypted and read through StartScreen.decrypt.
 * Their encrypted values are not part of this source: init leaves each empty, so a request to one
 * fails as when offline and the app keeps its defaults.
 */
public class Links {

	public static String[] urls = new String[8];

	public static void init(Context context) {
		Arrays.fill(urls, "");
	}
}
