package com.zalvonex.collection;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
  final CollectionGalleryActivity activity;

  GalleryGestureListener(CollectionGalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  /**
   * Only distance counts, not velocity: more than 50 px sideways or 100 px vertically. Without a
   * popup, left or up goes to the next page and right or down to the previous one. With a popup,
   * the same flings move to the next or previous image.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    try {
      if (activity.popupWindow == null) {
        if (e1.getX() - e2.getX() > 50 || e1.getY() - e2.getY() > 100) {
          if (activity.hasNext) {
            activity.currentPage++;
            activity.showCurrentPage();
          }
        } else if (e1.getX() - e2.getX() < -50 || e1.getY() - e2.getY() < -100) {
          if (activity.hasPrevious) {
            activity.currentPage--;
            activity.showCurrentPage();
          }
        }
      } else {
        if (e1.getX() - e2.getX() > 50 || e1.getY() - e2.getY() > 100) {
          activity.showNextImage();
        } else if (e1.getX() - e2.getX() < -50 || e1.getY() - e2.getY() < -100) {
          activity.showPreviousImage();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Always reports the fling as consumed, even when nothing moved or an exception was caught.
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }
}
