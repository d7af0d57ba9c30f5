/*
 * The later button of an update dialog: stores updateReminder=1 and the current time in
 * updateInitTime, then commits both in one write.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class UpdateLaterListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  UpdateLaterListener(final MainActivity activity) {
          this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
          activity.app.prefsEditor.putInt("updateReminder", 1);
          activity.app.prefsEditor.putInt("updateInitTime", activity.app.nowSeconds());
          activity.app.prefsEditor.commit();
  }
}
