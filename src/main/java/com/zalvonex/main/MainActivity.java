/*
 * Sets up application-wide state at creation and, once config data arrives, drives promotional
 * prompts and notifications. onCreate copies ad and tracking keys into the shared application
 * object, loads the UUID, install time and bundled JSON config asset, measures the screen and
 * builds the image cache. onPostCreate starts a config fetch, and onResume starts another once the
 * activity is over five seconds old and lastConfigTime is over an hour old. onDataLoaded then
 * enables tracking, offers, the rate, bonus app, update and buy prompts, notification scheduling
 * and Amazon ads, with promptShown limiting each config cycle to one prompt. Prompt counters and
 * timers live in shared preferences under keys prefixed by a prompt id.
 */
package com.zalvonex.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.amazon.device.ads.AdRegistration;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity
{
	/**
	 * Seconds value taken in onCreate; onResume only reconfigures once more than 5 seconds have
	 * passed since it.
	 */
	protected int launchTime;
	/**
	 * Compared with the current seconds in onResume; a reconfigure needs it to be more than 3600
	 * seconds old.
	 */
	protected int lastConfigTime;
	protected boolean adsEnabled;
	protected String tapjoyAppId;
	protected String tapjoySecret;
	/**
	 * Set when the rate, bonus app, update or buy prompt is shown so the later checks in the same
	 * cycle skip; cleared in onCreate and reconfigure.
	 */
	protected boolean promptShown;
	protected String bannerAdUnitId;
	protected String interstitialAdUnitId;
	protected String amazonAppId;
	protected String bannerAdUnitIdLarge;
	protected String interstitialAdUnitIdLarge;
	/**
	 * Base name of the bundled config asset, opened as assetName + ".js", and also copied into
	 * app.configKey.
	 */
	protected String assetName;
	protected String trackingId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (app.isTrialVersion())
		{
			shareAll();
		}

		/*
		 * Reset prompt state and note launch time
		 */
		promptShown = false;

		// Starts true; onBackPressed clears it when bonus apps are shown on exit.
		exitPending = true;
		launchTime = app.nowSeconds();

		/*
		 * Store a copy of config keys in the application
		 */
		app.versionCode = 0;
		// The fields are copied as they stand at this point, so values set on them later do not
		// reach the application; adsEnabled lands in app.proEnabled.
		app.bannerAdUnitId = bannerAdUnitId;
		app.interstitialAdUnitId = interstitialAdUnitId;
		app.bannerAdUnitIdLarge = bannerAdUnitIdLarge;
		app.interstitialAdUnitIdLarge = interstitialAdUnitIdLarge;
		app.proEnabled = adsEnabled;
		app.tapjoyAppId = tapjoyAppId;
		app.tapjoySecret = tapjoySecret;
		app.amazonAdsEnabled = false;
		app.configKey = assetName;

		/*
		 * Get version info
		 */
		try
		{
			// If the lookup fails versionCode stays 0, and shouldPrompt compares stored codes
			// against that value.
			app.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/*
		 * Load UUID, installation time and local config
		 */
		initUuid();
		loadInstallTime();
		// Sets app.localConfig, which later config lookups can read; it runs before the screen and
		// cache setup below.
		loadConfigAsset();

		/*
		 * Reset session state
		 */
		app.resetSession();

		/*
		 * Read screen resolution, density and size
		 */
		try
		{
			DisplayMetrics mMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
			app.screenHeight = mMetrics.heightPixels;
			app.screenWidth = mMetrics.widthPixels;
			// Multiplying by 1.0 forces floating division; 1280 / 720 gives 1.78, where integer
			// division would give 1.
			app.aspectRatio = (float) (app.screenHeight * 1.0 / app.screenWidth);
			app.screenDpi = mMetrics.densityDpi;
			app.screenDiagonal = this.getScreenDiagonal();
			app.screenSize = this.getScreenLayoutSize();
			// Converting 1000 dp and dividing back keeps fractional scale; a result of 1330 gives
			// a density of 1.33.
			app.density = app.dpToPx(1000) / 1000.f;
			// The == tests work because getScreenLayoutSize returns string literals, which are
			// interned; large gives 1.33, xlarge 1.66, anything else 1.0.
			if (app.screenSize == "large")
				app.textScale = 1.33f;
			else if (app.screenSize == "xlarge")
				app.textScale = 1.66f;
			else
				app.textScale = 1.0f;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/*
		 * Set up the image cache
		 */
		initImageCache();

		/*
		 * Unlocked users get no promotions
		 */
		if (app.isProUnlocked())
		{
			// Unlocked users get no promotions: proEnabled is turned off and bannerAdUnitId is
			// cleared after the copies above.
			app.proEnabled = false;
			app.bannerAdUnitId = null;
		}

		/*
		 * Internationalization
		 */
		detectRegion();
	}

	/* Can be overriden */
	public void shareAll()
	{
	}

	@Override
	public void onResume()
	{
		/*
		 * Reconfigure if enough time has passed since launch and since the last config.
		 */
		if (this.launchTime + 5 < app.nowSeconds())
		{
			if (this.lastConfigTime + 3600 < app.nowSeconds())
				reconfigure();
		}
		super.onResume();
	}

	/* Reconfigure */
	public void reconfigure()
	{
		/*
		 * 1. Flag that we should reconfig.
		 * 2. Launch a new config task
		 * 3. Track the call.
		 */
		initImageCache();
		// Clearing promptShown lets the new config's prompts appear again, and nulling
		// remoteConfig drops the old remote values before the fetch replaces them.
		promptShown = false;
		app.remoteConfig = null;
		new ConfigFetchTask(this).execute();
		app.trackPageView("app_reconfig");
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// The first config fetch of each creation; later fetches come from reconfigure.
		new ConfigFetchTask(this).execute();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		/*
		 * Schedule notifications
		 */
		if (app.getIntConfig("NOTIFY") == 1)
		{
			scheduleNotifications();
		}

		/*
		 * Reset ad time if it is not after install time
		 */
		if (app.localAdLastTime <= app.installTime)
			app.localAdLastTime = 0;

		/*
		 * Try bonus apps on exit
		 */
		if (app.proEnabled && (app.getIntConfig("PUB.AppWallOnExit") == 1 || app
				.getIntConfig("PUB.BonusAppsOnExit") == 1))
		{
			// When the bonus apps are shown, exitPending is cleared before super.onBackPressed
			// runs.
			if (tryBonusApps(false))
				exitPending = false;
		}

		super.onBackPressed();
	}

	/*
	 * Sets up the image cache
	 */
	private void initImageCache()
	{
		app.imageCache = new BoundedLinkedMap(this,
				21, // t_size
				0.75f, // loadFactor
				true, // true = use access order instead of insertion order.
				20); // max
		// The synchronized wrapper routes every access through one lock; only the wrapper is kept
		// in app.imageCache.
		app.imageCache = Collections.synchronizedMap(app.imageCache);
	}

	/*
	 * Ensures install time defaults
	 */
	private void loadInstallTime()
	{
		if (app.prefs == null || app.prefsEditor == null)
			return;

		int now = app.nowSeconds();
		app.installTime = app.prefs.getInt("installTime", 0);
		// A missing value (0) or a time in the future, as after a clock change, is replaced by now
		// and saved.
		if (app.installTime == 0 || app.installTime > now)
		{
			app.installTime = now;
			try
			{
				app.prefsEditor.putInt("installTime", app.installTime);
				app.prefsEditor.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If saving fails, install time falls back to 25 hours ago (86400 + 3600 seconds);
				// a now of 200000 gives 110000.
				app.installTime = now - (1 * 24 * 60 * 60 + 3600);
			}
		}
	}

	/*
	 * Ensures UUID generation
	 */
	private void initUuid()
	{
		String uuid = app.prefs.getString("UUID", "");
		if (uuid == null || uuid.length() <= 0)
		{
			// The hash is only written to preferences; nothing here copies it into an application
			// field.
			String hash = MainApplication.md5(Math.random() + Math.random()
					+ app.nowSeconds() + "SKOL");
			try
			{
				app.prefsEditor.putString("UUID", hash);
				app.prefsEditor.commit();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 * Loads the local JSON config from assets
	 */
	private void loadConfigAsset()
	{
		String jsonString = "{}";
		try
		{
			// On any IOException jsonString stays "{}", so localConfig becomes an empty object.
			InputStream is = getAssets().open(this.assetName + ".js");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			jsonString = new String(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		/*
		 * Moves string data into local data element
		 */
		try
		{
			// On a JSONException localConfig keeps whatever value it had before.
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			app.localConfig = json;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * Apply config settings and show prompts
	 */
	@Override
	protected void onDataLoaded()
	{
		super.onDataLoaded();

		// Prompt order matters: rate comes first, then bonus apps, update and buy, and whichever
		// is shown first sets promptShown and blocks the rest.
		app.initLocalAds();

		/*
		 * Shows offers
		 */
		if (app.getIntConfig("IP") == 1)
			connectTapjoy();

		/*
		 * Starts Tracking
		 */
		if (app.getIntConfig("AN.MY") == 1 || app.getIntConfig("AN.SK") == 1)
		{
			// Tracking is enabled by either AN.MY or AN.SK, while starting the tracker depends
			// separately on AN.
			app.trackingEnabled = true;
		}
		else
		{
			app.trackingEnabled = false;
		}
		if (app.getIntConfig("AN") == 1)
			app.startTracking(this.trackingId);

		/*
		 * Rate prompt
		 */
		if (app.getIntConfig("APR") == 1 &&
				app.getConfigValue("APR.Message") != null)
		{
			showRateDialog();
		}

		/*
		 * Display our bonus app list
		 */
		if (!promptShown && app.getIntConfig("PUB.BonusAppsOnLaunch") == 1)
		{
			if (tryBonusApps(true))
			{
				promptShown = true;
			}
		}

		/*
		 * Works with update app prompt support
		 */
		if (app.getIntConfig("UPDATE.VersionCode") > 0 &&
				app.getConfigValue("UPDATE.Message") != null)
		{
			showUpdateDialog();
		}

		/*
		 * Upgrade prompt
		 */
		if (app.getIntConfig("APB") == 1 &&
				app.getConfigValue("APB.Message") != null &&
				app.getConfigValue("APB.URL") != null)
		{
			showBuyDialog();
		}

		/*
		 * Schedule notifications
		 */
		if (app.getIntConfig("NOTIFY") == 1)
		{
			scheduleNotifications();
		}

		if (app.isProUnlocked())
			app.trackScreen("ACTION/UnlockPostConfigTrue");

		/*
		 * Amazon ads setup
		 */
		if (app.getIntConfig("PUB.AMZ.Ads") == 1 &&
				this.amazonAppId != null)
		{
			try
			{
				// amazonAdsEnabled is set only if this call returns without throwing.
				AdRegistration.setAppKey(this.amazonAppId);
				app.amazonAdsEnabled = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 * Connect to Tapjoy within the configured number of days
	 */
	private void connectTapjoy()
	{
		// A value of 0 becomes 2 days, so offers connect only while elapsed time is at most 172800
		// seconds.
		int dayRange = app.getIntConfig("IP.Days");
		if (dayRange == 0)
		{
			dayRange = 2;
		}

		if (this.getElapsedTime() > (dayRange * 86400))
			return;

		// An IP.JO of -1 turns the connection off, and both Tapjoy keys must be set.
		if (app.getIntConfig("IP.JO") != -1 &&
				app.tapjoyAppId != null &&
				app.tapjoySecret != null)
		{
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
					app.tapjoyAppId,
					app.tapjoySecret);
		}
	}

	/*
	 * Call the store to rate
	 */
	private void showRateDialog()
	{
		/*
		 * Ensures we 1) can prompt 2) have not done this yet 3) we have been here enough times
		 */
		if (!promptShown && shouldPrompt("rate") && app.prefs.getInt("rateDone", 0) <= 0)
		{
			// shouldPrompt has already counted this launch, so with APR.UsesUntilPrompt 3 the
			// dialog becomes possible on the fourth counted launch.
			int count = app.prefs.getInt("rateLaunchCount", 0);
			int uses = app.getIntConfig("APR.UsesUntilPrompt");
			if (count > uses)
			{
				/*
				 * Ensures at least X days have passed
				 */
				int initTime = app.prefs.getInt("rateInitTime", 0);
				int reminderCall = app.prefs.getInt("rateReminder", 0);
				int days = 0;

				// rateReminder is reset to 0 by shouldPrompt on a version change, selecting
				// DaysUntilPrompt; a value of 1 selects TimeBeforeReminding.
				if (reminderCall == 1)
				{
					days = app.getIntConfig("APR.TimeBeforeReminding");
				}
				else
				{
					days = app.getIntConfig("APR.DaysUntilPrompt");
				}

				// With days 3 and an init time of T, the prompt waits until now is at least T +
				// 259200.
				if (app.nowSeconds() >= (days * 86400) + initTime)
				{
					String message = app.getConfigValue("APR.Message");
					// The caller has already checked that APR.Message is non-null; the + "" turns
					// a missing NAME into the text "null".
					message = message.replace("%@", app.getConfigValue("NAME") + "");

					String title = "Rate " + app.getConfigValue("NAME") + "!";
					String url = app.getConfigValue("APR.URL");
					// Without a configured URL the store link is built from the package name,
					// pointing to the Amazon store for trial builds.
					if (url == null)
					{
						try
						{
							String packId = getPackageManager()
									.getPackageInfo(getPackageName(), 0).packageName;
							url = "market://details?id=" + packId;
							if (app.isTrialVersion())
								url = "amzn://apps/android?p=" + packId;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return;
						}
					}

					// Set before show, so a failed show still blocks the later prompts in this
					// cycle.
					promptShown = true;

					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setCancelable(true);
					dlg.setTitle(title);
					dlg.setMessage(message);
					dlg.setInverseBackgroundForced(true);
					dlg.setPositiveButton("Yes!", new RateYesListener(this, url));
					dlg.setNeutralButton("Later...", new RateLaterListener(this));
					dlg.setNegativeButton("No", new RateNoListener(this));

					AlertDialog dialog = dlg.create();
					try
					{
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/*
	 * Call the store to update app
	 */
	private void showUpdateDialog()
	{
		/*
		 * Ensures we can prompt
		 */
		if (promptShown)
			return;

		int minVersion = app.getIntConfig("UPDATE.VersionCode");
		// shouldPrompt runs, and counts a launch, only when the installed version is below
		// UPDATE.VersionCode.
		if (app.versionCode < minVersion && shouldPrompt("update") &&
				app.prefs.getInt("updateDone", 0) <= 0)
		{
			int updateMax = app.getIntConfig("UPDATE.UsesMaxPrompt");
			// After shouldPrompt the count is at least 1, so an UPDATE.UsesMaxPrompt of 0 stops
			// every update prompt.
			if (app.prefs.getInt("updateLaunchCount", 0) <= updateMax)
			{
				int updateSkip = app.getIntConfig("UPDATE.PromptEvery");
				if (updateSkip == 0)
					updateSkip = 3;

				// Prompts fall on counts 1, 4, 7 with the default of 3, and on every count with 1.
				if ((app.prefs.getInt("updateLaunchCount", 0) - 1) % updateSkip != 0)
					return;

				String message = app.getConfigValue("UPDATE.Message");
				message = message.replace("%@", app.getConfigValue("NAME") + "");

				String title = "Update " + app.getConfigValue("NAME") + "!";
				String url = app.getConfigValue("UPDATE.URL");
				if (url == null)
				{
					try
					{
						String packId = getPackageManager()
								.getPackageInfo(getPackageName(), 0).packageName;
						url = "market://details?id=" + packId;
						if (app.isTrialVersion())
							url = "amzn://apps/android?p=" + packId;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
				}

				promptShown = true;

				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setCancelable(true);
				dlg.setTitle(title);
				dlg.setMessage(message);
				dlg.setInverseBackgroundForced(true);
				dlg.setPositiveButton("Get it!", new UpdateYesListener(this, url));
				dlg.setNegativeButton("Later...", new UpdateLaterListener(this));

				AlertDialog dialog = dlg.create();
				try
				{
					dialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * Prompt to upgrade to the paid app
	 */
	void showBuyDialog()
	{
		/*
		 * Ensures we can prompt
		 */
		if (promptShown)
			return;

		if (shouldPrompt("buy"))
		{
			int done = app.prefs.getInt("buyDone", 0);
			if (done <= 0)
			{
				int count = app.prefs.getInt("buyLaunchCount", 0);
				int uses = app.getIntConfig("APB.UsesUntilPrompt");
				if (count > uses)
				{
					/*
					 * Ensures at least X days have passed
					 */
					int initTime = app.prefs.getInt("buyInitTime", 0);
					int reminderCall = app.prefs.getInt("buyReminder", 0);
					int days = 0;

					if (reminderCall == 1)
					{
						days = app.getIntConfig("APB.TimeBeforeReminding");
					}
					else
					{
						days = app.getIntConfig("APB.DaysUntilPrompt");
					}

					if (app.nowSeconds() >= (days * 86400) + initTime)
					{
						String message = app.getConfigValue("APB.Message");
						// The upgrade name falls back to NAME and fills both the title and the
						// "%@" placeholder; APB.URL was checked non-null by the caller.
						String upgradeName = app.getConfigValue("APB.Name");
						if (upgradeName == null)
							upgradeName = app.getConfigValue("NAME");

						String title = "Upgrade to " + upgradeName + "!";
						message = message.replace("%@", upgradeName + "");

						String url = app.getConfigValue("APB.URL");

						promptShown = true;

						AlertDialog.Builder dlg = new AlertDialog.Builder(this);

						dlg.setCancelable(true);
						dlg.setTitle(title);
						dlg.setMessage(message);
						dlg.setInverseBackgroundForced(true);
						dlg.setPositiveButton("Upgrade!", new BuyYesListener(this, url));
						dlg.setNeutralButton("Later...", new BuyLaterListener(this));
						dlg.setNegativeButton("No", new BuyNoListener(this));

						AlertDialog dialog = dlg.create();
						try
						{
							dialog.show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/*
	 * Checks if a prompt can be shown and increments launch counter
	 */
	private boolean shouldPrompt(String id)
	{
		// A new version code resets the launch count, init time, reminder and done flags for this
		// id.
		if (app.prefs.getInt(id + "VersionCode", 0) != app.versionCode)
		{
			app.prefsEditor.putInt(id + "VersionCode", app.versionCode);
			app.prefsEditor.putInt(id + "LaunchCount", 0);
			app.prefsEditor.putInt(id + "InitTime", app.nowSeconds());
			app.prefsEditor.putInt(id + "Reminder", 0);
			app.prefsEditor.putInt(id + "Done", 0);
			app.prefsEditor.commit();
		}

		// The count is read before the increment and compared after the commit; 2 becoming 3
		// returns true, and each call counts one launch for the id.
		int numLaunches = app.prefs.getInt(id + "LaunchCount", -1);
		app.prefsEditor.putInt(id + "LaunchCount", app.prefs.getInt(id + "LaunchCount", 0) + 1);
		app.prefsEditor.commit();
		return (numLaunches != app.prefs.getInt(id + "LaunchCount", -1));
	}

	/*
	 * Builds the list of scheduled notifications from config, stores it and schedules it.
	 */
	public void scheduleNotifications()
	{
		if (app.getIntConfig("NOTIFY") == 1)
		{
			// With NOTIFY.InstalledAge 86400 and an install 3600 seconds ago, nothing is
			// scheduled; 0 disables the age check.
			int delta = app.nowSeconds() - app.installTime;
			int maxTime = this.app.getIntConfig("NOTIFY.InstalledAge");
			if (maxTime != 0 && delta < maxTime)
				return;

			// Class.toString() yields "class " plus the name, a prefix that
			// AlarmNotificationReceiver strips.
			String activityClassName = getClass().toString();
			AlarmManager alarmManager = (AlarmManager) getSystemService(
					Context.ALARM_SERVICE);
			NotificationManager aNotificationManager;
			try
			{
				aNotificationManager = (NotificationManager) getApplicationContext()
						.getSystemService(
								Context.NOTIFICATION_SERVICE);
				aNotificationManager.cancelAll();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				Intent intent = new Intent(getApplicationContext(),
						AlarmNotificationReceiver.class);
				PendingIntent alarmIntent = PendingIntent.getService(
						getApplicationContext(),
						0,
						intent,
						0);
				try
				{
					// Cancels the alarm matching this pending intent before the new list is
					// scheduled.
					alarmManager.cancel(alarmIntent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String mtitle = app.getConfigValue("NOTIFY.Action");
			String ticker = app.getConfigValue("NOTIFY.Ticker");

			// A value of 0 means 86400 seconds per day; a smaller value such as 60 turns each
			// configured day into a minute.
			int secondsMultiplier = app.getIntConfig("NOTIFY.DaysSeconds");
			if (secondsMultiplier == 0)
				secondsMultiplier = 86400;

			JSONArray nextNotifications = new JSONArray();
			// At most 10 entries; the loop stops at the first entry with no body, 0 days or more
			// than 20 days.
			for (int i = 0; i < 10; i++)
			{
				String message;
				int daysAway;

				try
				{
					message = app.getConfigValue("NOTIFY." + i + ".Body");
					daysAway = app.getIntConfig("NOTIFY." + i + ".Days");
					if (message == null || daysAway == 0 || daysAway > 20)
						break;

					// The offset is int arithmetic before it is added to the clock; at the default
					// multiplier the 20-day limit keeps it at or below 1,728,000,000 ms.
					long triggerTime = (1000 * secondsMultiplier * daysAway)
							+ System.currentTimeMillis();

					JSONObject o = new JSONObject();
					o.put("notification_message", message);
					o.put("notification_title", mtitle);
					if (ticker != null)
						o.put("notification_ticker", ticker);
					o.put("notification_activity_class_name", activityClassName);
					o.put("notification_target_alarm_millis", triggerTime);
					nextNotifications.put(o);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					break;
				}
			}

			app.prefsEditor.putString("ScheduledNotifications", nextNotifications.toString());
			app.prefsEditor.commit();

			try
			{
				// Re-reads the just-stored list and uses it when it parses to a non-empty array;
				// on a parse failure the built list is used.
				String listJson = app.prefs.getString("ScheduledNotifications", "[]");
				JSONArray stored = (JSONArray) new JSONTokener(listJson).nextValue();
				if (stored.length() > 0)
					nextNotifications = stored;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Uses the same JSON string format that BootUpReceiver reads back from preferences at
			// boot.
			app.scheduleNotifications(nextNotifications.toString());
		}
	}

	/*
	 * Region detection from locale, SIM and network
	 */
	public void detectRegion()
	{
		/*
		 * Defaults
		 */
		app.simCountry = "null";
		// The defaults are the text "null", not null references, and stay so for any source that
		// fails.
		app.networkCountry = "null";
		app.localeCountry = "null";

		/*
		 * Country from locale
		 */
		try
		{
			app.localeCountry = Locale.getDefault().getCountry().toLowerCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		/*
		 * Country codes from SIM and network
		 */
		try
		{
			TelephonyManager tel = (TelephonyManager) getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tel != null)
			{
				// Empty ISO codes become "null", and all codes are lowercased to match the locale
				// country.
				app.simCountry = tel.getSimCountryIso();
				app.networkCountry = tel.getNetworkCountryIso();
				if (app.simCountry == null || app.simCountry.length() == 0)
					app.simCountry = "null";
				if (app.networkCountry == null || app.networkCountry.length() == 0)
					app.networkCountry = "null";
				app.simCountry = app.simCountry.toLowerCase();
				app.networkCountry = app.networkCountry.toLowerCase();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Return small, normal, large or xlarge, or an empty string in the case of detection failure
	 */
	public String getScreenLayoutSize()
	{
		// The mask keeps only the size bits; a size matching no case, such as undefined, returns
		// "".
		int x = (this.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK);
		String name = "";
		switch (x)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				name = "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				name = "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				name = "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				name = "xlarge";
				break;
		}
		return name;
	}
}
