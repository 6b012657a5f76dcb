/*
 * Holds fixed defaults: a JSON config with the ads, compact and ids keys that SS reads, and two
 * frame-id lists of eight and twelve ids.
 */
package util;

/**
 * The app's hidden strings. Decoding them is not part of this build: decrypt decodes nothing and
 * answers an empty text, so the requests that need a hidden address fail as when offline and the
 * app keeps the defaults below.
 */
public class StringCrypto {

	/**
	 * The app's own config: ads on, the full grid, frames by id.
	 */
	public static final String defaultConfig = "{\"ads\":true,\"compact\":false,\"ids\":true}";

	/**
	 * The effect server's frame ids for the compact and the full grid.
	 */
	public static final int[] compactItems = { 1, 2, 3, 4, 5, 6, 7, 8 };
	public static final int[] fullItems = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	/**
	 * Returns an empty text whatever its arguments.
	 */
	public static String decrypt(String key, String encrypted) {
		return "";
	}
}
