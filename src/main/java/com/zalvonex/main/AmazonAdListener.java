/*
 * Forwards ad load results from the ad SDK's AdListener callbacks into the app's page-view
 * tracking, reaching the tracker through the owning BaseActivity's app field. Only a successful
 * load and a failed load record anything; expand and collapse do nothing.
 */
package com.zalvonex.main;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

/**
 * A simple Ad Listener that tracks the events in the Ad lifecycle.
 */
class AmazonAdListener implements AdListener {	
	/**
	 * Held only to reach activity.app for tracking; the listener never touches the activity's
	 * views.
	 */
	final BaseActivity activity;
	
	AmazonAdListener(final BaseActivity activity) {
    this.activity = activity;
  }
    /**
     * Called when an ad is successfully loaded and is ready to be
     * displayed.
     */
    @Override
    public void onAdLoaded(final Ad adLayout, final AdProperties adProperties) {
    	// A successful load records two paths, a generic ad view and a banner-specific one, so
    	// both counts rise together.
    	activity.app.trackScreen("ACTION/AdView");
    	activity.app.trackScreen("ACTION/AdAmazonBanner");
    }

    @Override
    public void onAdExpanded(final Ad adLayout) {
    }

    /**
     * Called when an ad fails to load.
     */
    @Override
    public void onAdFailedToLoad(final Ad adLayout, final AdError errorStatus) {
  	  // A failure records one path only, so the generic ad-view count does not rise here.
  	  activity.app.trackScreen("ACTION/AdAmazonBannerFail");
    }

    @Override
    public void onAdCollapsed(final Ad adLayout) {
    }
}
