/*
 * Handles the share-dialog option that records ACTION/ShareAppAll/All and then calls the
 * activity's shareToContacts; tracking comes first, so the choice is counted either way.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class ShareAppAllListener implements DialogInterface.OnClickListener {        		
  final BaseActivity activity;

  ShareAppAllListener(final BaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
    activity.app.trackPageView("ACTION/ShareAppAll/All");
    activity.shareToContacts();
  }
}
