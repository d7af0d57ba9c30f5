/*
 * Click handler that opens the gallery screen on its favorites list and waits for a result.
 */
package com.zalvonex.collection;

import android.content.Intent;
import android.view.View;

/**
 * Same as FavoritesOpenClickListener: sets exitPending, then opens the gallery with category
 * "Favorites" and request code 0.
 */
class FavoritesOpenAltClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	FavoritesOpenAltClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v) {
		ownerActivity.exitPending = true;
		// The intent is built from the clicked view's context and started through activity, while
		// exitPending is set on ownerActivity, which the constructor takes as a separate
		// reference.
		final Intent intent = new Intent(v.getContext(), CollectionGalleryActivity.class);
		intent.putExtra("category", "Favorites");
		activity.startActivityForResult(intent, 0);                           		
	}
}
