/*
 * Handles the bonus-apps close button by recording the close event and then leaving through the
 * activity's normal back handling.
 */
package com.zalvonex.main;

import android.view.View;

class BonusAppCloseListener implements View.OnClickListener {    
	
	final BonusAppsActivity activity;
	
	BonusAppCloseListener(final BonusAppsActivity activity) {
	  this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
	    activity.app.trackPageView("ACTION/BonusAppClose");
	    activity.onBackPressed();
	}
}
