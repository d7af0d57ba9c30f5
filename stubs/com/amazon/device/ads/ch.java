/* Stand-in for the Amazon ad SDK (not served here): registers the app id that loads need. */
package com.amazon.device.ads;

public class ch {
	static String appId;

	public static void a(String id) {
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("app id required");
		}
		appId = id;
	}
}
