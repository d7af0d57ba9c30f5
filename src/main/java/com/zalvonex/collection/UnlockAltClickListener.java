/*
 * Attached in CollectionActivity.onCreate to t_action_unlock, so this view and i_action_unlock
 * open the same upgrade dialog, or nothing without APB.URL.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * Same behaviour as UnlockClickListener: every click goes to offerUpgrade.
 */
class UnlockAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	UnlockAltClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.offerUpgrade();
	}               			
}
