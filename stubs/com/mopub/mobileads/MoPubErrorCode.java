/*
 * Stand-in for the MoPub ad SDK's error code (the SDK is not served here): the failure reasons a
 * listener can be told.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL, NETWORK_INVALID_STATE, UNSPECIFIED
}
