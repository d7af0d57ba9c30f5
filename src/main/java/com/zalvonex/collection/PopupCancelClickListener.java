/*
 * Logs ACTION/PopupCancel through activity's app, then calls closeViewer on galleryActivity; the
 * two references may be different objects, and each has its own job.
 */
package com.zalvonex.collection;

import android.view.View;

/**
 * The viewer's cancel button closes the viewer, as back does.
 */
class PopupCancelClickListener implements View.OnClickListener {
  final CollectionGalleryActivity activity;
  private final CollectionGalleryActivity galleryActivity;

  PopupCancelClickListener(CollectionGalleryActivity activity, CollectionGalleryActivity galleryActivity) {
    this.activity = activity;
    this.galleryActivity = galleryActivity;
  }

  @Override
  public void onClick(View v) {
    activity.app.trackPageView("ACTION/PopupCancel");
    galleryActivity.closeViewer();
  }
}
