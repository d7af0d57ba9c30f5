/*
 * Negative-button handler for an upgrade prompt: it records the "No" choice as a page view and
 * does nothing else.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;

import com.zalvonex.main.BaseActivity;

class UpgradeNoClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	UpgradeNoClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which){
		activity.app.trackPageView("ACTION/UpgradeMainClick/No");
	}
}
