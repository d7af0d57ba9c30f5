/*
 * Handles a dialog button press by recording an "ACTION/MorePage" page view, then opening the
 * page's "src" address with a view intent through the owner builder's activity.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

class MorePageClickListener implements DialogInterface.OnClickListener {
  final private JSONObject pageInfo;
  final MoreDialogBuilder owner;

  MorePageClickListener(MoreDialogBuilder owner, JSONObject pageInfo) {
    this.owner = owner;
    this.pageInfo = pageInfo;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    owner.activity.app.trackPageView("ACTION/MorePage");

    // optString gives "" when "src" is missing, so the intent then carries an empty URI.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageInfo.optString("src")));
    owner.activity.startActivity(intent);
  }
}
