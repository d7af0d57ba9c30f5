/*
 * Handles a dialog button press by recording an "ACTION/MoreOriginal" page view, then opening the
 * URL fixed at construction with a view intent.
 */
package com.zalvonex.collection;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
  final private String url;
  final MoreDialogBuilder owner;

  OpenUrlClickListener(MoreDialogBuilder owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    owner.activity.app.trackPageView("ACTION/MoreOriginal");

    // The stored string is parsed as given, without any checks.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    owner.activity.startActivity(intent);
  }
}
