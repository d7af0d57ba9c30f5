/*
 * Handles the 'Later' button of the buy prompt by storing a reminder flag and the moment it was
 * set, in epoch seconds, in shared preferences.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class BuyLaterListener implements DialogInterface.OnClickListener {            	
	final MainActivity activity;

	BuyLaterListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.app.prefsEditor.putInt("buyReminder", 1);
		activity.app.prefsEditor.putInt("buyInitTime", activity.app.nowSeconds());
		// commit writes both puts synchronously; without it they stay pending in the shared
		// editor.
		activity.app.prefsEditor.commit();
	}
}
