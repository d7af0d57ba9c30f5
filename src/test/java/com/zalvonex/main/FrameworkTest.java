/*
 * Runs the shared framework from the launched main screen against a served remote config. It
 * covers config precedence and refetch, the rate, update and buy prompts, bonus apps, exit offers,
 * local ads and sharing. launch() serves a config, clears the dialog shadow and waits until
 * lastConfigTime is nonzero, so any prompt chosen in the config pass is already showing when it
 * returns. Preferences persist across launches inside one test, which lets launch counters build
 * up. pref() rewrites stored times to move them into the past, and dialog(), click() and next()
 * read the resulting dialogs and started activities.
 */
package com.zalvonex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.zalvonex.collection.AppHarness;
import com.zalvonex.collection.CdnServer;
import com.zalvonex.collection.CollectionActivity;
import com.zalvonex.collection.ViewIds;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The framework, from the launcher against a served remote config. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	/**
	 * Seconds in one day, in the same whole-second unit as now() and the stored time preferences.
	 */
	static final int DAY = 86400;
	CdnServer cdn;
	ActivityController<CollectionActivity> ctl;

	@Before
	public void up() throws Exception {
		cdn = CdnServer.start();
	}

	@After
	public void down() {
		cdn.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHarness.context());
	}

	/**
	 * Seconds since the epoch truncated to int, the unit that installTime, rateInitTime and the
	 * other stored times use.
	 */
	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Takes alternating key and value arguments. String values are stored as strings, and any
	 * other value must be an Integer or the cast throws. commit() writes synchronously, so the
	 * very next launch reads the new values.
	 */
	static void pref(Object... kv) {
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof String)
				e.putString((String) kv[i], (String) kv[i + 1]);
			else
				e.putInt((String) kv[i], (Integer) kv[i + 1]);
		e.commit();
	}

	/**
	 * All values are strings, matching how the served config carries numbers and flags alike.
	 */
	static JSONObject json(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	/** Serves the config (null: 404), launches the main screen and waits for the config pass. */
	CollectionActivity launch(String... kv) throws Exception {
		// A null array comes only from an explicit null argument. launch() with no pairs passes an
		// empty array, which serves an empty JSON object rather than a 404.
		cdn.put("/collection.js", kv == null ? null : json(kv).toString());
		// Without the reset, dialog() could return a dialog left over from an earlier launch in
		// the same test.
		ShadowAlertDialog.reset();
		ctl = AppHarness.launch();
		CollectionActivity a = ctl.get();
		// lastConfigTime stays zero until the config pass ends, so this wait also covers any
		// prompt that the pass shows.
		assertTrue(AppHarness.waitFor(() -> a.lastConfigTime != 0));
		return a;
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no dialog was created and when the latest one has been dismissed,
		// so assertNull(dialog()) holds after a button closes a prompt.
		return d != null && d.isShowing() ? d : null;
	}

	static String title(AlertDialog d) {
		// Joins title and message with "|" so a single assertion checks both.
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	static void click(int which) {
		dialog().getButton(which).performClick();
		// Advances 100 ms of main-looper time so that handlers posted by the button, such as
		// starting a view intent, have run before the test inspects them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String nextUrl() {
		Intent i = next();
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	/** The text the next started share chooser carries. */
	static String nextShare() {
		Intent i = next();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void remoteConfigOverridesLocalFailedFetchKeepsLocalAndResumeRefetches() throws Exception {
		// The "--1" suffix qualifies SHARE.URL by versionCode, so the plain key resolves to it
		// when the app reports versionCode 1.
		CollectionActivity a = launch("NAME", "Served", "SHARE.URL--1", "http://v1");
		assertTrue(cdn.requests().contains("GET /collection.js"));
		assertEquals("Served", a.app.getConfigValue("NAME"));
		assertEquals("http://v1", a.app.getConfigValue("SHARE.URL")); // versionCode 1
		assertEquals("http://127.0.0.1:8765", a.app.getConfigValue("CDN.URL")); // local only

		// A null body makes the next fetch fail, so the local NAME must come back in place of the
		// served one.
		cdn.put("/collection.js", null);
		a.launchTime -= 10;
		// The last config time is pushed back 3601 seconds, just over an hour, so that resume
		// counts as due for a new config pass.
		a.lastConfigTime -= 3601;
		int before = a.lastConfigTime;
		ctl.pause().resume();
		assertTrue(AppHarness.waitFor(() -> a.lastConfigTime > before));
		// The count covers every config request since the launch, the launch fetch included.
		assertEquals(3, cdn.requests().stream().filter(r -> r.equals("GET /collection.js")).count());
		assertEquals("Cute Collection", a.app.getConfigValue("NAME"));
	}

	@Test
	public void configPrecedence() throws Exception {
		// Three days since install makes installDate() a fixed past date that the qualified keys
		// can use.
		pref("installTime", now() - 3 * DAY);
		MainApplication app = launch().app;
		// Keys run from highest precedence to lowest: install-date key from remote; country key
		// from remote, then local; versionCode key from remote, then local; bare key from remote,
		// then local.
		String[] keys = { "K--" + app.installDate(), "K--" + app.getCountry(), "K--" + app.getCountry(),
				"K--1", "K--1", "K", "K" };
		app.remoteConfig = new JSONObject();
		// A local date-qualified key is planted and never removed, yet the lookup still ends in
		// null, which shows that the date qualifier is read from remote config only.
		app.localConfig = json("K--" + app.installDate(), "local date is not read");
		for (int i = 0; i < keys.length; i++)
			((i == 2 || i == 4 || i == 6) ? app.localConfig : app.remoteConfig).put(keys[i], "" + i);
		// Each pass expects the highest key still present and then removes it. For example, once
		// keys 0 and 1 are gone, "2" from the local country key wins.
		for (int i = 0; i < keys.length; i++) {
			assertEquals("" + i, app.getConfigValue("K"));
			((i == 2 || i == 4 || i == 6) ? app.localConfig : app.remoteConfig).remove(keys[i]);
		}
		assertNull(app.getConfigValue("K"));
	}

	/**
	 * Zero uses and zero days make the prompt due on the first launch, and the assertion shows %@
	 * being replaced with the app name.
	 */
	static final String[] RATE = { "APR", "1", "APR.Message", "Please rate %@", "APR.UsesUntilPrompt", "0",
			"APR.DaysUntilPrompt", "0", "APR.TimeBeforeReminding", "1", "APR.URL", "market://details?id=rate" };

	@Test
	public void ratePromptYesLater() throws Exception {
		launch(RATE);
		assertEquals("Rate Cute Collection!|Please rate Cute Collection", title(dialog()));
		// After Later, the prompt stays away until rateInitTime is at least TimeBeforeReminding,
		// one day, in the past.
		click(AlertDialog.BUTTON_NEUTRAL); // Later...
		launch(RATE);
		assertNull(dialog());
		pref("rateInitTime", now() - DAY);
		launch(RATE);
		// Yes opens APR.URL, and the last launch shows that the prompt never returns afterwards.
		click(AlertDialog.BUTTON_POSITIVE); // Yes!
		assertEquals("android.intent.action.VIEW market://details?id=rate", nextUrl());
		launch(RATE);
		assertNull(dialog());
	}

	@Test
	public void rateAndUpdateCountingAndDayRules() throws Exception {
		// Rate: more than UsesUntilPrompt counted launches, then DaysUntilPrompt since the first.
		String[] rate = { "APR", "1", "APR.Message", "m", "APR.UsesUntilPrompt", "2", "APR.DaysUntilPrompt", "1" };
		launch(rate);
		launch(rate);
		assertNull(dialog());
		launch(rate); // third launch, under a day
		assertNull(dialog());
		// On the fourth launch, more than UsesUntilPrompt (2) launches have been counted and
		// rateInitTime is now a day back, which meets DaysUntilPrompt 1.
		pref("rateInitTime", now() - DAY);
		launch(rate);
		click(AlertDialog.BUTTON_NEGATIVE); // No: never again
		launch(rate);
		assertNull(dialog());
		// All five launches were counted, including the one after No, even though no dialog was
		// shown.
		assertEquals(5, prefs().getInt("rateLaunchCount", 0));

		// Update: launch 1, 1+PromptEvery, ... while the count is within UsesMaxPrompt.
		String[] update = { "UPDATE.VersionCode", "2", "UPDATE.Message", "m", "UPDATE.PromptEvery", "3",
				"UPDATE.UsesMaxPrompt", "3" };
		// Across four launches with PromptEvery 3, the prompt is due at launch counts 1 and 4.
		// Count 4 exceeds UsesMaxPrompt 3, so only the first launch shows it.
		boolean[] shown = new boolean[4];
		for (int i = 0; i < 4; i++) {
			launch(update);
			shown[i] = dialog() != null;
			if (shown[i])
				click(AlertDialog.BUTTON_NEGATIVE); // Later...
		}
		assertArrayEquals(new boolean[] { true, false, false, false }, shown);
		// Resetting the count leaves only the version comparison to decide the final case.
		pref("updateLaunchCount", 0);
		launch("UPDATE.VersionCode", "1", "UPDATE.Message", "m", "UPDATE.UsesMaxPrompt", "3");
		assertNull(dialog()); // not above the app's versionCode
	}

	@Test
	public void updatePromptGetIt() throws Exception {
		String[] update = { "UPDATE.VersionCode", "2", "UPDATE.Message", "Version 2 of %@", "UPDATE.UsesMaxPrompt",
				"9", "UPDATE.PromptEvery", "1", "UPDATE.URL", "market://details?id=upd" };
		launch(update);
		assertEquals("Update Cute Collection!|Version 2 of Cute Collection", title(dialog()));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.intent.action.VIEW market://details?id=upd", nextUrl());
		// Choosing "get it" stores updateDone = 1 as well as opening UPDATE.URL.
		assertEquals(1, prefs().getInt("updateDone", 0));
	}

	@Test
	public void buyPromptOnePromptPerPass() throws Exception {
		String[] both = { "APR", "1", "APR.Message", "m", "APB", "1", "APB.Message", "Get %@",
				"APB.URL", "market://details?id=pro", "APB.Name", "Cute Pro", "APB.TimeBeforeReminding", "1" };
		launch(both);
		// Rate and buy are both configured, but one pass shows at most one prompt. Rate comes
		// first, and buyLaunchCount is not advanced in that pass.
		assertTrue(title(dialog()).startsWith("Rate"));
		assertEquals(0, prefs().getInt("buyLaunchCount", 0));
		click(AlertDialog.BUTTON_NEGATIVE);
		launch(both);
		// Once rate is declined, the buy prompt takes the next pass, with %@ filled from APB.Name.
		assertEquals("Upgrade to Cute Pro!|Get Cute Pro", title(dialog()));
		click(AlertDialog.BUTTON_NEUTRAL); // Later...
		launch(both);
		assertNull(dialog());
		pref("buyInitTime", now() - DAY);
		launch(both);
		click(AlertDialog.BUTTON_POSITIVE); // Upgrade!
		assertEquals("android.intent.action.VIEW market://details?id=pro", nextUrl());
		launch(both);
		assertNull(dialog());
	}

	/**
	 * Looks up a view id by its resource name at run time, so the test can reach numbered slots by
	 * name.
	 */
	static View slot(BonusAppsActivity b, String name) {
		return b.findViewById(b.getResources().getIdentifier(name, "id", b.getPackageName()));
	}

	@Test
	public void bonusAppsOnLaunchShowTapAndClose() throws Exception {
		pref("installTime", now() - 3600);
		// BonusAppsOnLaunch starts the bonus screen during launch. Each slot value is an icon name
		// and a label separated by a colon.
		launch("PUB.BonusApps", "1", "PUB.BonusAppsOnLaunch", "1", "PUB.BonusApps0", "bonuscats:Cats",
				"PUB.BonusApps1", "bonusdogs:Dogs");
		// The intent the launch started is run as a real activity through AppHarness so its views
		// can be inspected.
		BonusAppsActivity b = AppHarness.<BonusAppsActivity>start(next()).get();
		assertEquals("[Bonus Apps, Cats, Dogs]", AppHarness.texts(b.findViewById(ViewIds.bonus_apps_main)).toString());
		assertEquals(View.VISIBLE, slot(b, "i_bonus_app_1").getVisibility());
		// Only two slots are configured, so the third slot view stays hidden.
		assertEquals(View.GONE, slot(b, "i_bonus_app_2").getVisibility());
		slot(b, "i_bonus_app_0").performClick();
		// The tapped slot opens a store view for a package built from the slot's icon name,
		// followed by a URL-encoded referrer.
		assertEquals("android.intent.action.VIEW market://details?id=com.zalvonex.bonuscats&referrer=utm_source%3Dcollection"
				+ "%26utm_medium%3Ddev-bonus%26utm_campaign%3Dcollection-bonus%26adref%3Dcollection-bonus", nextUrl());
		b.findViewById(ViewIds.bonus_button_close).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void bonusSlotParsingAndViewLimits() throws Exception {
		pref("installTime", now() - 3600);
		// Of these slot strings, only one label survives to the screen: "Cats", taken from the
		// entry whose label contains a second colon. The text after that colon is dropped.
		CollectionActivity a = launch("PUB.BonusApps0", "Bonuscats:Upper", "PUB.BonusApps1", "bonusdogs:",
				"PUB.BonusApps2", "nosuchicon:None", "PUB.BonusApps3", "bonuscats:Cats: Deluxe",
				"PUB.BonusApps9", "bonusdogs:Past nine slots");
		a.findViewById(ViewIds.i_action_bonus).performClick(); // the main screen's bonus button
		BonusAppsActivity b = AppHarness.<BonusAppsActivity>start(next()).get();
		assertEquals("[Bonus Apps, Cats]", AppHarness.texts(b.findViewById(ViewIds.bonus_apps_main)).toString());

		// At most PUB.BonusAppsViewsLimit (2) views, PUB.BonusAppsIntervalSeconds (3 days) apart.
		a.app.remoteConfig = json("PUB.BonusApps", "1", "PUB.BonusAppsOnExit", "1");
		assertTrue(a.tryBonusApps(false));
		// Refused because the previous view was moments ago, well inside the 3-day interval.
		assertFalse(a.tryBonusApps(false));
		pref("BonusAppsLastTime", now() - 3 * DAY - 10);
		// Ten seconds past the interval, so the second and last allowed view is granted.
		assertTrue(a.tryBonusApps(false));
		pref("BonusAppsLastTime", 1);
		// The interval has long passed, but the limit of two views is already used.
		assertFalse(a.tryBonusApps(false));
		pref("BonusAppsOnce", 0); // a new version starts the views over
		assertTrue(a.tryBonusApps(false));
		pref("BonusAppsLastTime", 1);
		a.app.installTime = now() - 20; // under 30 seconds installed
		assertFalse(a.tryBonusApps(false));
	}

	/**
	 * SHARE.AllOnBack and LocalAdsOnExitPre control what a back press offers. The single ad is
	 * tab-separated as URL, title, text and weight.
	 */
	static final String[] EXIT = { "SHARE.AllOnBack", "1", "PUB.LocalAdsOnExitPre", "1",
			"PUB.LocalAds0", "http://ads.example/house\tHouse ad\tTry it\t1", "PUB.LocalAdsViewsLimit", "3",
			"PUB.LocalAdsClicksLimit", "3", "PUB.LocalAdsYesButton", "Go", "PUB.LocalAdsNoButton", "Skip" };

	@Test
	public void exitOffersOnBack() throws Exception {
		// A LocalAdLastTime of 1 places the last local ad far in the past, so the interval rule
		// does not block the first ad.
		pref("installTime", now() - DAY, "LocalAdLastTime", 1);
		CollectionActivity a = launch(EXIT);
		a.onBackPressed(); // invite-all, once
		assertFalse(a.isFinishing());
		assertEquals("Invite Friends|Invite your Friends to Download Cute Collection now!", title(dialog()));
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility()); // no All
		click(AlertDialog.BUTTON_POSITIVE); // Yes: the plain share
		assertTrue(nextShare().startsWith("Love this Cute Collection app!"));
		a.onBackPressed();
		assertTrue(a.isFinishing());

		a = launch(EXIT);
		a.onBackPressed(); // the local house ad
		assertFalse(a.isFinishing());
		assertEquals("House ad|Try it", title(dialog()));
		// Each hits entry reads as clicks, views and time separated by colons. Showing the ad
		// raises views to 1, and the Go click below raises clicks to 1.
		assertTrue(prefs().getString("LocalAdsHits", "").contains("\"0:1:"));
		click(AlertDialog.BUTTON_POSITIVE); // Go
		assertEquals("android.intent.action.VIEW http://ads.example/house", nextUrl());
		assertTrue(prefs().getString("LocalAdsHits", "").contains("\"1:1:"));
		a.onBackPressed();
		assertTrue(a.isFinishing());

		a = launch(EXIT);
		a.onBackPressed(); // a local ad under PUB.LocalAdsUseInterval (600 s) ago: none
		assertTrue(a.isFinishing());

		// Overwriting the first and third keys swaps invite-all and the pre-exit ad for bonus apps
		// on exit.
		String[] bonus = EXIT.clone();
		bonus[0] = "PUB.BonusAppsOnExit";
		bonus[2] = "PUB.BonusApps";
		a = launch(bonus);
		a.onBackPressed(); // bonus apps on exit
		// The bonus screen starts and the main screen finishes on the same back press.
		assertEquals(BonusAppsActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void localAdLimitsAndWeights() throws Exception {
		BaseActivity a = launch();
		int t = now();
		pref("LocalAdsHits", json("http://a", "0:2:0", "http://b", "1:0:0", "http://c", "0:0:" + (t - 50))
				.toString());
		a.app.remoteConfig = json("PUB.LocalAdsViewsLimit", "2", "PUB.LocalAdsClicksLimit", "1",
				"PUB.LocalAdsIntervalSeconds", "100", "PUB.LocalAds0", "ftp://x\tX\tbad scheme\t1",
				"PUB.LocalAds1", "http://a\tA\tviews at limit\t1", "PUB.LocalAds2", "http://b\tB\tclicks at limit\t1",
				"PUB.LocalAds3", "http://c\tC\twithin interval\t1", "PUB.LocalAds4", "http://d\tD\tweight 0\t0",
				"PUB.LocalAds5", "http://f\tno weight", "PUB.LocalAds10", "http://e\tE\tpicked\t1");
		// Only e qualifies. x is rejected for its scheme, a sits at the view limit of 2, b at the
		// click limit of 1, c is within 100 seconds, d has weight 0, and the entry at index 5
		// lacks fields. Index 10 is still read after that gap.
		assertEquals("http://e", a.pickLocalAd().optString("URL"));
		a.app.remoteConfig.put("PUB.LocalAds10", "http://e\t\t\t1"); // neither title nor text
		// With both title and text empty, e is rejected, and no candidate is left.
		assertNull(a.pickLocalAd());
		a.app.remoteConfig.put("PUB.LocalAdsIntervalSeconds", "10");
		// Fifty seconds now exceeds the 10-second interval, so c becomes eligible again.
		assertEquals("http://c", a.pickLocalAd().optString("URL"));
	}

	@Test
	public void shareAppFromMainScreen() throws Exception {
		// SHARE.All is on, but without a udid the share key skips invite-all and opens the chooser
		// directly.
		CollectionActivity a = launch("SHARE.All", "1", "SHARE.URL", "http://share.example/app");
		a.findViewById(ViewIds.i_action_share).performClick();
		assertNull(dialog()); // no udid: no invite-all
		assertEquals("Love this Cute Collection app!  Download it now: http://share.example/app", nextShare());
		// invite-all hands the collected numbers to the messaging app
		a.launchMessage("Hi", "Cute Collection!", "Share", "5551234567;5557654321");
		// The semicolon-joined numbers reach the messaging intent unchanged in its "address"
		// extra.
		assertEquals("5551234567;5557654321",
				((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("address"));
	}
}
