/*
 * Click handler that switches the owning collection screen to its browse-by-categories view by
 * passing the key "categories" to ownerActivity.browseBy.
 */
package com.zalvonex.collection;

import android.view.View;

class CategoriesClickListener implements View.OnClickListener {
	final CollectionActivity activity;

    private final CollectionActivity ownerActivity;

	CategoriesClickListener(CollectionActivity activity, CollectionActivity ownerActivity) {
		this.activity = activity;
		this.ownerActivity = ownerActivity;
	}

	@Override
	public void onClick(final View v){
		ownerActivity.browseBy("categories");
	}
}
