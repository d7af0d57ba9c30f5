/*
 * Stand-in for the Google Analytics tracker (the old SDK is not served here): it keeps what it is
 * sent, the account it was started with, the custom variables and the page views.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;

	public String accountId;
	public int dispatchPeriod;
	public final Map<Integer, String> customVars = new HashMap<Integer, String>();
	public final List<String> pageViews = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	/** Sets the dispatch period in seconds. */
	public void setDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}

	public boolean setCustomVar(int index, String name, String value) {
		customVars.put(index, name + "=" + value);
		return true;
	}

	/**
	 * This only records the path, whereas the Google Analytics SDK queues a hit for its next
	 * dispatch.
	 */
	public void trackPageView(String path) {
		pageViews.add(path);
	}
}
