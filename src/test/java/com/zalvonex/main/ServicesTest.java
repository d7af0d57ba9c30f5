/*
 * Runs the app's notification, usage-stats, banner, interstitial and offer code after a real
 * launch against a local CDN server. Robolectric shadows record alarms, notifications, dialogs and
 * started activities. Each test serves a config through launch() and waits for the config pass,
 * then adjusts app fields, remote config or preferences and asserts through the shadows and the ad
 * and analytics classes' counters. gallery() opens a gallery screen, and a tap on its first image
 * is the page step that drives banner refresh and popup counting.
 */
package com.zalvonex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import com.amazon.device.ads.AdLayout;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mopub.mobileads.MoPubView;
import com.tapjoy.TapjoyConnect;
import com.zalvonex.collection.AppHarness;
import com.zalvonex.collection.CdnServer;
import com.zalvonex.collection.CollectionGalleryActivity;
import com.zalvonex.collection.ViewIds;
import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notifications, usage stats, banners, interstitials and offers, as the launched app runs them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private CdnServer server;
	private MainApplication app;
	private SharedPreferences prefs;

	@Before
	public void up() throws Exception {
		server = CdnServer.start();
		app = (MainApplication) AppHarness.context();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The static field keeps its value from earlier tests, so it is cleared before each one,
		// letting the offers test see a fresh connect.
		TapjoyConnect.appId = null;
	}

	@After
	public void down() {
		server.stop();
	}

	/** Serves the remote config (key, value, ...), launches the app and waits for the config pass. */
	private ActivityController<MainActivity> launch(String... kv) throws Exception {
		JSONObject cfg = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			cfg.put(kv[i], kv[i + 1]);
		server.put("/collection.js", cfg.toString());
		ActivityController<MainActivity> c = AppHarness.launch();
		// lastConfigTime turns positive only after the served config has been applied.
		assertTrue(AppHarness.waitFor(() -> c.get().lastConfigTime > 0));
		return c;
	}

	private BaseActivity gallery() throws Exception {
		Intent i = new Intent(app, CollectionGalleryActivity.class).putExtra("category", "Cats").putExtra("categoryDisplay", "Cats");
		BaseActivity g = (BaseActivity) AppHarness.start(i).get();
		assertTrue(AppHarness.waitFor(() -> g.findViewById(ViewIds.gallery_adview) != null));
		return g;
	}

	private static void click(BaseActivity g) throws Exception {
		g.findViewById(ViewIds.gallery_image_0).performClick();
		AppHarness.waitFor(() -> true);
	}

	private int stored() throws Exception {
		// Counts the stored notification list. A missing preference reads as "[]", which gives 0.
		return new JSONArray(prefs.getString("ScheduledNotifications", "[]")).length();
	}

	@Test
	public void notificationsAreScheduledPostedAndSetAgainOnBoot() throws Exception {
		long start = System.currentTimeMillis();
		// DaysSeconds 60 makes one notification day last 60 seconds, so entry 0 with Days 1 is due
		// one minute after launch. That is why the first alarm lies between 60 and 120 seconds
		// after start.
		launch("NOTIFY", "1", "NOTIFY.Ticker", "New pictures", "NOTIFY.DaysSeconds", "60",
				"NOTIFY.0.Body", "New cats", "NOTIFY.0.Days", "1", "NOTIFY.1.Body", "New dogs", "NOTIFY.1.Days", "2");
		AlarmManager am = app.getSystemService(AlarmManager.class);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		assertEquals(2, stored());
		// The earliest trigger is entry 0, the "New cats" notification.
		ScheduledAlarm first = java.util.Collections.min(alarms);
		assertTrue(first.getTriggerAtMs() >= start + 60000 && first.getTriggerAtMs() < start + 120000);

		// Sending the alarm's PendingIntent directly stands in for the alarm firing and posts that
		// one notification.
		first.operation.send();
		AppHarness.waitFor(() -> true);
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New pictures", posted.get(0).tickerText.toString());
		assertEquals("New cats", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Tapping the notification opens the app's launcher activity.
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), tap.getComponent());

		for (ScheduledAlarm a : alarms)
			am.cancel(a.operation);
		// With every alarm cancelled, the boot broadcast must rebuild both alarms from the stored
		// list for the count to return to 2.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHarness.waitFor(() -> true);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void notificationListStopsAtNoBodyZeroOrOver20DaysAndWaitsForInstalledAge() throws Exception {
		// Entry 0 at 20 days is kept. Entry 1 at 21 days is over 20, so the list stops there,
		// entry 2 is never read, and one entry is stored.
		MainActivity a = launch("NOTIFY", "1", "NOTIFY.0.Body", "a", "NOTIFY.0.Days", "20",
				"NOTIFY.1.Body", "b", "NOTIFY.1.Days", "21", "NOTIFY.2.Body", "c", "NOTIFY.2.Days", "1").get();
		assertEquals(1, stored());
		// each exit (back) builds and stores the list again
		app.remoteConfig.put("NOTIFY.1.Days", "0");
		a.onBackPressed();
		assertEquals(1, stored());
		// A missing body ends the list the same way.
		app.remoteConfig.put("NOTIFY.1.Days", "2").remove("NOTIFY.1.Body");
		a.onBackPressed();
		assertEquals(1, stored());

		// While the app is younger than NOTIFY.InstalledAge seconds, the count stays at 1. Moving
		// installTime back an hour lets all three entries in.
		app.remoteConfig.put("NOTIFY.1.Body", "b").put("NOTIFY.InstalledAge", "3600");
		a.onBackPressed();
		assertEquals(1, stored());
		app.installTime -= 3600;
		a.onBackPressed();
		assertEquals(3, stored());
	}

	private Uri stats;

	/** Waits for the stats request and decodes its events: URL-decoded Base64 of gzip. */
	private String statsEvents() throws Exception {
		assertTrue(AppHarness.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /stats?"))));
		String req = server.requests().stream().filter(r -> r.startsWith("GET /stats?")).findFirst().get();
		// Strips everything up to data= and URL-decodes the rest. The MIME Base64 decoder ignores
		// line breaks, and gunzipping the result gives the event text.
		String data = URLDecoder.decode(req.replaceAll(".*[?&]data=", ""), "UTF-8");
		byte[] gz = Base64.getMimeDecoder().decode(data);
		String events = new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes(), "UTF-8");
		// Dropping "GET " leaves the path and query for Uri to parse.
		stats = Uri.parse(req.substring(4));
		assertEquals("collection", stats.getQueryParameter("cfg"));
		assertEquals(app.installDate(), stats.getQueryParameter("install"));
		return events;
	}

	@Test
	public void pauseSendsTheBufferedPageViewsAsOneStatsRequest() throws Exception {
		// AN.MY.URL points stats at this test server's /stats path, so the request shows up in
		// server.requests().
		ActivityController<MainActivity> c = launch("AN", "1", "AN.MY", "1", "AN.MY.URL", "http://127.0.0.1:8765/stats");
		assertEquals("UA-00000-1", GoogleAnalyticsTracker.getInstance().accountId);
		c.pause();
		String events = statsEvents();
		// Each event starts with "~.~". The buffer opens with app_start from the launch and closes
		// with app_pause from the pause.
		assertTrue(events, events.startsWith("~.~/app_start~.~"));
		assertTrue(events, events.endsWith("~.~/app_pause"));
		// The leading separator makes split return an empty first element, so length minus 1 is
		// the event count, which must equal the events parameter.
		assertEquals(events.split("~\\.~").length - 1, Integer.parseInt(stats.getQueryParameter("events")));
		// Sending empties the buffer and zeroes the count.
		assertEquals("", app.eventBuffer);
		assertEquals(0, app.eventCount);
	}

	@Test
	public void statsPayloadKeepsItsBeginningUpToMaxLengthLess100() throws Exception {
		ActivityController<MainActivity> c = launch("AN", "1", "AN.MY", "1", "AN.MY.URL", "http://127.0.0.1:8765/stats",
				"AN.MY.MaxLength", "1000");
		// Two thousand page views far exceed MaxLength 1000. The payload is cut to 1000 minus 100
		// = 900 characters, keeping its beginning.
		for (int i = 0; i < 2000; i++)
			app.trackPageView("Cats/page/" + i);
		c.pause();
		String events = statsEvents();
		assertEquals(900, events.length());
		assertTrue(events.startsWith("~.~/app_start~.~"));
	}

	@Test
	public void bannerJoinsBothAdRowsAndRefreshesWhenDue() throws Exception {
		MainActivity a = launch("ML", "1").get();
		MoPubView v = (MoPubView) ((ViewGroup) a.findViewById(ViewIds.amazon_ad_table)).getChildAt(0);
		assertEquals("banner-unit", v.getAdUnitId());
		// The banner row is 50 dp high, converted to pixels by the app.
		assertEquals(app.dpToPx(50), v.getLayoutParams().height);
		// A refresh becomes due 60 seconds after the banner loaded.
		assertTrue(AppHarness.waitFor(() -> a.bannerNextRefreshTime == a.bannerLoadTime + 60));

		BaseActivity g = gallery();
		MoPubView gv = (MoPubView) ((ViewGroup) g.findViewById(ViewIds.gallery_adview)).getChildAt(0);
		assertTrue(AppHarness.waitFor(() -> g.bannerNextRefreshTime > 0));
		// A tap before the refresh is due leaves the load count at 1. Setting the due time to now
		// makes the next tap reload.
		click(g);
		assertEquals(1, gv.getLoadCount());
		g.bannerNextRefreshTime = app.nowSeconds();
		click(g);
		assertEquals(2, gv.getLoadCount());
	}

	@Test
	public void amazonBannerTakesTheRowAndRefreshesAfterItsInterval() throws Exception {
		// The Amazon flags put an AdLayout in the row in place of the MoPub view, and the tracker
		// logs the Amazon banner page view.
		MainActivity a = launch("ML", "1", "AN", "1", "PUB.AMZ.Ads", "1", "PUB.AMZ.Ads.BannerRefresh", "5").get();
		assertTrue(((ViewGroup) a.findViewById(ViewIds.amazon_ad_table)).getChildAt(0) instanceof AdLayout);
		assertTrue(AppHarness.waitFor(() -> GoogleAnalyticsTracker.getInstance().pageViews.contains("/ACTION/AdAmazonBanner")));

		BaseActivity g = gallery();
		AdLayout ad = (AdLayout) ((ViewGroup) g.findViewById(ViewIds.gallery_adview)).getChildAt(0);
		// Four seconds since load is under BannerRefresh 5, so no reload happens. Six seconds
		// passes it, and the second tap reloads.
		g.amazonAdLoadTime = app.nowSeconds() - 4;
		click(g);
		assertEquals(1, ad.getLoadCount());
		g.amazonAdLoadTime = app.nowSeconds() - 6;
		click(g);
		assertEquals(2, ad.getLoadCount());
	}

	@Test
	public void popupShowsAtThePageCountResetsCountersAndPromotesTheUpgradeOnce() throws Exception {
		launch("ML.Popup", "1", "ML.PopupPages", "2", "ML.PopupUpgradePromo", "1", "APB.URL", "market://details?id=pro");
		BaseActivity g = gallery();
		// Opening the gallery counts page 1 of PopupPages 2. The tap reaches 2, shows the
		// interstitial, resets the counter to 0 and stamps the last time within a second of now.
		assertEquals(1, prefs.getInt("PopupPagesCount", 0));
		assertEquals(0, g.interstitial.getShowCount());
		click(g);
		assertEquals(1, g.interstitial.getShowCount());
		assertEquals(0, prefs.getInt("PopupPagesCount", -1));
		assertEquals(app.nowSeconds(), prefs.getInt("PopupPagesLastTime", 0), 1);

		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		// ML.PopupUpgradePromo with APB.URL set adds an upgrade dialog after the popup, and its
		// positive button opens APB.URL.
		assertEquals("Upgrade to Pro and never see another Ad again!", shadowOf(promo).getMessage().toString());
		promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.waitFor(() -> true);
		assertEquals("market://details?id=pro", shadowOf(app).getNextStartedActivity().getDataString());

		assertTrue(AppHarness.waitFor(() -> g.interstitial.isReady()));
		click(g);
		click(g);
		assertEquals(2, g.interstitial.getShowCount());
		// Two more taps reach the page count again for a second show, but the latest dialog is
		// still the first promo, so the promo appears only once.
		assertSame(promo, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void onDemandPopupLoadsAtTheThresholdAndShowsWhenLoaded() throws Exception {
		launch("ML.Popup", "1", "ML.PopupPages", "1", "ML.PopupOnDemand", "1");
		BaseActivity g = gallery();
		// With PromptPages 1 on demand, opening the gallery reaches the threshold, loads the
		// interstitial and shows it as soon as it has loaded, resetting the count.
		assertEquals(1, g.interstitial.getShowCount());
		assertEquals(0, prefs.getInt("PopupPagesCount", -1));
	}

	@Test
	public void returningUserGetsHalfThePagesAndTheReturnTimer() throws Exception {
		// The last popup was 2000 seconds ago, more than ReturnInterval 1000, so the user counts
		// as returning and PopupPages 4 halves to 2. The gallery open plus one tap then shows the
		// popup.
		int old = (int) (System.currentTimeMillis() / 1000) - 2000;
		prefs.edit().putInt("PopupPagesLastTime", old).commit();
		launch("ML.Popup", "1", "ML.PopupPages", "4", "ML.PopupPagesReturnInterval", "1000");
		BaseActivity g = gallery();
		assertEquals(0, g.interstitial.getShowCount());
		click(g);
		assertEquals(1, g.interstitial.getShowCount());

		// One counted slice of use is 30 seconds: the return timer of 30 is met, the timer of 100 is not.
		prefs.edit().putInt("PopupPagesLastTime", old).commit();
		// For a returning user, ML.PopupTimerReturn (30) applies instead of ML.PopupTimer (100).
		app.remoteConfig.put("ML.PopupTimer", "100").put("ML.PopupTimerReturn", "30");
		assertTrue(AppHarness.waitFor(() -> g.interstitial.isReady()));
		click(g);
		assertEquals(2, g.interstitial.getShowCount());

		// Pages of 1 halve to 0 and are raised back to 1, as the timer is.
		prefs.edit().putInt("PopupPagesLastTime", old).commit();
		// Timer 0 turns the timer off, and pages of 1 halve to 0, which is then raised to 1.
		app.remoteConfig.put("ML.PopupTimer", "0").put("ML.PopupPages", "1");
		assertTrue(AppHarness.waitFor(() -> g.interstitial.isReady()));
		click(g);
		assertEquals(3, g.interstitial.getShowCount());
	}

	@Test
	public void offersConnectOnlyWithinIpDaysOfInstall() throws Exception {
		launch("IP", "1");
		assertEquals("offers-app", TapjoyConnect.appId);
		assertEquals("offers-secret", TapjoyConnect.secretKey);

		TapjoyConnect.appId = null;
		// Three days since install falls outside the window, so the connect is skipped and appId
		// stays null.
		prefs.edit().putInt("installTime", app.nowSeconds() - 3 * 86400).commit();
		launch("IP", "1");
		assertNull(TapjoyConnect.appId);
	}
}
