package com.zalvonex.collection;

import android.content.Intent;
import android.view.View;

import com.zalvonex.main.BonusAppsActivity;

/**
 * Sets exitPending and logs the click before starting BonusAppsActivity with request code 0. The
 * event is recorded even if the launch fails.
 */
class BonusAppsOpenClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	BonusAppsOpenClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v) {
		ownerActivity.exitPending = true;
		activity.app.trackPageView("ACTION/BonusAppsMainClick");
		final Intent intent = new Intent(v.getContext(), BonusAppsActivity.class);
		activity.startActivityForResult(intent, 0);                           			
	}
}
