package com.zalvonex.collection;

import android.content.DialogInterface;

/**
 * Only records the "No" choice; the dialog button closes the dialog itself.
 */
class UpgradeNoClickListener implements DialogInterface.OnClickListener {
	final CollectionActivity activity;

	UpgradeNoClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which){
		activity.app.trackDialogEvent("ACTION/UpgradeMainClick/No");
	}
}
