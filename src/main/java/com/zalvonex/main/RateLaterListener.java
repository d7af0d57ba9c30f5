/*
 * Handles the 'Later' button of the rating prompt by setting rateReminder and saving the current
 * epoch seconds as rateInitTime, as BuyLaterListener does with its own keys.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class RateLaterListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  RateLaterListener(final MainActivity activity) {
          this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
          activity.app.prefsEditor.putInt("rateReminder", 1);
          activity.app.prefsEditor.putInt("rateInitTime", activity.app.nowSeconds());
          activity.app.prefsEditor.commit();
  }
}
