/*
 * A lazily created singleton holds the shared screen state (sizes, frame lists, lock flags, ad
 * counter, last server answers), while statics hold the server base, the preferences and the
 * current interstitial. Call order matters: packageName must be set before setupPreferences, which
 * names the preferences file after it, and setupPreferences must run before any static preference
 * getter or setter or config reader. The config readers parse the stored config on every call, and
 * the answer readers parse processAnswer and pollAnswer, both through json, so bad or absent text
 * reads as false or empty.
 */
package com.talsato.photoeffectnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, shared by its screens: the screen size, the frame lists and their locks,
 * the stored preferences, the ad counter and the effect server's answers.
 */
public class SS {

	private static SS instance;

	private static SharedPreferences preferences;

	private static InterstitialAd interstitial;

	/**
	 * The effect server's address, read by init from the setting effect.server.
	 */
	public static String SERVER_BASE = "";

	public static String keyLink = "";

	public int screenWidth, screenHeight;

	public String packageName;

	public String namesUrl = "", baseUrl = "";

	/**
	 * One lock flag per frame: "0" is unlocked, anything else locked.
	 */
	public String[] itemFlags = new String[0];

	/**
	 * The frames by id, and by name when the config says so.
	 */
	public List<Integer> frameResIds = new ArrayList<>();
	public List<String> frameNames = new ArrayList<>();

	public int adCounter = 0;
	public int adThreshold = 3;

	/**
	 * The effect server's last answers: to a processing request, and to a result poll.
	 */
	public String processAnswer, pollAnswer;

	/**
	 * Not synchronised; the first call creates the instance and every later call returns that same
	 * one.
	 */
	public static SS getInstance() {
		if (instance == null)
			instance = new SS();
		return instance;
	}

	public void init() {
		// Reads the JVM system property effect.server, falling back to a local address on port
		// 8080; the tests set the property to their own server before the app starts.
		SERVER_BASE = System.getProperty("effect.server", "http://localhost:8080/");
	}

	public void setupPreferences(Context context) {
		preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}

	public void setupContext(Context context) {
		// The image loader is set up once with its default configuration; later calls leave the
		// first setup in place.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static String getFirstLaunch() {
		return preferences.getString("first_launch", "");
	}

	public static void setFirstLaunch(String value) {
		preferences.edit().putString("first_launch", value).apply();
	}

	public static String getFlags() {
		return preferences.getString("flags", "");
	}

	public static void setFlags(String flags) {
		preferences.edit().putString("flags", flags).apply();
	}

	public static String getConfig() {
		return preferences.getString("config", "");
	}

	public static void setConfig(String config) {
		preferences.edit().putString("config", config).apply();
	}

	/**
	 * The config and the lock flags in the config server's answer {"data":{"config":{..},"flags":".."}}.
	 */
	public static String parseConfig(String answer) throws JSONException {
		// Both parsers throw JSONException when data, config or flags is missing; parseConfig
		// serialises the config object again so setConfig can store it as text.
		return new JSONObject(answer).getJSONObject("data").getJSONObject("config").toString();
	}

	public static String parseFlags(String answer) throws JSONException {
		return new JSONObject(answer).getJSONObject("data").getString("flags");
	}

	public static boolean canShowAds(Context context) {
		return json(getConfig()).optBoolean("ads");
	}

	public static boolean isCompactGrid() {
		return json(getConfig()).optBoolean("compact");
	}

	public static boolean useFrameIds() {
		return json(getConfig()).optBoolean("ids");
	}

	public static boolean isOnline(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Scales a size designed for a 720-wide screen to this one.
	 */
	public int scale(int size) {
		// Multiplies before dividing so integer division loses little: on a 1080-wide screen, 100
		// gives 100 * 1080 / 720 = 150.
		return size * screenWidth / 720;
	}

	/**
	 * Loads an interstitial (load true) or shows the loaded one (load false).
	 */
	public void loadOrShowInterstitial(Context context, boolean load) {
		// Loading replaces any earlier interstitial; showing does nothing until a load has
		// finished, so a show call before that is dropped.
		if (load) {
			interstitial = new InterstitialAd(context, context.getString(R.string.interstitial_id_fb));
			interstitial.loadAd();
		} else if (interstitial != null && interstitial.isAdLoaded())
			interstitial.show();
	}

	public static String frameUrl(int id) {
		return SERVER_BASE + "thumb/" + id;
	}

	public static String fromBytes(byte[] answer) {
		return new String(answer, StandardCharsets.UTF_8);
	}

	public String getTaskId() {
		return json(processAnswer).optString("task_id");
	}

	/**
	 * True once the polled result is ready.
	 */
	public boolean isResultReady() {
		return json(pollAnswer).optString("status").equals("done");
	}

	public String getResultUrl() {
		return json(pollAnswer).optString("url");
	}

	/**
	 * Any failure, including null or malformed text, yields an empty object, so optBoolean reads
	 * false and optString an empty text: isResultReady is false while pollAnswer is null.
	 */
	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
