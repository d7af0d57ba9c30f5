package com.zalvonex.collection;

import android.view.View;

class NoOpClickListener2 implements View.OnClickListener
{
	final CollectionGalleryActivity activity;

	NoOpClickListener2(CollectionGalleryActivity activity)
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
