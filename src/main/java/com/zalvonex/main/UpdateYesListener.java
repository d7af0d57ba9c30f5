/*
 * Sets updateDone=1 and commits it before the URL opens with ACTION_VIEW, so the flag is already
 * stored when the launched app takes over the screen.
 */
package com.zalvonex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateYesListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  private final String url;

  UpdateYesListener(final MainActivity activity, final String url) {
          this.activity = activity;
          this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
          activity.app.prefsEditor.putInt("updateDone", 1);
          activity.app.prefsEditor.commit();
          Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          // Uri.parse accepts any string without checking it; a URL that no app handles makes
          // startActivity throw ActivityNotFoundException.
          browserIntent.setData(Uri.parse(url));
          activity.startActivity(browserIntent);
  }
}
