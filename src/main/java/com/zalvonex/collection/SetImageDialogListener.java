/*
 * Sets a bitmap as the wallpaper when a Set Wallpaper dialog button is chosen, passing the title
 * and the owner's gallery activity popup status; which button was pressed is not examined.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/*
 * Handle Set Wallpaper dialog choices.
 */
class SetImageDialogListener implements DialogInterface.OnClickListener
{
	final WallpaperSaveClickListener owner;

	private final Bitmap bitmap;
	private final String title;

	SetImageDialogListener(WallpaperSaveClickListener owner, Bitmap bitmap, String title)
	{
		this.owner = owner;
		this.bitmap = bitmap;
		this.title = title;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.galleryActivity.setWallpaper(bitmap, title, owner.galleryActivity.popupStatus);
	}
}
