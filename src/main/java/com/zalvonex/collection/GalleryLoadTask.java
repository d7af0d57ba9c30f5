/*
 * Runs in the background to fill the activity's image list for its category, then calls back to
 * the activity on the UI thread. The "Favorites" category comes from the activity's local
 * favorites. Every other category is fetched as JSON, first from the primary CDN and then from a
 * backup CDN if that fails. Results are written straight into the shared activity fields images,
 * jsonData and cdnUrl, which onDataLoaded then reads.
 */
package com.zalvonex.collection;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryLoadTask extends AsyncTask<Void, Void, Void> {

  final CollectionGalleryActivity activity;

  public GalleryLoadTask(CollectionGalleryActivity activity) {
    this.activity = activity;
  }

  protected Void doInBackground(Void... params) {
    // Load the data from the update server
    // First check if it's the favorites category. Can't load web page for favs
    if (activity.category.equals("Favorites")) {
      activity.images = activity.loadFavorites();
    } else {
      String cdnPrefix = activity.app.getConfigValue("CDN.DirectoryPrefix");
      // A missing prefix becomes empty, so the address is cdnUrl + "/" + category + ".js".
      if (cdnPrefix == null) cdnPrefix = "";
      activity.jsonData = activity.app.fetchWithRetry(activity.cdnUrl + "/" + cdnPrefix + activity.category + ".js", 2, 0);
      if (activity.jsonData == null) {
        // try the backup
        String cdnUrl2 = activity.app.getConfigValue("CDN.URL2");
        if (cdnUrl2 != null) {
          activity.jsonData = activity.app.fetchWithRetry(cdnUrl2 + "/" + cdnPrefix + activity.category + ".js", 2, 0);
          if (activity.jsonData != null) {
            // Remembers the backup server as cdnUrl once it has answered.
            activity.cdnUrl = cdnUrl2;
          }
        }
      }

      // If both servers fail, images keeps whatever it held before and onDataLoaded still runs.
      if (activity.jsonData != null) {
        JSONArray myImages = activity.jsonData.optJSONArray("Images");
        int publishDateFilter = activity.app.getIntConfig("GALLERY.PublishDateFilter");
        if (publishDateFilter == 1) {
          String today = activity.app.today();
          activity.images = new JSONArray();
          for (int i = 0; i <= myImages.length() - 1; i++) {
            JSONObject image = myImages.optJSONObject(i);
            if (image != null) {
              String pubDate = image.optString("pub");
              if (pubDate != null && pubDate.length() > 0) {
                // if publish date is after today, don't include in the gallery images list
                if (today.compareTo(pubDate) >= 0) {
                  activity.images.put(image);
                }
              } else {
                // optString gives "" for a missing key, so entries with no publish date are always
                // kept.
                activity.images.put(image);
              }
            }
          }

        } else {
          // Without the filter, the fetched array is used as-is, future-dated entries included.
          activity.images = myImages;
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    // onPostExecute runs on the UI thread and hands off to a separate protected hook that a
    // subclass can override.
    onGalleryLoaded(result);
  }

  protected void onGalleryLoaded(Void result) {
    activity.onDataLoaded();
  }
}
