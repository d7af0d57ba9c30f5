/*
 * Each test starts a fresh server and may override the remote config or a category file. It then
 * launches the main screen, taps a category row and follows the started intent into
 * CollectionGalleryActivity. From there it drives the grid and the image viewer with clicks and
 * synthetic flings. Helpers wait on visible effects such as a loaded bitmap's width, and
 * assertions read gallery fields such as currentImage, images, popupWindow and popupStatus
 * directly. The server's request log shows which URLs were fetched.
 */
package com.zalvonex.collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gallery and viewer, from the main screen's category list against the stand-in CDN. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Slot views in page order; a page holds four images, so slot i on page p shows image 4p+i,
	 * and slot 3 on page 0 is index 3.
	 */
	static final int[] SLOTS = { ViewIds.gallery_image_0, ViewIds.gallery_image_1, ViewIds.gallery_image_2,
			ViewIds.gallery_image_3 };
	/**
	 * Started in up and stopped in down, so each test's overrides and request log start empty and
	 * the port is freed.
	 */
	CdnServer server;

	@Before
	public void up() throws Exception {
		server = CdnServer.start();
	}

	@After
	public void down() {
		server.stop();
	}

	/** Serves the config, launches the main screen and taps the category row at position. */
	CollectionGalleryActivity open(int position, String config) throws Exception {
		// Put before launch, because the main screen's config fetch asks for /collection.js during
		// start-up.
		if (config != null)
			server.put("/collection.js", config);
		CollectionActivity main = AppHarness.<CollectionActivity>launch().get();
		ListView list = (ListView) main.findViewById(ViewIds.category_list);
		// Rows exist only after the category load and a layout pass; waitFor idles the looper
		// until a row at position is present.
		assertTrue(AppHarness.waitFor(() -> list.getChildCount() > position));
		// performItemClick reaches the list's item listener, which starts the gallery for a
		// result; follow then picks up that intent.
		list.performItemClick(list.getChildAt(position), position, 0);
		return follow();
	}

	/** The next activity started, after the main looper has run. */
	static Intent started() {
		// Idling first lets any posted startActivity be recorded; getNextStartedActivity also
		// removes the intent, so each call returns the next one, or null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static CollectionGalleryActivity follow() throws Exception {
		CollectionGalleryActivity g = AppHarness.<CollectionGalleryActivity>start(started()).get();
		// The detector serves as the ready signal, since ThumbnailTouchListener reads it on every
		// touch and no fling may be sent before it exists.
		assertTrue(AppHarness.waitFor(() -> g.gestureDetector != null));
		return g;
	}

	static String header(CollectionGalleryActivity g) {
		return ((TextView) g.findViewById(ViewIds.gallery_header_left)).getText().toString();
	}

	static int width(View v) {
		// An empty slot or a drawable that is not a bitmap gives 0, so a wait on a width also
		// waits for the load to finish.
		Object d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** A sideways fling over the view: negative dx moves forward. */
	static void fling(View v, float dx) {
		// Down, a move half-way, then up, 10 ms apart on the same y: a 200 px horizontal move in
		// 20 ms, with no vertical part.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
	}

	/** Taps the grid slot and waits for the viewer's full image (64 px; thumbnails are 32). */
	static View view(CollectionGalleryActivity g, int slot) throws Exception {
		// The click reaches the slot's listener and showImage, which must have created popupView
		// before the next line reads it.
		g.findViewById(SLOTS[slot]).performClick();
		View image = g.popupView.findViewById(ViewIds.popup_image_view);
		assertTrue(AppHarness.waitFor(() -> width(image) == 64));
		return g.popupView;
	}

	static String status(CollectionGalleryActivity g) {
		return g.popupStatus.getText().toString();
	}

	@Test
	public void categoryShowsPagesOfFourThumbnails() throws Exception {
		CollectionGalleryActivity g = open(0, null);
		// The stub category has six images, so four on page 1 and two on page 2 give (1/2); the
		// leading space is part of the header text.
		assertEquals(" Cute Cats (1/2)", header(g));
		View cell = g.findViewById(SLOTS[0]);
		for (int i = 0; i < 4; i++) {
			View v = g.findViewById(SLOTS[i]);
			assertTrue(AppHarness.waitFor(() -> width(v) == 32));
		}
		// Slot 3 of page 1 holds the fourth image, whose thumbnail is fetched under the _tn0 name.
		assertTrue(server.requests().contains("GET /cat4_tn0.jpg"));
		// A fling to the left moves forward one page and a fling to the right moves back one.
		fling(cell, -200);
		assertEquals(" Cute Cats (2/2)", header(g));
		fling(cell, 200);
		assertEquals(" Cute Cats (1/2)", header(g));
	}

	@Test
	public void viewerShowsFullImageFlingsAndCancelMovesGrid() throws Exception {
		CollectionGalleryActivity g = open(0, null);
		// Slot 3 is absolute index 3, so the viewer fetches the full image cat4.jpg.
		View popup = view(g, 3);
		assertTrue(g.popupWindow.isShowing());
		assertTrue(server.requests().contains("GET /cat4.jpg"));
		// A forward fling in the viewer crosses the page boundary to index 4 and fetches cat5.jpg.
		fling(popup, -200);
		View image = popup.findViewById(ViewIds.popup_image_view);
		assertTrue(AppHarness.waitFor(() -> width(image) == 64 && g.currentImage == 4));
		assertTrue(server.requests().contains("GET /cat5.jpg"));
		// Cancel closes the viewer and leaves the grid on the page of the last image viewed: index
		// 4 is on page 2.
		popup.findViewById(ViewIds.i_action_cancel).performClick();
		assertNull(g.popupWindow);
		assertEquals(" Cute Cats (2/2)", header(g));
		// Back closes the viewer the same way that cancel does.
		view(g, 0);
		g.onBackPressed();
		assertNull(g.popupWindow);
	}

	@Test
	public void viewerWrapsAtBothEnds() throws Exception {
		CollectionGalleryActivity g = open(0, null);
		View popup = view(g, 0);
		// Backward from index 0 wraps to the last index, 5, and forward from 5 wraps to 0; closing
		// on index 5 leaves the grid on page 2.
		fling(popup, 200);
		assertEquals(5, g.currentImage);
		fling(popup, -200);
		assertEquals(0, g.currentImage);
		fling(popup, 200);
		g.onBackPressed();
		assertEquals(" Cute Cats (2/2)", header(g));
	}

	@Test
	public void favoritesToggleAndListNewestFirstAfterRestart() throws Exception {
		CollectionGalleryActivity g = open(0, null);
		View popup = view(g, 0);
		ImageView star = (ImageView) popup.findViewById(ViewIds.i_action_favorite);
		// Starring index 0 adds it; flinging forward and starring adds index 1; back on index 0
		// the star still shows the marked drawable.
		star.performClick();
		assertEquals("<< Added Favorite >>", status(g));
		fling(popup, -200);
		star.performClick();
		fling(popup, 200);
		assertEquals(DrawableIds.i_rating_important_marked, shadowOf(star.getDrawable()).getCreatedFromResId());
		// A second click removes index 0 and the icon reverts; the next click adds it again, now
		// later than index 1.
		star.performClick();
		assertEquals("<< Removed Favorite >>", status(g));
		assertEquals(DrawableIds.i_rating_important, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		g.finish();
		// a restart: the main screen again, then its Favorites button
		CollectionActivity main = AppHarness.<CollectionActivity>launch().get();
		main.findViewById(ViewIds.i_action_favorites).performClick();
		// The Favorites gallery lists the last added, cat1, first; two images fill slots 0 and 1
		// and leave slot 2 invisible.
		CollectionGalleryActivity f = follow();
		assertEquals(" Favorites (1/1)", header(f));
		assertEquals(2, f.images.length());
		assertEquals("cat1", f.images.optJSONObject(0).optString("base"));
		assertEquals("cat2", f.images.optJSONObject(1).optString("base"));
		assertEquals(View.INVISIBLE, f.findViewById(SLOTS[2]).getVisibility());
		// removed in the Favorites viewer, gone from its grid on close
		view(f, 0).findViewById(ViewIds.i_action_favorite).performClick();
		f.onBackPressed();
		// Removing index 0 leaves one favourite, so slot 1 turns invisible once the viewer closes.
		assertEquals(View.INVISIBLE, f.findViewById(SLOTS[1]).getVisibility());
	}

	@Test
	public void saveWritesFileAndShowsAlbum() throws Exception {
		CollectionGalleryActivity g = open(0, null);
		view(g, 0).findViewById(ViewIds.i_action_save).performClick();
		assertEquals("<< Saved to Album CuteCollection >>", status(g));
		// The expected name joins the album name, -save-, the base and base.hashCode() into one
		// string, and the test checks only that the file is not empty.
		File f = new File(Environment.getExternalStorageDirectory(),
				"CuteCollection/CuteCollection-save-cat1" + "cat1".hashCode() + ".jpg");
		assertTrue(f.length() > 0);
	}

	@Test
	public void shareImageSendsMessageWithPlaceholders() throws Exception {
		// Bare placeholder words; the expected text shows NAME as the app name, APPURL as the
		// market link, FULLURL as empty (hence two spaces), then SOURCEURL, LICENSE through the
		// by-sa map, ARTIST and IMAGEURL.
		CollectionGalleryActivity g = open(0, "{\"SHARE.ImageMessageBody\":\"NAME APPURL FULLURL SOURCEURL LICENSE ARTIST IMAGEURL\","
				+ "\"GALLERY.ArtistLicenseMap.by-sa\":\"CC BY-SA\"}");
		view(g, 1).findViewById(ViewIds.i_action_share).performClick();
		// Share starts a chooser, and the actual send intent travels in its EXTRA_INTENT.
		Intent chooser = started();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Cute Collection market://details?id=com.zalvonex.collection  http://127.0.0.1:8765/page/cat2.html"
				+ " CC BY-SA Ben Okafor http://127.0.0.1:8765/cat2.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void infoShowsArtistMessageWithLink() throws Exception {
		// In the expected status, %A becomes the artist, %L the mapped licence and %S the source
		// page URL.
		CollectionGalleryActivity g = open(0, "{\"GALLERY.ArtistMessage\":\"Photo by %A (%L) %S\","
				+ "\"GALLERY.ArtistLicenseMap.by-sa\":\"CC BY-SA\"}");
		view(g, 1).findViewById(ViewIds.i_action_about).performClick();
		assertEquals("Photo by Ben Okafor (CC BY-SA) http://127.0.0.1:8765/page/cat2.html", status(g));
		// Tapping the status text opens the source page.
		g.popupStatus.performClick();
		Intent open = started();
		assertEquals("http://127.0.0.1:8765/page/cat2.html", open.getDataString());
	}

	@Test
	public void moreDialogOpensSourceOriginalOrCloses() throws Exception {
		String remote = "http://127.0.0.1:8765/remote/cat1.jpg";
		// One image whose img URL points under /remote/, matching GALLERY.RemoteImageMatch, so the
		// viewer asks for it before the CDN image.
		server.put("/Cats.js", "{\"Images\":[{\"base\":\"cat1\",\"src\":\"http://x.org/p\",\"img\":\"" + remote + "\"}]}");
		CollectionGalleryActivity g = open(0, "{\"GALLERY.RemoteImageMatch\":\"^.*/remote/.*$\"}");
		// the remote image is asked first, the CDN image is the fallback
		View image = view(g, 0).findViewById(ViewIds.popup_image_view);
		assertTrue(server.requests().contains("GET /remote/cat1.jpg"));
		// Positive opens src and neutral opens img, which is not empty and so replaces the CDN
		// path; negative opens nothing, so started() yields null.
		String[] urls = { "http://x.org/p", remote, null };
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		for (int i = 0; i < 3; i++) {
			// Each round taps the viewer image again to reopen the dialog.
			image.performClick();
			AlertDialog more = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("More", shadowOf(more).getTitle().toString());
			more.getButton(buttons[i]).performClick();
			Intent open = started();
			assertEquals(urls[i], open == null ? null : open.getDataString());
		}
	}

	@Test
	public void publishFilterSetsPageCountAndPagingStopsAtEnds() throws Exception {
		// With PublishDateFilter set, the category holds five images, so page 2 shows only one.
		CollectionGalleryActivity g = open(0, "{\"GALLERY.PublishDateFilter\":\"1\"}");
		View cell = g.findViewById(SLOTS[0]);
		// Back from page 1 and a second forward from page 2 both stay put: grid paging does not
		// wrap, unlike the viewer.
		fling(cell, 200);
		assertEquals(" Cute Cats (1/2)", header(g));
		fling(cell, -200);
		fling(cell, -200);
		assertEquals(" Cute Cats (2/2)", header(g));
		assertEquals(5, g.images.length());
		assertEquals(View.VISIBLE, g.findViewById(SLOTS[0]).getVisibility());
		assertEquals(View.INVISIBLE, g.findViewById(SLOTS[1]).getVisibility());
	}

	@Test
	public void backupCdnServesWhenMainFails() throws Exception {
		// The null override turns the main /Cats.js into a 404, and the mirror path gets the stub
		// file's contents.
		server.put("/Cats.js", null).put("/mirror/Cats.js", new String(java.nio.file.Files.readAllBytes(
				new File("stubs/cdn/Cats.js").toPath()), "UTF-8"));
		// With CDN.URL2 pointing at the mirror, the category and then its thumbnails are fetched
		// from there.
		CollectionGalleryActivity g = open(0, "{\"CDN.URL2\":\"http://127.0.0.1:8765/mirror\"}");
		assertEquals(" Cute Cats (1/2)", header(g));
		assertTrue(AppHarness.waitFor(() -> server.requests().contains("GET /mirror/cat1_tn0.jpg")));
	}

	@Test
	public void dailyLimitRestartsOnNewDayThenAsksUpgrade() throws Exception {
		// An old ThrottleDay with a count of 9 must be reset on the new day, or the first save
		// would already exceed the limit of 1.
		android.preference.PreferenceManager.getDefaultSharedPreferences(AppHarness.context()).edit()
				.putString("ThrottleDay", "2000-01-01").putInt("ThrottleValue", 9).commit();
		// The expected message shows %L replaced by the limit and %@ by the app name.
		CollectionGalleryActivity g = open(0, "{\"FEATURE.KeepImageLimit\":\"1\",\"APB.URL\":\"market://details?id=pro\","
				+ "\"FEATURE.KeepImageLimitMessage\":\"%L a day; get %@\"}");
		View popup = view(g, 0);
		popup.findViewById(ViewIds.i_action_save).performClick();
		assertEquals("<< Saved to Album CuteCollection >>", status(g));
		// Sharing is the second kept image of the day, over the limit of one, so the upgrade
		// dialog appears instead of a share.
		popup.findViewById(ViewIds.i_action_share).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade to Cute Collection!", shadowOf(d).getTitle().toString());
		assertEquals("1 a day; get Cute Collection", shadowOf(d).getMessage().toString());
		// The positive button opens APB.URL.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent open = started();
		assertEquals("market://details?id=pro", open.getDataString());
	}

	@Test
	public void artistMessageOnLoadFillsPlaceholders() throws Exception {
		// In the expected status, %S keeps only this URL's first 24 and last 14 characters around
		// "...", while %U keeps it whole; the unmapped licence xx passes through unchanged.
		String src = "http://127.0.0.1:8765/page/a/long/path/to/the/cat1/page.html";
		server.put("/Cats.js", "{\"Images\":[{\"base\":\"cat1\",\"art\":\"Ana\",\"src\":\"" + src + "\",\"lic\":\"xx\"}]}");
		CollectionGalleryActivity g = open(0, "{\"GALLERY.ArtistOnLoad\":\"1\",\"GALLERY.ArtistMessage\":\"%A (%L) %S | %U\"}");
		view(g, 0);
		assertEquals("Ana (xx) http://127.0.0.1:8765/pa...cat1/page.html | " + src, status(g));
	}

	@Test
	public void fullScreenShowsImageAsBackgroundAndTapToggles() throws Exception {
		CollectionGalleryActivity g = open(0, "{\"GALLERY.FullScreen\":\"1\"}");
		View popup = view(g, 1);
		View image = popup.findViewById(ViewIds.popup_image_view);
		// In full-screen mode the image view is gone and the bitmap becomes the popup_main
		// background; each tap on the popup toggles the image view and shows the source URL as the
		// status.
		assertEquals(View.GONE, image.getVisibility());
		assertTrue(popup.findViewById(ViewIds.popup_main).getBackground() instanceof BitmapDrawable);
		popup.performClick();
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals("http://127.0.0.1:8765/page/cat2.html", status(g));
		popup.performClick();
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void shareImageIntentAttachesImage() throws Exception {
		CollectionGalleryActivity g = open(0, "{\"SHARE.ImageIntent\":\"1\",\"SHARE.ImageMessageBody\":\"ARTIST IMAGEURL\"}");
		view(g, 0).findViewById(ViewIds.i_action_share).performClick();
		Intent send = started()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		// IMAGEURL is replaced by an empty string here, leaving the artist and a trailing space,
		// while the image itself goes in EXTRA_STREAM.
		assertEquals("Ana Lima ", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void wallpaperModeLoadsWfaImagesAndSavesAsWallpaperOrToAlbum() throws Exception {
		CollectionGalleryActivity g = open(0, "{\"GALLERY.Wallpaper\":\"1\",\"GALLERY.SaveWallpaper\":\"1\","
				+ "\"GALLERY.SaveWallpaperTitle\":\"Save as\",\"GALLERY.SaveWallpaperMessage\":\"Where to?\"}");
		View cell = g.findViewById(SLOTS[0]);
		assertTrue(AppHarness.waitFor(() -> width(cell) == 32));
		// Wallpaper mode fetches _wfa_160 thumbnails and _wfa_480 full images in place of the _tn0
		// and plain .jpg names.
		assertTrue(server.requests().contains("GET /cat1_wfa_160.jpg"));
		View save = view(g, 0).findViewById(ViewIds.i_action_save);
		assertTrue(server.requests().contains("GET /cat1_wfa_480.jpg"));
		// Positive saves as wallpaper and negative saves to the album; the dialog comes back on
		// each click of save.
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE };
		String[] statuses = { "<< Save Wallpaper Success! >>", "<< Saved to Album CuteCollection >>" };
		for (int i = 0; i < 2; i++) {
			save.performClick();
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Save as", shadowOf(d).getTitle().toString());
			assertEquals("Where to?", shadowOf(d).getMessage().toString());
			d.getButton(buttons[i]).performClick();
			// Idling lets the save's posted work set the status before it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(statuses[i], status(g));
		}
		// The 64 px full image became the system wallpaper; the WallpaperDescription class under
		// src/test lets the WallpaperManager shadow run at this SDK level.
		assertEquals(64, shadowOf(g.wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}
}
