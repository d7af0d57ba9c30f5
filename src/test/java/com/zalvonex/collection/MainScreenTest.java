/*
 * Drives the main category screen under Robolectric against a local CDN server that is started
 * before each test and stopped after it, so every test begins with fresh served files. A test
 * first overrides served files with cdn.put, then calls launch(). It then calls rows() before any
 * click, because the list fills only after the served data arrives. Activities the screen starts
 * are read back in order through next(), and each call consumes one of them.
 */
package com.zalvonex.collection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.main.BonusAppsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: category list, browse keys, row tap, action bar, CDN fallback. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Recreated for every test in serve(), and its put calls must come before launch() so that the
	 * launch fetch sees them.
	 */
	private CdnServer cdn;
	private CollectionActivity main;

	@Before
	public void serve() throws Exception {
		cdn = CdnServer.start();
	}

	@After
	public void stop() {
		cdn.stop();
	}

	/**
	 * Blocks until the adapter exists and every adapter item has a child view, then returns the
	 * row texts. Calling it right after launch guarantees the list is built before a test clicks.
	 * With a zero-count adapter it returns an empty list as soon as the adapter is set.
	 */
	private List<String> rows() throws Exception {
		ListView list = (ListView) main.findViewById(ViewIds.category_list);
		assertTrue(AppHarness.waitFor(() -> list.getAdapter() != null
				&& list.getChildCount() == list.getAdapter().getCount()));
		return AppHarness.texts(list);
	}

	private void launch() throws Exception {
		main = AppHarness.<CollectionActivity>launch().get();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/**
	 * Pops the next recorded activity start from the application shadow, so repeated calls return
	 * successive intents and null once none remain.
	 */
	private Intent next() {
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	@Test
	public void launchListsServedCategoriesAndPaintsActionBar() throws Exception {
		// Only the color and title are served. Every other key keeps its local value, which is why
		// the category rows match the other tests.
		cdn.put("/collection.js", "{\"VIEW.ActionBarColor\":\"#123456\",\"VIEW.Title\":\"Served Title\"}");
		launch();
		assertEquals(Arrays.asList("Cute Cats", "Happy Dogs"), rows());
		assertEquals("Served Title", ((TextView) main.findViewById(ViewIds.main_title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(ViewIds.progress_section).getVisibility());
		assertEquals(View.GONE, main.findViewById(ViewIds.empty_list_view).getVisibility());
		// The six-digit served color is stored as opaque ARGB, so the alpha byte 0xFF appears in
		// front of 123456.
		assertEquals(0xFF123456, main.app.actionBarColor);
		assertEquals(3.55f, main.app.screenDiagonal, 0.01f); // 320 x 470 px at 160 dpi: 2 by 2.94 inches
		assertEquals(0xFF123456,
				((ColorDrawable) main.findViewById(ViewIds.main_action_bar).getBackground()).getColor());
		// no APB.URL: the unlock button offers nothing
		click(ViewIds.i_action_unlock);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void browseButtonsSwitchTheList() throws Exception {
		launch();
		rows();
		View buttons = main.findViewById(ViewIds.browse_buttons);
		// The text-style browse key opens the button row here, and the icon-style key closes it at
		// the end, so both toggle the same row.
		click(ViewIds.t_action_browse);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		click(ViewIds.button_browse_colors);
		// Each browse button swaps the adapter, so rows() waits again until the new children are
		// laid out before reading them.
		assertEquals(Arrays.asList("Colourful Dogs"), rows());
		click(ViewIds.button_browse_body);
		assertEquals(Arrays.asList("Cat Bodies"), rows());
		click(ViewIds.button_browse_category);
		assertEquals(Arrays.asList("Cute Cats", "Happy Dogs"), rows());
		click(ViewIds.i_action_browse);
		assertEquals(View.GONE, buttons.getVisibility());
	}

	@Test
	public void rowTapOpensGalleryWithBothExtras() throws Exception {
		launch();
		rows();
		ListView list = (ListView) main.findViewById(ViewIds.category_list);
		// Position 1 is the second row. The gallery receives the raw category key and the display
		// name as separate extras, as the two assertions show.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = next();
		assertEquals(CollectionGalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Dogs", intent.getStringExtra("category"));
		assertEquals("Happy Dogs", intent.getStringExtra("categoryDisplay"));
	}

	@Test
	public void shareOpensChooserWithAppText() throws Exception {
		launch();
		rows();
		click(ViewIds.i_action_share);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Love this Cute Collection app!  Download it now: market://details?id=com.zalvonex.collection",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void favoritesAndBonusButtonsStartTheirScreens() throws Exception {
		launch();
		rows();
		click(ViewIds.t_action_favorites);
		Intent fav = next();
		assertEquals(CollectionGalleryActivity.class.getName(), fav.getComponent().getClassName());
		assertEquals("Favorites", fav.getStringExtra("category"));
		click(ViewIds.i_action_bonus);
		Intent bonus = next();
		assertEquals(BonusAppsActivity.class.getName(), bonus.getComponent().getClassName());
		assertNotNull(main.getPackageManager().resolveActivity(bonus, 0));
	}

	@Test
	public void unlockShowsUpgradeDialogAndYesOpensUrl() throws Exception {
		// Serving APB.URL is what turns on the upgrade dialog, which the first test showed to be
		// absent without it.
		cdn.put("/collection.js", "{\"APB.URL\":\"market://details?id=pro\",\"APB.Message\":\"More pictures\"}");
		launch();
		rows();
		click(ViewIds.t_action_unlock);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade to Cute Collection!", shadowOf(dialog).getTitle().toString());
		assertEquals("More pictures", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the handler the positive button posted, so the view intent
		// is started before next() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=pro", view.getDataString());
	}

	@Test
	public void unreachableCdnFallsBackToSecond() throws Exception {
		// The first CDN address uses port 1, where no connection succeeds, so categories appear
		// only if loading moves on to CDN.URL2.
		cdn.put("/collection.js", "{\"CDN.URL\":\"http://127.0.0.1:1\",\"CDN.URL2\":\"http://127.0.0.1:8765\"}");
		launch();
		assertEquals(Arrays.asList("Cute Cats", "Happy Dogs"), rows());
	}

	@Test
	public void noCategoriesShowsEmptyMessage() throws Exception {
		// A null body makes the server answer this path with not-found, so the adapter stays empty
		// and the empty view shows its message instead.
		cdn.put("/categories.js", null);
		launch();
		assertTrue(rows().isEmpty());
		View empty = main.findViewById(ViewIds.empty_list_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(Arrays.asList("No categories"), AppHarness.texts(empty));
	}
}
