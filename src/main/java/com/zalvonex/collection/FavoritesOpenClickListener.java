package com.zalvonex.collection;

import android.content.Intent;
import android.view.View;

/**
 * Sets exitPending on ownerActivity first, then opens CollectionGalleryActivity with category
 * "Favorites". Request code 0 is what the activity's result handler receives.
 */
class FavoritesOpenClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	FavoritesOpenClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v) {
		ownerActivity.exitPending = true;
		final Intent intent = new Intent(v.getContext(), CollectionGalleryActivity.class);
		intent.putExtra("category", "Favorites");
		activity.startActivityForResult(intent, 0);                           			
	}
}
