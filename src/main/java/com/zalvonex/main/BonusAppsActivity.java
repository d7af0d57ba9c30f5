package com.zalvonex.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonex.collection.LayoutIds;
import com.zalvonex.collection.ViewIds;

/*
 * Activity to display bonus/cross promotion apps.
 * Links on both icon and name for sake of large touch targets.
 */
public class BonusAppsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.bonus_apps_activity);

		// Up to 9 slots, or 12 when aspectRatio, the height-to-width ratio, exceeds 1.6. For example,
		// 1280 / 720 = 1.78 gives 12.
		int maxCount = 9;
		if (app.aspectRatio > 1.6)
			maxCount = 12;

		/*
		 * Scale title text
		 */
		TextView title = (TextView) findViewById(ViewIds.bonus_apps_title);
		app.applyTextScale(title);

		/*
		 * Creates close button
		 */
		ImageView button = (ImageView) findViewById(ViewIds.bonus_button_close);
		button.setOnClickListener(new BonusAppCloseListener(this));

		for (int i = 0; i < maxCount; i++)
		{
			try
			{
				// A failing slot is logged and skipped so the remaining slots still fill.
				showBonusApp(i);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 * Shows, updates and scales bonus app data
	 */
	protected void showBonusApp(int which)
	{
		// Ids are looked up by name as i_bonus_app_N and t_bonus_app_N. A missing id yields a null
		// view, which throws to the caller's catch.
		int resIcon = getResources().getIdentifier(
				"i_bonus_app_" + which,
				"id",
				getPackageName());
		int resName = getResources().getIdentifier(
				"t_bonus_app_" + which,
				"id",
				getPackageName());

		/*
		 * Hides icon and name
		 */
		ImageView icon = (ImageView) findViewById(resIcon);
		// Both views start hidden, so a slot without valid config never shows.
		icon.setVisibility(View.GONE);
		TextView name = (TextView) findViewById(resName);
		name.setVisibility(View.GONE);

		/*
		 * Coupled icon and app name
		 */
		String key = "PUB.BonusApps" + which;
		String data = app.getConfigValue(key);
		// The value must be a lowercase icon name, a colon, then the app name, for example
		// "foo:Foo App".
		if (data == null || !data.matches("^[a-z]+:.*$"))
			return;

		// Only the first two pieces are used, so an app name containing a colon is cut at that
		// colon.
		String[] parts = data.split(":");
		String iconName = parts[0];
		String appName = parts[1];

		int resId = getResources().getIdentifier(iconName, "drawable", getPackageName());
		icon.setImageDrawable(getResources().getDrawable(resId));
		name.setText(appName);

		/*
		 * Scaling for name
		 */
		app.applyTextScale(name);

		/*
		 * Where are we?
		 */
		String[] parts2 = app.getPackageName().split("\\.");
		// The last package segment, for example "x" from "com.zalvonex.x", fills the referrer
		// fields.
		String ourName = parts2[parts2.length - 1];

		/*
		 * Pick the store link
		 */
		String url;
		// Trial builds link to the Amazon store; others get a market link with the referrer
		// parameters.
		if (app.isTrialVersion())
		{
			url = "amzn://apps/android?p=com.zalvonex." + iconName;
		}
		else
		{
			url = "market://details?id=com.zalvonex." + iconName +
					"&referrer=utm_source%3D" + ourName +
					"%26utm_medium%3Ddev-bonus%26utm_campaign%3D" + ourName + "-bonus" +
					"%26adref%3D" + ourName + "-bonus";
		}

		/*
		 * Shows icon and supporting components
		 */
		icon.setOnClickListener(new BonusAppClickListener(this, iconName, url));
		name.setOnClickListener(new BonusAppTapListener(this, iconName, url));
		icon.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
	}

	/* Bonus apps load no data */
	@Override
	public void onDataLoaded()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
