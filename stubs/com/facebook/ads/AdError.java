// Stand-in for the Facebook Audience Network SDK's AdError (the SDK is not served).
package com.facebook.ads;

/**
 * Empty, where the SDK's AdError offers getErrorCode and getErrorMessage.
 */
public class AdError {
}
