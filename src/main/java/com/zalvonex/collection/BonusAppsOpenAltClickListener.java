/*
 * Click handler on the collection screen that opens the bonus-apps screen and waits for a result.
 */
package com.zalvonex.collection;

import android.content.Intent;
import android.view.View;

import com.zalvonex.main.BonusAppsActivity;

/**
 * Same as BonusAppsOpenClickListener: exitPending is set and the click logged before
 * BonusAppsActivity starts with request code 0.
 */
class BonusAppsOpenAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	BonusAppsOpenAltClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v) {
		ownerActivity.exitPending = true;
		activity.app.trackPageView("ACTION/BonusAppsMainClick");
		final Intent intent = new Intent(v.getContext(), BonusAppsActivity.class);
		// The intent is built from the clicked view's context but started through activity, while
		// the flag is set on ownerActivity; the constructor takes these as two separate
		// references.
		activity.startActivityForResult(intent, 0);                           		
	}
}
