package com.zalvonex.collection;

import android.view.View;

/**
 * Same behaviour as SecondActionClickListener: every click goes to onSecondAction.
 */
class SecondActionAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	SecondActionAltClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.onSecondAction();
	}               			
}
