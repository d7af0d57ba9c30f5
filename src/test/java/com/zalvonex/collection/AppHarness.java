/*
 * launch and start turn an intent into a fully set up Robolectric activity. waitFor drives the
 * main looper while it polls a condition, and texts flattens the visible text of a view tree.
 * Background tasks post their results to the main looper, so tests see them only because each
 * waitFor round idles that looper. Every helper resolves the package against the application that
 * context returns.
 */
package com.zalvonex.collection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and waits for its background tasks. */
public final class AppHarness {
	private AppHarness() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds the activity that the package manager's launch intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws Exception {
		// getLaunchIntentForPackage returns null when the manifest names no launcher activity, and
		// then the next line cannot read a component.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so onCreate has run and the
		// views exist when the controller returns.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Starts the activity named in the intent, as startActivity would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// The intent must name an explicit component, as the intents that getNextStartedActivity
		// returns for explicit starts do.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The ten-second deadline goes by wall clock; on timeout the method returns false instead
		// of throwing, so callers assert the result.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check lets posted onPostExecute callbacks run; the 20 ms sleep
			// gives background threads time between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The shown texts of a view tree, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is invisible or gone hides its whole subtree, so none of its texts are
		// collected.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		// Empty TextViews are dropped; a Button is a TextView, so its label is included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
