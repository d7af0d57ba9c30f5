/*
 * Stand-in for the Amazon ad SDK's banner (not served here): an empty view; a load answers the
 * listener on the main thread, loaded once an app id is registered (ch.a), else failed.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements ae {
	private bn listener;
	private int timeout;
	private int loads;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(bn listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Loads counted so far. */
	public int getLoadCount() {
		return loads;
	}

	public boolean a(cx options) {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (ch.appId != null) {
					listener.a(AdLayout.this, new cf());
				}
				else {
					listener.a(AdLayout.this, new bb("no app id"));
				}
			}
		});
		return true;
	}
}
