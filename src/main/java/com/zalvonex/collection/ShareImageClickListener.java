/*
 * Shares the image currently shown once it has loaded. A message is built from a configured
 * template by replacing placeholder words with the app name, the share URL, and the image's "img",
 * "src", "lic" and "art" fields. Depending on configuration, it is then sent either with the
 * loaded bitmap attached or as plain text carrying the image URL.
 */
package com.zalvonex.collection;

import android.view.View;

import org.json.JSONObject;

class ShareImageClickListener implements View.OnClickListener {
  final CollectionGalleryActivity activity;
  private final ImageLoadTask loader;
  private final String imageUrl;
  private final JSONObject info;
  private final CollectionGalleryActivity galleryActivity;

  ShareImageClickListener(CollectionGalleryActivity activity, ImageLoadTask loader, String imageUrl, JSONObject info, CollectionGalleryActivity galleryActivity) {
    this.activity = activity;
    this.loader = loader;
    this.imageUrl = imageUrl;
    this.info = info;
    this.galleryActivity = galleryActivity;
  }
  public void onClick(final View v) {
    // Does nothing until the loader has delivered a bitmap, or while the activity's throttle check
    // says so.
    if (loader.result != null && !activity.shouldThrottle()) {
      String name = activity.app.getConfigValue("NAME");
      if (name == null) name = "";
      String fullUrl = info.optString("img", "");
      String sourceUrl = info.optString("src", "");
      String license = info.optString("lic", "");
      // The raw "lic" value is turned into a display name by the activity before it is
      // substituted.
      license = activity.licenseName(license);
      String artistName = info.optString("art", "");

      activity.app.trackPageView("ACTION/ShareImage");
      String message = activity.app.getConfigValue("SHARE.ImageMessageBody");
      if (message == null) message = "";
      // Replacements run in order on plain text. For example, "Get NAME at APPURL" with NAME "Art"
      // first becomes "Get Art at APPURL". A substituted value that contains a later placeholder
      // word is replaced too.
      message = message.replace("NAME", name);
      message = message.replace("APPURL", activity.app.getConfigValue("SHARE.URL"));
      message = message.replace("FULLURL", fullUrl);
      message = message.replace("SOURCEURL", sourceUrl);
      message = message.replace("LICENSE", license);
      message = message.replace("ARTIST", artistName);
      String subject = activity.app.getConfigValue("SHARE.ImageMessageSubject");

      // When the setting is 1, the bitmap travels as an attachment, so the IMAGEURL word is
      // removed; otherwise the image link goes into the text.
      if (activity.app.getIntConfig("SHARE.ImageIntent") == 1) {
        message = message.replace("IMAGEURL", "");
        galleryActivity.launchShareImage(message, subject, "Share!", loader.result);
      } else {
        message = message.replace("IMAGEURL", imageUrl);
        galleryActivity.sendMessage(message, subject, "Share!");
      }
    }
  }
}
