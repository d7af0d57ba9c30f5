/*
 * Handles the decline button of the upgrade promotion, which only records
 * ACTION/AdInterstitialUpgradePromo/No through the app's tracker.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class UpgradePromoNoListener implements DialogInterface.OnClickListener {	    		
  final BaseActivity activity;
	
  UpgradePromoNoListener(final BaseActivity activity) {    	  	
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
  	activity.app.trackPageView("ACTION/AdInterstitialUpgradePromo/No");
  } 
}
