package com.zalvonex.main;

import com.amazon.device.ads.ae;
import com.amazon.device.ads.bb;
import com.amazon.device.ads.bn;
import com.amazon.device.ads.cf;

/**
 * A simple Ad Listener that tracks the events in the Ad lifecycle.
 */
class AmazonAdListener implements bn {	
	final BaseActivity activity;
	
	AmazonAdListener(final BaseActivity activity) {
    this.activity = activity;
  }
    /**
     * Called when an ad is successfully loaded and is ready to be
     * displayed.
     */
    @Override
    public void a(final ae adLayout, final cf adProperties) {
    	activity.app.trackScreen("ACTION/AdView");
    	activity.app.trackScreen("ACTION/AdAmazonBanner");
    }

    @Override
    public void a(final ae adLayout) {
    }

    /**
     * Called when an ad fails to load.
     */
    @Override
    public void a(final ae adLayout, final bb errorStatus) {
  	  activity.app.trackScreen("ACTION/AdAmazonBannerFail");
    }

    @Override
    public void b(final ae adLayout) {
    }
}
