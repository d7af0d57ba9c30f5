/*
 * Handles a dialog button press by recording an "ACTION/MoreCancel" page view through the owner's
 * activity, and does nothing else.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;

class MoreCancelClickListener implements DialogInterface.OnClickListener {
  final MoreDialogBuilder owner;

  MoreCancelClickListener(MoreDialogBuilder owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.activity.app.trackPageView("ACTION/MoreCancel");
  }
}
