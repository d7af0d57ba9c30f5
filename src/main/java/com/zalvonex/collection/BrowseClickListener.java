/*
 * Attached in CollectionActivity.onCreate to i_action_browse; each click flips browse_buttons
 * between visible and gone, so two clicks restore the first state.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * Forwards every click to toggleBrowseButtons on the activity; the clicked view is ignored.
 */
class BrowseClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	BrowseClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.toggleBrowseButtons();
	}   	
}
