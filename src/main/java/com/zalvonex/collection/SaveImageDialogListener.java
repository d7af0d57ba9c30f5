/*
 * Saves a bitmap under its title when a Save Image dialog button is chosen, reporting through the
 * owner's gallery activity popup status; which button was pressed is not examined.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/*
 * Handle Save Image dialog choices.
 */
class SaveImageDialogListener implements DialogInterface.OnClickListener
{
	final WallpaperSaveClickListener owner;

	private final Bitmap bitmap;
	private final String title;

	SaveImageDialogListener(WallpaperSaveClickListener owner, Bitmap bitmap, String title)
	{
		this.owner = owner;
		this.bitmap = bitmap;
		this.title = title;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.galleryActivity.saveImage(bitmap, title, owner.galleryActivity.popupStatus);
	}
}
