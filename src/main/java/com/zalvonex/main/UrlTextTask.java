/*
 * doInBackground reads only urls[0] and ends every line with a newline. It logs the answer through
 * app.logEvent and returns it. Any failure prints the stack trace and returns null, and nothing is
 * logged then.
 */
package com.zalvonex.main;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Requests the given URL off the UI thread (the stats push) and reads the answer.
 */
public class UrlTextTask extends AsyncTask<String, Void, String> {
	final MainApplication app;

	public UrlTextTask(MainApplication app) {
		this.app = app;
	}

	@Override
	protected String doInBackground(String... urls) {
		StringBuilder text = new StringBuilder();
		try {
			URLConnection uc = new URL(urls[0]).openConnection();
			// Five-second connect and read limits stop an unresponsive server from holding the
			// background thread for long.
			uc.setConnectTimeout(5000);
			uc.setReadTimeout(5000);
			// try-with-resources closes the reader, and the stream beneath it, even when readLine
			// throws.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null)
					text.append(line).append("\n");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		app.logEvent("stats answer: " + text);
		return text.toString();
	}
}
