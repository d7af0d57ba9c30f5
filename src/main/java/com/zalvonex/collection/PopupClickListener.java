/*
 * Each click builds a fresh MoreDialogBuilder on galleryActivity and shows it for the image JSON
 * captured at construction. The dialog therefore always refers to the image this listener was made
 * for, even after the viewer has moved to another image.
 */
package com.zalvonex.collection;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * A tap on the viewer's image opens the More dialog for that image.
 */
class PopupClickListener implements View.OnClickListener {
  final CollectionGalleryActivity activity;
  private final CollectionGalleryActivity galleryActivity;
  private final ImageView imageView;
  private final JSONObject image;

  PopupClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity galleryActivity, ImageView imageView, JSONObject image) {
    this.activity = activity;
    this.galleryActivity = galleryActivity;
    this.imageView = imageView;
    this.image = image;
  }

  @Override
  public void onClick(View v) {
    new MoreDialogBuilder(galleryActivity).show(image);
  }
}
