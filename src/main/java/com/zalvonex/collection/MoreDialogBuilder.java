/*
 * Shows a three-button dialog for one image's JSON object. Each button's listener gets this
 * builder plus its target, so what a choice does is decided in those listener classes. Every call
 * logs ACTION/More.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Builds the More dialog of one image: its source page, its original image (the "img" URL, else
 * the CDN's full image), or cancel.
 */
class MoreDialogBuilder {
  final CollectionGalleryActivity activity;

  MoreDialogBuilder(CollectionGalleryActivity activity) {
    this.activity = activity;
  }

  void show(JSONObject image) {
    activity.app.trackPageView("ACTION/More");
    // optString returns "" for a missing img, which picks the fallback; for base cat1 the URL
    // becomes cdnUrl + "/cat1.jpg".
    String url = image.optString("img");
    if (url.length() == 0)
      url = activity.cdnUrl + "/" + image.optString("base") + ".jpg";
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setTitle("More");
    builder.setPositiveButton("Source Page", new MorePageClickListener(this, image));
    builder.setNeutralButton("Original Image", new OpenUrlClickListener(this, url));
    builder.setNegativeButton("Cancel", new MoreCancelClickListener(this));
    builder.create().show();
  }
}
