package com.zalvonex.collection;

import android.view.View;

/**
 * Logs the share click, then calls shareApp() on ownerActivity. The event is recorded even if sharing
 * fails.
 */
class ShareClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	ShareClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v){
		activity.app.trackPageView("ACTION/ShareMainClick");
		ownerActivity.shareApp();
	} 
}
