/*
 * Stand-in for the MoPub ad SDK's interstitial (the SDK is not served here): a load reports
 * "loaded" through the registered listener on the main thread and is then ready; a show reports
 * shown, then dismissed, since nothing stays on screen.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;
	private int shows;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			public void run() {
				ready = true;
				if (listener != null) {
					listener.onInterstitialLoaded(MoPubInterstitial.this);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows counted so far. */
	public int getShowCount() {
		return shows;
	}

	public boolean show() {
		if (!ready) {
			return false;
		}
		ready = false;
		shows++;
		// Shown and dismissed arrive together in one post, whereas MoPub shows a full-screen ad
		// and reports dismissal only when the user closes it.
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onInterstitialShown(MoPubInterstitial.this);
					listener.onInterstitialDismissed(MoPubInterstitial.this);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		ready = false;
	}
}
