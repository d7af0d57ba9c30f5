/*
 * Fetches the categories file in the background and writes the text straight into
 * activity.categoriesData, then onPostExecute calls activity.showCategories on the UI thread.
 * Failures are printed and swallowed, so showCategories runs after every run that isn't cancelled,
 * whether or not data arrived.
 */
package com.zalvonex.collection;

import android.os.AsyncTask;

public class CategoriesLoadTask extends AsyncTask<Void,Void,Void> {
	final CollectionActivity activity;

	@Override
	protected Void doInBackground(final Void... params){
		return loadCategories(params);
	}

	@Override
	protected void onPostExecute(final Void result){
		onCategoriesLoaded(result);
	}

	public CategoriesLoadTask(CollectionActivity activity) {
		this.activity = activity;
	}

	protected Void loadCategories(final Void... params) {
		try {
			final String base = activity.app.getConfigValue("CDN.URL");
			String directoryPrefix = activity.app.getConfigValue("CDN.DirectoryPrefix");
			if(base != null){
				if(directoryPrefix == null){
					// A missing prefix becomes empty, which gives base + "/categories.js". The
					// prefix is joined with no separator of its own, so a prefix "img" would give
					// base + "/imgcategories.js".
					directoryPrefix = "";
				}
				activity.categoriesData = activity.app.fetchWithRetry(base + "/" + directoryPrefix + "categories.js", 2, 0);
				// fall back to the second CDN when the first one returned nothing
				if(activity.categoriesData == null){
					final String base2 = activity.app.getConfigValue("CDN.URL2");
					if(base2 != null){
						activity.categoriesData = activity.app.fetchWithRetry(base2 + "/" + directoryPrefix + "categories.js", 2, 0);
					}					
				}
			}
		} catch (final Exception exception){
			exception.printStackTrace();
		}
		return null;
	}

	protected void onCategoriesLoaded(final Void result) {
		activity.showCategories();
	}


}
