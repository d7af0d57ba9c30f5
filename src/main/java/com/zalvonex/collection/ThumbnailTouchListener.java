/*
 * galleryActivity.gestureDetector is read again on every touch, so it must be set before the first
 * touch; GalleryTest waits for it to be non-null before flinging thumbnails.
 */
package com.zalvonex.collection;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every touch to the gallery's gestureDetector and returns its result. When the detector
 * returns false, the view's own touch handling still runs.
 */
class ThumbnailTouchListener implements View.OnTouchListener {
	final CollectionGalleryActivity galleryActivity;

	ThumbnailTouchListener(CollectionGalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event){ 
		return galleryActivity.gestureDetector.onTouchEvent(event);
	}
}
