// Stand-in for the Facebook Audience Network SDK's Ad (the SDK is not served).
package com.facebook.ads;

/**
 * Declares nothing, where the SDK's Ad declares destroy and getPlacementId among others.
 */
public interface Ad {
}
