/*
 * Stand-in for the MoPub ad SDK's banner view (the SDK is not served here): an empty view whose
 * load answers "loaded" through the registered listener, posted to the main thread.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	/** Holds the refresh interval the SDK would schedule after a load. */
	public static class AdViewController {
		/**
		 * This is a fixed minute, whereas MoPub takes the refresh interval from each ad response.
		 */
		long refreshTimeMillis = 60000;

		public long getRefreshTimeMillis() {
			return refreshTimeMillis;
		}
	}

	public AdViewController mAdViewController = new AdViewController();
	private BannerAdListener listener;
	private String adUnitId;
	private int loads;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/** Loads counted so far. */
	public int getLoadCount() {
		return loads;
	}

	public int getAdHeight() {
		// This is always 50, whereas MoPub reports the height of the loaded ad.
		return 50;
	}

	public void loadAd() {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && adUnitId != null) {
					listener.onBannerLoaded(MoPubView.this);
				}
				else if (listener != null) {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NETWORK_INVALID_STATE);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
