package com.zalvonex.collection;

import android.view.View;

/**
 * Same as ShareClickListener: the click is logged first, then shareApp() runs on ownerActivity.
 */
class ShareAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	ShareAltClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v){
		activity.app.trackPageView("ACTION/ShareMainClick");
		ownerActivity.shareApp();
	} 
}
