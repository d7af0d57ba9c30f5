package com.zalvonex.collection;

import android.view.View;

/**
 * Forwards every click to onAction on the activity; the clicked view is ignored.
 */
class ActivityActionClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	ActivityActionClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.onAction();
	}   	
}
