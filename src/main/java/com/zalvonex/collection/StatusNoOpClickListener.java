/*
 * Gives a view a click listener that does nothing; attaching it replaces any earlier listener, so
 * clicks there no longer reach the earlier handler.
 */
package com.zalvonex.collection;

import android.view.View;

class StatusNoOpClickListener implements View.OnClickListener
{
	final CollectionGalleryActivity activity;

	StatusNoOpClickListener(CollectionGalleryActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Empty handler, so clicks on the attached view have no effect.
	 */
	@Override
	public void onClick(View view)
	{
	}
}
