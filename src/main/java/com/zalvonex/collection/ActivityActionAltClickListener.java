package com.zalvonex.collection;

import android.view.View;

/**
 * Same behaviour as ActivityActionClickListener: every click goes to onAction.
 */
class ActivityActionAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	ActivityActionAltClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.onAction();
	}               			
}
