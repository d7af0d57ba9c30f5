/*
 * Handles the share-dialog option that records ACTION/ShareAppAll/Yes and then calls shareSimple,
 * whereas the All option calls shareToContacts instead.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class ShareAppYesListener implements DialogInterface.OnClickListener {        		
  final BaseActivity activity;

  ShareAppYesListener(final BaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
    activity.app.trackPageView("ACTION/ShareAppAll/Yes");
    activity.shareSimple();	
  }
}
