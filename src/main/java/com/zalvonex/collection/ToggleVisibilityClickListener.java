/*
 * In full-screen mode, a tap toggles an image view between visible and gone. Hiding it clears the
 * activity's popup status text and showing it again restores the artist info, so the text tracks
 * the view. Outside full-screen mode, taps are ignored.
 */
package com.zalvonex.collection;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

class ToggleVisibilityClickListener implements View.OnClickListener {
  final CollectionGalleryActivity activity;
  final private ImageView imageView;
  final private JSONObject info;
  private final CollectionGalleryActivity galleryActivity;

  ToggleVisibilityClickListener(
      CollectionGalleryActivity activity,
      CollectionGalleryActivity galleryActivity,
      ImageView imageView,
      JSONObject info) {
    this.activity = activity;
    this.galleryActivity = galleryActivity;
    this.imageView = imageView;
    this.info = info;
  }

  public void onClick(final View v) {
    // The full-screen flag is read from galleryActivity at tap time, while the status text changes
    // go through activity.
    if (galleryActivity.fullScreen) {
      if (imageView.getVisibility() == View.VISIBLE) {
        imageView.setVisibility(View.GONE);
        activity.clearText(activity.popupStatus);
      } else {
        imageView.setVisibility(View.VISIBLE);
        activity.setArtistText(activity.popupStatus, info);
      }
    }
  }
}
