/* Stand-in for the Amazon ad SDK (not served here): why a load failed. */
package com.amazon.device.ads;

public class bb {
	public final String message;

	public bb(String message) {
		this.message = message;
	}
}
