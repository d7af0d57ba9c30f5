/*
 * Does the same forwarding as the other touch listener: each touch event goes to the activity's
 * gesture detector, and its answer decides whether the view consumes it.
 */
package com.zalvonex.collection;

import android.view.MotionEvent;
import android.view.View;

class GalleryTouchRelayListener implements View.OnTouchListener {
  final CollectionGalleryActivity activity;

  GalleryTouchRelayListener (CollectionGalleryActivity activity) {
    this.activity = activity;
  }
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return activity.gestureDetector.onTouchEvent(event);
  }
}
