/*
 * Positive-button handler for an upgrade prompt: it records the choice, then asks the system to
 * view the URL given at construction.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvonex.main.BaseActivity;

class UpgradeYesClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

    private final String url;

	UpgradeYesClickListener(BaseActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which){
		// The choice is logged before the launch, so it is counted even when startActivity fails.
		activity.app.trackPageView("ACTION/UpgradeMainClick/Yes");
		final Intent launchIntent = new Intent(Intent.ACTION_VIEW);
		launchIntent.setData(Uri.parse(url));
		activity.startActivity(launchIntent);
	}
}
