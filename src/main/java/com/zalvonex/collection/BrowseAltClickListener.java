/*
 * Attached in CollectionActivity.onCreate to the t_action_browse view, so it and i_action_browse
 * both show or hide the same browse button row.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * Same behaviour as BrowseClickListener: every click goes to toggleBrowseButtons.
 */
class BrowseAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	BrowseAltClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.toggleBrowseButtons();
	}               			
}
