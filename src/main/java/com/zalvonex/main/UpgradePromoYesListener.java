/*
 * Handles the accept button of the upgrade promotion by recording
 * ACTION/AdInterstitialUpgradePromo/Yes and then opening the given URL with an ACTION_VIEW intent.
 * No preference is written, so unlike the rate and buy prompts, nothing marks this promotion as
 * answered.
 */
package com.zalvonex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpgradePromoYesListener implements DialogInterface.OnClickListener {   		
  final BaseActivity activity;
  private final String url;

  UpgradePromoYesListener(final BaseActivity activity, final String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
  	activity.app.trackPageView("ACTION/AdInterstitialUpgradePromo/Yes");

    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
    browserIntent.setData(Uri.parse(url));
    activity.startActivity(browserIntent);
  }

}
