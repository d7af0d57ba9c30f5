/*
 * Empty click handler that WallpaperSaveClickListener installs on the gallery's popup status view,
 * so a tap there does nothing.
 */
package com.zalvonex.collection;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    final WallpaperSaveClickListener parent;

    NoOpClickListener(WallpaperSaveClickListener parent) {
        this.parent = parent;
	}

	@Override
	public void onClick(final View v){
	}
}
