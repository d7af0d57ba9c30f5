package com.zalvonex.collection;

import android.view.View;

/**
 * Forwards every click to onSecondAction on the activity; the clicked view is ignored.
 */
class SecondActionClickListener implements View.OnClickListener {
	final CollectionActivity activity;

	SecondActionClickListener(CollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v){
		activity.onSecondAction();
	}   	
}
