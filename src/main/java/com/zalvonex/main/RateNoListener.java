/*
 * Handles the 'No' button of the rating prompt by writing rateDone 1 and committing, without
 * tracking anything or opening anything.
 */
package com.zalvonex.main;

import android.content.DialogInterface;

class RateNoListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  	  	
  RateNoListener(final MainActivity activity) {
  	this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int id) {
    activity.app.prefsEditor.putInt("rateDone", 1);
    activity.app.prefsEditor.commit();
  }
}
