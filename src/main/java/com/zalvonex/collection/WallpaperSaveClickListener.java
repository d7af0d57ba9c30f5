/*
 * Click handler that saves the gallery's current image. It takes the fully loaded bitmap from an
 * ImageLoadTask, or the placeholder when that is all there is. It then either shows a dialog that
 * offers to set the image as wallpaper or save it to the photo gallery, or saves it straight away.
 * Both dialog buttons get the same bitmap and path as the direct save.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

class WallpaperSaveClickListener implements View.OnClickListener {
	final CollectionGalleryActivity galleryActivity;

    private final ImageLoadTask image;

    private final CollectionGalleryActivity ownerGallery;

    private final String path;

	WallpaperSaveClickListener(CollectionGalleryActivity galleryActivity, ImageLoadTask image, CollectionGalleryActivity ownerGallery, String path) {
		this.galleryActivity = galleryActivity;
		this.image = image;
		this.ownerGallery = ownerGallery;
		this.path = path;
	}

	@Override
	public void onClick(final View v){
		// With neither bitmap present, the click does nothing at all, not even the listener swap
		// below.
		if(image.result != null || image.placeholder != null){
			galleryActivity.popupStatus.setOnClickListener(new NoOpClickListener(this));
			if(!galleryActivity.shouldThrottle()){
				final Bitmap bitmap;
				if(image.result != null){
					bitmap = image.result;
				} else {
					bitmap = image.placeholder;
				}
				// The choice dialog appears only when GALLERY.SaveWallpaper is exactly 1 and a
				// wallpaperManager exists. Any other value, or no manager, falls through to
				// saveImage with the same bitmap and path.
				if(galleryActivity.app.getIntConfig("GALLERY.SaveWallpaper") == 1 && galleryActivity.wallpaperManager != null){
					final AlertDialog.Builder imageDialogBuilder = new AlertDialog.Builder(ownerGallery);
					imageDialogBuilder.setCancelable(true);
					imageDialogBuilder.setTitle(galleryActivity.app.getConfigValue("GALLERY.SaveWallpaperTitle"));
					imageDialogBuilder.setMessage(galleryActivity.app.getConfigValue("GALLERY.SaveWallpaperMessage"));
					imageDialogBuilder.setInverseBackgroundForced(true);
					imageDialogBuilder.setPositiveButton("Wallpaper", new SetImageDialogListener(this, bitmap, path));
					imageDialogBuilder.setNegativeButton("Photo Gallery", new SaveImageDialogListener(this, bitmap, path));
					final AlertDialog imageDialog = imageDialogBuilder.create();
					try {
						imageDialog.show();
					} catch (final Exception e){
						e.printStackTrace();
					}
				} else {
					galleryActivity.saveImage(bitmap, path, galleryActivity.popupStatus);
				}
			}
		}
	}
}
