/*
 * Handles the accept button of a local-ad dialog: it records the hit on the host activity, clears
 * the host's bonusAppLaunched flag, logs generic and per-label accept paths, opens the ad URL and,
 * if requested, backs out of the host. The whole sequence sits in one try block, so a failure at
 * any step skips every step after it.
 */
package com.zalvonex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LocalAdYesListener implements DialogInterface.OnClickListener {        		
  final BaseActivity activity;
  private final BaseActivity hostActivity;
  private final String url;
  private final String label;
  private final boolean finishAfter;
  	
  LocalAdYesListener(final BaseActivity activity, final BaseActivity hostActivity, final String url, final String label, final boolean finishAfter) {
    this.activity = activity;
    this.hostActivity = hostActivity;
    this.url = url;
    this.label = label;
    this.finishAfter = finishAfter;
  }
  
      @Override
      public void onClick(DialogInterface dialog, int id) {
      	try {
      	// Update
        hostActivity.recordLocalAdHit(url, true, false);
        
      	// The flag is cleared before the browser launch; if recordLocalAdHit throws, neither this
      	// nor anything after it runs.
      	hostActivity.bonusAppLaunched = false;
      	
		activity.app.trackPageView("ACTION/LocalAds/Yes");
		activity.app.trackPageView("ACTION/LocalAds/" + label + "/Yes");
     	
      	Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      	browserIntent.setData(Uri.parse(url));
      	// The viewer is started from activity, while the back press goes to hostActivity; when
      	// finishAfter is false the host stays open behind the browser.
      	activity.startActivity(browserIntent);
      	
      	// Exit after?
      	if (finishAfter) {
      		hostActivity.onBackPressed();
      	}
      	
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      }
}
