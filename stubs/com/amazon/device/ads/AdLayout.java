/*
 * Stand-in for the Amazon ad SDK's banner (not served here): an empty view; a load answers the
 * listener on the main thread, loaded once an app key is registered, else failed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
	private AdListener listener;
	private int timeout;
	private int loads;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The timeout is kept, but no load ever waits on it, whereas the Amazon SDK ends a load that
	 * takes longer than it.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Loads counted so far. */
	public int getLoadCount() {
		return loads;
	}

	public boolean loadAd(AdTargetingOptions options) {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (AdRegistration.appKey != null) {
					listener.onAdLoaded(AdLayout.this, new AdProperties());
				}
				else {
					listener.onAdFailedToLoad(AdLayout.this, new AdError("no app key"));
				}
			}
		});
		return true;
	}
}
