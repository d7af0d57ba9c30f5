/*
 * Reads CDN.URL and replaces app.remoteConfig only when the fetch returned a JSON object, so a
 * failed fetch keeps the earlier config. Whatever the outcome, onPostExecute stamps lastConfigTime
 * and calls onDataLoaded.
 */
package com.zalvonex.main;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Fetches the remote config off the UI thread, then applies the config on the UI thread, with or
 * without a remote copy.
 */
public class ConfigFetchTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	public ConfigFetchTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MainApplication app = activity.app;
		String base = app.getConfigValue("CDN.URL");
		if (base != null) {
			String prefix = app.getConfigString("CDN.DirectoryPrefix", "");
			// For base B, an empty prefix and configKey "collection", the request goes to
			// B/collection.js; 2 and 0 are passed through to fetchWithRetry.
			JSONObject config = app.fetchWithRetry(base + "/" + prefix + app.configKey + ".js", 2, 0);
			if (config != null)
				app.remoteConfig = config;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.lastConfigTime = activity.app.nowSeconds();
		activity.onDataLoaded();
	}
}
