/*
 * Runs the main screen: it fills in the configuration fields that the MainActivity base reads,
 * builds the layout and wires every action view to a listener. It then waits for ConfigFetchTask
 * to call onDataLoaded on the UI thread. onDataLoaded applies the title and colour and starts
 * CategoriesLoadTask. showCategories turns the array under browseKey in categoriesData into list
 * rows and keeps shownCategories in step with them, so a row tap can map its position back to the
 * entry it opens in CollectionGalleryActivity. browseBy swaps the key and redraws.
 */
package com.zalvonex.collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalvonex.main.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the category list of the bundled or served config's CDN, browsed by key, and
 * the action bar.
 */
public class CollectionActivity extends MainActivity {
	/**
	 * Package-visible and only read here, by showCategories; while it is null the list comes up
	 * empty and the empty view shows.
	 */
	JSONObject categoriesData;
	/**
	 * Key of the array in categoriesData that the list shows; starts at "categories" and is
	 * replaced by browseBy.
	 */
	private String browseKey = "categories";
	/**
	 * The array bound to the list, kept so a row click can map its position back to a JSON entry;
	 * null when categoriesData or the key's array is missing.
	 */
	private JSONArray shownCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so these MainActivity fields already hold their values
		// while the base onCreate runs.
		assetName = "collection";
		adsEnabled = true;
		bannerAdUnitId = "banner-unit";
		bannerAdUnitIdLarge = "banner-unit-large";
		interstitialAdUnitId = "popup-unit";
		interstitialAdUnitIdLarge = "popup-unit-large";
		tapjoyAppId = "offers-app";
		tapjoySecret = "offers-secret";
		amazonAppId = "amazon-app";
		trackingId = "UA-00000-1";
		super.onCreate(savedInstanceState);

		// Every findViewById below depends on this layout, so it must be set before any listener
		// is attached or those lookups return null.
		setContentView(LayoutIds.main);
		app.applyTextScale((TextView) findViewById(ViewIds.main_title));

		// Each action has an i_action_* and a t_action_* view, each with its own listener class
		// doing the same thing, so both views react alike.
		findViewById(ViewIds.i_action_browse).setOnClickListener(new BrowseClickListener(this));
		findViewById(ViewIds.t_action_browse).setOnClickListener(new BrowseAltClickListener(this));
		findViewById(ViewIds.i_action_unlock).setOnClickListener(new UnlockClickListener(this));
		findViewById(ViewIds.t_action_unlock).setOnClickListener(new UnlockAltClickListener(this));
		findViewById(ViewIds.i_action_share).setOnClickListener(new ShareClickListener(this, this));
		findViewById(ViewIds.t_action_share).setOnClickListener(new ShareAltClickListener(this, this));
		findViewById(ViewIds.i_action_favorites).setOnClickListener(new FavoritesOpenClickListener(this, this));
		findViewById(ViewIds.t_action_favorites).setOnClickListener(new FavoritesOpenAltClickListener(this, this));
		findViewById(ViewIds.i_action_bonus).setOnClickListener(new BonusAppsOpenClickListener(this, this));
		findViewById(ViewIds.t_action_bonus).setOnClickListener(new BonusAppsOpenAltClickListener(this, this));
		findViewById(ViewIds.button_browse_category).setOnClickListener(new CategoriesClickListener(this, this));
		findViewById(ViewIds.button_browse_body).setOnClickListener(new BodyClickListener(this, this));
		findViewById(ViewIds.button_browse_colors).setOnClickListener(new ColorsClickListener(this, this));

		ListView list = (ListView) findViewById(ViewIds.category_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes shownCategories, which showCategories rebuilt together with the
				// adapter, so row 2 opens the third entry of the current browse key.
				JSONObject entry = shownCategories.optJSONObject(position);
				Intent intent = new Intent(CollectionActivity.this, CollectionGalleryActivity.class);
				// Passes the raw category key and its display text; the gallery is started for a
				// result with request code 0.
				intent.putExtra("category", entry.optString("category"));
				intent.putExtra("categoryDisplay", entry.optString("display"));
				startActivityForResult(intent, 0);
			}
		});
	}

	/* Applies the config, then shows the title, paints the action bar, loads the categories and shows the banner row */
	@Override
	protected void onDataLoaded() {
		// VIEW.Title is looked up with NAME's value passed as the fallback argument.
		super.onDataLoaded();
		TextView title = (TextView) findViewById(ViewIds.main_title);
		title.setText(app.getConfigString("VIEW.Title", app.getConfigValue("NAME")));
		// Without VIEW.ActionBarColor the bar keeps its layout colour and app.actionBarColor is
		// left alone; Color.parseColor throws IllegalArgumentException on a string such as
		// "blue-ish".
		String color = app.getConfigValue("VIEW.ActionBarColor");
		if (color != null) {
			app.actionBarColor = Color.parseColor(color);
			findViewById(ViewIds.main_action_bar).setBackgroundColor(app.actionBarColor);
		}
		// A new categories load starts on every onDataLoaded call, after the config is in place.
		new CategoriesLoadTask(this).execute();
		showBannerAd((TableLayout) findViewById(ViewIds.amazon_ad_table));
	}

	/* Lists the entries of the current browse key */
	public void showCategories() {
		findViewById(ViewIds.progress_section).setVisibility(View.GONE);
		// A missing categoriesData or a key without an array leaves shownCategories null, and the
		// loop's null check then makes no rows.
		shownCategories = (categoriesData == null ? null : categoriesData.optJSONArray(browseKey));
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; shownCategories != null && i < shownCategories.length(); i++) {
			JSONObject entry = shownCategories.optJSONObject(i);
			// Each row shows display, else category, else the empty string; a non-object entry
			// still gets an empty row, so row positions stay aligned with shownCategories. For
			// {"category":"Cats"} the row reads Cats.
			names.add(entry == null ? "" : entry.optString("display", entry.optString("category")));
		}
		ListView list = (ListView) findViewById(ViewIds.category_list);
		list.setAdapter(new ArrayAdapter<String>(this, LayoutIds.category_row, ViewIds.rowTextView, names));
		// The empty-list placeholder shows exactly when no rows were made.
		findViewById(ViewIds.empty_list_view).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * For key "body" the tracked page is ACTION/Browse/body; the key must name an array in
	 * categoriesData or the list comes up empty.
	 */
	public void browseBy(String key) {
		browseKey = key;
		app.trackPageView("ACTION/Browse/" + key);
		showCategories();
	}

	/* Shows or hides the browse buttons */
	void toggleBrowseButtons() {
		// An INVISIBLE row counts as not visible, so it becomes VISIBLE on the next toggle.
		View buttons = findViewById(ViewIds.browse_buttons);
		buttons.setVisibility(buttons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/* Offers the upgrade to the paid app */
	void offerUpgrade() {
		// Without APB.URL there is nothing to open, so no dialog appears and the click does
		// nothing.
		String url = app.getConfigValue("APB.URL");
		if (url == null)
			return;
		// APB.Name is looked up with NAME's value as the fallback argument and is put into the
		// dialog title.
		String name = app.getConfigString("APB.Name", app.getConfigValue("NAME"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Upgrade to " + name + "!");
		builder.setMessage(app.getConfigValue("APB.Message"));
		// Because the dialog is cancelable, back dismisses it without either button's listener
		// running.
		builder.setPositiveButton("Upgrade!", new UpgradeYesClickListener(this, url));
		builder.setNegativeButton("No", new UpgradeNoClickListener(this));
		builder.create().show();
	}
}
