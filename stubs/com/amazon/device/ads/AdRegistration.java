/* Stand-in for the Amazon ad SDK (not served here): registers the app key that loads need. */
package com.amazon.device.ads;

public class AdRegistration {
	static String appKey;

	public static void setAppKey(String key) {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("app key required");
		}
		appKey = key;
	}
}
