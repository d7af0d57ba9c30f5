/*
 * Handles the decline button of a local-ad dialog by recording a generic and a per-label decline
 * path and then, if requested, backing out of the host activity.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class LocalAdNoListener implements DialogInterface.OnClickListener {        		
  /**
   * activity supplies tracking through its app field, while hostActivity is the one backed out of;
   * the two may be different objects.
   */
  final BaseActivity activity;
  private final String label;
  private final boolean finishAfter;
  private final BaseActivity hostActivity;

  LocalAdNoListener(final BaseActivity activity, final String label, final boolean finishAfter, final BaseActivity hostActivity) {  	
    this.activity = activity;
    this.label = label;
    this.finishAfter = finishAfter;
    this.hostActivity = hostActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
      activity.app.trackPageView("ACTION/LocalAds/No");
      activity.app.trackPageView("ACTION/LocalAds/" + label + "/No");
      
    	// Exit after?
    	if (finishAfter) {
    		// This runs only when finishAfter is set, so the dialog can either end the host screen
    		// or leave it in place.
    		hostActivity.onBackPressed();
    	}
  }
}
