/*
 * Handles the decline option of the share dialog, which records ACTION/ShareAppAll/No and does
 * nothing else.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class ShareAppNoListener implements DialogInterface.OnClickListener { 		
  final BaseActivity activity;

  ShareAppNoListener(final BaseActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
  	activity.app.trackPageView("ACTION/ShareAppAll/No");
  }
}
