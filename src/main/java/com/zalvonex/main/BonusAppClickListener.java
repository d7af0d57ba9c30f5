/*
 * Handles a tap on a bonus-app entry by recording a page view tagged with the app's name and then
 * opening the stored URL with an ACTION_VIEW intent.
 */
package com.zalvonex.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

  class BonusAppClickListener implements View.OnClickListener {
	  final BonusAppsActivity activity;
	  private final String appName;
	  private final String url;
	
	  BonusAppClickListener(final BonusAppsActivity activity, final String appName, final String url) {
	    this.activity = activity;
	    this.appName = appName;
	    this.url = url;
	  }
	
	  @Override
	  public void onClick(View v) {
		  // Tracking runs before the launch, so the click is counted even when no activity can
		  // handle the URL.
		  activity.app.trackPageView("ACTION/BonusAppClick/" + appName);
			// Any exception from building or starting the intent, such as
			// ActivityNotFoundException, is printed and swallowed, so the tap never propagates an
			// error to the caller.
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				activity.startActivity(browserIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	  }
}
