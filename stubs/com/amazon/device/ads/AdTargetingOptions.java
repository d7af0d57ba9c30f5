/* Stand-in for the Amazon ad SDK (not served here): the targeting options of one load. */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
