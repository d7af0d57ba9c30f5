/*
 * The index is fixed when the listener is made and the clicked view is never consulted, so a slot
 * that shows another image needs a new listener.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * A grid tap opens the viewer on the image's absolute index.
 */
class ImageClickListener implements View.OnClickListener {
  final CollectionGalleryActivity activity;
  private final int index;

  ImageClickListener(CollectionGalleryActivity activity, int index) {
    this.activity = activity;
    this.index = index;
  }

  @Override
  public void onClick(View v) {
    activity.showImage(index);
  }
}
