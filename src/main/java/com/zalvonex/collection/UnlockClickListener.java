/*
 * Attached to i_action_unlock; offerUpgrade shows its dialog only when the config holds APB.URL,
 * so a click may do nothing visible.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * Forwards every click to offerUpgrade on the activity; the clicked view is ignored.
 */
class UnlockClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	UnlockClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.offerUpgrade();
	}   	
}
