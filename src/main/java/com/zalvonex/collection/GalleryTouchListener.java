/*
 * Forwards every touch on the view it is attached to into the activity's shared gesture detector,
 * and returns whether the detector consumed the event.
 */
package com.zalvonex.collection;

import android.view.MotionEvent;
import android.view.View;

class GalleryTouchListener implements View.OnTouchListener {
  final CollectionGalleryActivity activity;

  GalleryTouchListener(CollectionGalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return activity.gestureDetector.onTouchEvent(event);
  }
}
