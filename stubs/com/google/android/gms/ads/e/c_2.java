// Stand-in for the AdMob SDK's rewarded video listener (the SDK is not served), under the names the
// app calls.
package com.google.android.gms.ads.e;

public interface c_2 {

	/** Rewarded. */
	void a(a_2 rewardItem);

	/** Left the application. */
	void e();

	/** Closed. */
	void d();

	/** Failed to load. */
	void a(int errorCode);

	/** Loaded. */
	void a();

	/** Opened. */
	void b();

	/** Started. */
	void c();
}
