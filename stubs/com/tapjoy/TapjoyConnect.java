/*
 * Stand-in for the Tapjoy offers SDK (not served here): it keeps the ids of the last connect
 * request.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	public static String appId;
	public static String secretKey;

	/**
	 * This only stores the ids, whereas Tapjoy's call contacts its servers.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnect.appId = appId;
		TapjoyConnect.secretKey = secretKey;
	}
}
