/*
 * Handles the 'No' button of the buy prompt by setting buyDone to 1 and committing, the same flag
 * the 'Yes' button writes.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class BuyNoListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	BuyNoListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.app.prefsEditor.putInt("buyDone", 1);
		activity.app.prefsEditor.commit();
	}
}
