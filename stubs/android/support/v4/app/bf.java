/*
 * Stand-in for the Android support library's notification builder (not served here): it hands
 * on to android.app.Notification.Builder. a(int) is the small icon, a(text) the ticker,
 * a(intent) the tap's intent, b(int) the defaults, b(text) the content text and a() builds.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bf {
	private final Notification.Builder builder;

	public bf(Context context) {
		builder = new Notification.Builder(context);
		builder.setAutoCancel(true);
	}

	public bf a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public bf a(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public bf a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public bf b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	public bf b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
