/*
 * Handles a tap on the About control. It records an "ACTION/About" page view, then has the
 * activity write the stored artist info into its popup status view.
 */
package com.zalvonex.collection;

import android.view.View;

import org.json.JSONObject;

class AboutClickListener implements View.OnClickListener {
  private final JSONObject info;
  final CollectionGalleryActivity activity;

  AboutClickListener(CollectionGalleryActivity activity, JSONObject info) {
    this.activity = activity;
    this.info = info;
  }

  public void onClick(final View v) {
    activity.app.trackPageView("ACTION/About");
    activity.setArtistText(activity.popupStatus, info);
  }
}
