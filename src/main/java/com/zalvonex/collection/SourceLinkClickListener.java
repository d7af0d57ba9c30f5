/*
 * Opens the URL fixed at construction in whatever app handles ACTION_VIEW, after logging the
 * click; the view that was clicked plays no part.
 */
package com.zalvonex.collection;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SourceLinkClickListener implements View.OnClickListener
{
	final CollectionGalleryActivity activity;

	private final String url;

	SourceLinkClickListener(CollectionGalleryActivity activity, String url)
	{
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View view)
	{
		// The click is logged as the about click whatever url holds, then url opens through
		// ACTION_VIEW.
		activity.app.trackPageView("ACTION/AboutClick");
		// Uri.parse does not check the string; when no app handles the URI, startActivity throws
		// ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}
}
