/*
 * Toggles an image's favorite state when its favorite icon is tapped. The click clears the popup
 * status through one activity reference and asks the other whether the image is a favorite. It
 * then removes or adds the image using its stored info, shows a matching status message, swaps the
 * icon drawable and records page views.
 */
package com.zalvonex.collection;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

class FavoriteClickListener implements View.OnClickListener
{
	final CollectionGalleryActivity activity;

	private final CollectionGalleryActivity galleryActivity;
	private final String imageId;
	private final JSONObject imageInfo;
	private final ImageView favoriteView;

	FavoriteClickListener(CollectionGalleryActivity activity,
			CollectionGalleryActivity galleryActivity, String imageId,
			JSONObject imageInfo, ImageView favoriteView)
	{
		this.activity = activity;
		this.galleryActivity = galleryActivity;
		this.imageId = imageId;
		this.imageInfo = imageInfo;
		this.favoriteView = favoriteView;
	}

	@Override
	public void onClick(View view)
	{
		activity.clearText(activity.popupStatus);
		if (galleryActivity.isFavorite(imageId))
		{
			galleryActivity.removeFavorite(imageInfo);
			activity.popupStatus.setText("<< Removed Favorite >>");
			favoriteView
					.setImageResource(DrawableIds.i_rating_important);
			activity.app.trackPageView("ACTION/FavoriteRemove/" + imageId);
		}
		else
		{
			galleryActivity.addFavorite(imageInfo);
			activity.popupStatus.setText("<< Added Favorite >>");
			favoriteView
					.setImageResource(DrawableIds.i_rating_important_marked);
			// An add records two page views, a general one and one carrying the image id; a
			// removal records only the id-specific one.
			activity.app.trackPageView("ACTION/Favorite");
			activity.app.trackPageView("ACTION/Favorite/" + imageId);
		}
	}
}
