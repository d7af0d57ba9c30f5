/*
 * Stand-in for the Amazon ad SDK (not served here): the listener of a banner. a(ad, properties)
 * is a load, a(ad, error) a failure, a(ad) and b(ad) the expand and collapse of an ad.
 */
package com.amazon.device.ads;

public interface bn {
	void a(ae ad, cf properties);
	void a(ae ad);
	void a(ae ad, bb error);
	void b(ae ad);
}
