/* Stand-in for the Amazon ad SDK (not served here): the listener of a banner. */
package com.amazon.device.ads;

public interface AdListener {
	void onAdLoaded(Ad ad, AdProperties properties);
	void onAdExpanded(Ad ad);
	void onAdFailedToLoad(Ad ad, AdError error);
	void onAdCollapsed(Ad ad);
}
