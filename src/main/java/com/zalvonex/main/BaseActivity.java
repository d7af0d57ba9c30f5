/*
 * Base activity that places banner ads, times full-screen interstitials, shows configurable promo
 * dialogs and share prompts, and runs a back-button exit flow. Remote config from app.getIntConfig
 * and app.getConfigValue decides which of these run. Counters and flags persist in app.prefs
 * through app.prefsEditor. Back presses go through tryExitPromo, which may show an invite or
 * local-ad dialog. Those dialogs set exitPending and exitAdShown, so the next back press exits.
 * Subclasses must let onCreate run first, because every other method reads app.
 */
package com.zalvonex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the MoPub listener for both its interstitial and its banner, so the ad callbacks below
 * drive stats, the refresh schedule and interstitial reloads.
 */
public class BaseActivity extends Activity implements InterstitialAdListener, BannerAdListener {

	protected BaseActivity activity;
	/**
	 * Set when an exit-time dialog is on screen; while exitPending is also set, the next back
	 * press finishes the activity without prompting again.
	 */
	protected boolean exitAdShown;
	/**
	 * Set by either button of a local-ad dialog shown with canExit, marking that the exit prompt
	 * has been answered.
	 */
	public boolean exitPending;
	protected MoPubInterstitial interstitial;
	protected AdLayout amazonAdLayout;
	/**
	 * Seconds-clock time of the last Amazon load, compared by refreshAmazonAd against the refresh
	 * interval.
	 */
	protected int amazonAdLoadTime;
	public MoPubView bannerView;
	protected int bannerLoadTime;
	/**
	 * Absolute time of the next expected banner refresh, or 0 when the banner's refresh interval
	 * is not positive.
	 */
	protected int bannerNextRefreshTime;
	protected int bannerRefreshSeconds;
	public MainApplication app;
	/**
	 * Raised when the bonus-apps screen is launched so the pause that launch causes skips one
	 * stats upload.
	 */
	public boolean bonusAppLaunched;
	protected boolean exiting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		exitAdShown = false;
		exitPending = false;
		interstitial = null;
		bannerNextRefreshTime = 0;
		bonusAppLaunched = false;
		exiting = false;
		// The cast requires the application class to be MainApplication; initPrefs runs here so
		// prefs and prefsEditor exist before any later method uses them.
		app = (MainApplication) this.getApplicationContext();
		app.initPrefs();
	}

	@Override
	public void onDestroy() {
		if (bannerView != null) {
			bannerView.destroy();
		}

		if (interstitial != null) {
			interstitial.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
    // The promo path runs only when an exit is pending and proEnabled is set; otherwise the first
    // branch is skipped and the press exits at once.
    if (exitPending && app.proEnabled) {
      if (exitAdShown) {
        exiting = true;
        clearAmazonAdFlag();
        super.onBackPressed();
        return;
      }

      // tryExitPromo may open a dialog and set exitAdShown; in that case this press is consumed
      // and the user stays until they answer and press back again.
      tryExitPromo();
      if (exitAdShown) {
        return;
      }
    }
    exiting = true;
    app.trackScreen("app_backexit");
    clearAmazonAdFlag();
    super.onBackPressed();
  }
	
	/**
	 * With PUB.AMZ.Ads.Once at 1, leaving resets amazonAdsEnabled, so the next showBannerAd takes
	 * the MoPub path instead of the Amazon one.
	 */
	private void clearAmazonAdFlag() {
		if (app.amazonAdsEnabled && (app.getIntConfig("PUB.AMZ.Ads.Once")==1)) {
			app.amazonAdsEnabled = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		app.trackScreen("app_resume");
	}

	@Override
	public void onPause() {
		app.trackScreen("app_pause");
		// A pause caused by tryBonusApps clears the flag and skips sendStats once; any other pause
		// uploads stats.
		if (app.trackingEnabled) {
			if (bonusAppLaunched) {
				bonusAppLaunched = false;
			}
				else {
					app.sendStats();
				}
			}
		super.onPause();
	}
	
	protected void onDataLoaded() {
	}
	
public void showBannerAd(TableLayout adHolder) {
	boolean alreadyExists;
	
	// While the Amazon flag is on, the MoPub banner is never created, and adHolder must be
	// non-null for loadAmazonAd to add its view.
	if (app.amazonAdsEnabled) { 
		loadAmazonAd(adHolder);
		return;
	}
	
	if (app.bannerAdUnitId == null) return;
	// A banner that already exists is only moved into the new holder; ad unit, load and listener
	// are set up once, when the view is first made.
	alreadyExists = (bannerView != null);
	
	if (!alreadyExists) {
		try {
		    bannerView = new MoPubView(this);
		    int width = 320;
		    int height = 50;

		    // The larger 728x90 size is used only on xlarge screens with bannerAdUnitIdLarge set, the
		    // ad unit id of that size below.
		    if ((app.screenSize == "xlarge") && (app.bannerAdUnitIdLarge != null) && (app.bannerAdUnitIdLarge.length() > 0)) { 
		    	width = 728;
		    	height = 90;
		    }

		    // Layout maths is in pixels from here on. Example: at density 2, 320x50 dp gives
		    // 640x100 px; on a 1080 px wide screen percentage is 1.6875, so the view is scaled and
		    // sized 1080x168.
		    width = app.dpToPx(width);
		    height = app.dpToPx(height);

		    float percentage = (float) app.screenWidth / width;
		    // Ratios from 0.95 up to 1 leave the banner unscaled, so a slightly narrow screen
		    // keeps the native ad size.
		    if ((percentage > 1) || (percentage < 0.95f)) {
		    	bannerView.setScaleX(percentage);
		    	bannerView.setScaleY(percentage);
		    	height *= percentage;
		    	width *= percentage;
		    	bannerView.setMinimumHeight(height);
		    	bannerView.setMinimumWidth(width);
		    }

		    try {
		        android.widget.TableRow.LayoutParams params  = new android.widget.TableRow.LayoutParams(width, height);
		        bannerView.setLayoutParams(params);
		    }
		    catch (Exception e) {
		    	 e.printStackTrace();
		    }
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	    
	} 
	
	if (adHolder != null) {
		addBannerToLayout(adHolder);
	}
	
	// Loading needs config ML at 1; with ML off the view is still created and placed, but never
	// requests an ad.
	if ((!alreadyExists) && (app.getIntConfig("ML")==1)) {
		if ((app.screenSize == "xlarge") && (app.bannerAdUnitIdLarge != null) && (app.bannerAdUnitIdLarge.length() > 0)) {
			bannerView.setAdUnitId(app.bannerAdUnitIdLarge);
		}
		else {
			bannerView.setAdUnitId(app.bannerAdUnitId);
		}
	    bannerView.loadAd();
	    bannerView.setBannerAdListener(this);
	}
}

public void addBannerToLayout(TableLayout adHolder) {
	// An Amazon layout, once created, takes priority over the MoPub banner for every later holder.
	if (this.amazonAdLayout != null) {
		addAmazonAdToLayout(adHolder);
	} else {
		if (this.bannerView != null) {
			// A view can have only one parent, so the banner is detached from any earlier holder
			// before being added here; adding it twice would throw.
			ViewGroup vg = (ViewGroup) bannerView.getParent();
			if (vg != null) {
				app.logEvent("XXX: viewing mopubview from current parent");
				vg.removeView(bannerView);
			}
			if (app.bannerAdUnitId != null) {
				adHolder.setVisibility(View.VISIBLE);
				adHolder.addView(bannerView);
			}
		}
	}
}

public void addAmazonAdToLayout(TableLayout adHolder) {
	if (this.amazonAdLayout != null) {
		ViewGroup vg = (ViewGroup)this.amazonAdLayout.getParent();
		if (vg != null) {
			vg.removeView(amazonAdLayout);
		}
		if (app.amazonAdsEnabled) {
			adHolder.addView(this.amazonAdLayout);
		}
	}
}

public void loadAmazonAd(TableLayout adHolder) {
	try {
		if (app.amazonAdsEnabled) {
			// Each call builds a fresh AdLayout with a 10-second timeout and replaces the previous
			// reference.
			this.amazonAdLayout = new AdLayout(this);
			this.amazonAdLayout.setListener(new AmazonAdListener(this));
			int timeout = 10 * 1000;
			this.amazonAdLayout.setTimeout(timeout);
			ViewGroup vg = (ViewGroup)this.amazonAdLayout.getParent();
			if (vg != null) {
				vg.removeView(amazonAdLayout);
			}
			adHolder.addView(amazonAdLayout);
			amazonAdLayout.loadAd(new AdTargetingOptions());
			this.amazonAdLoadTime = this.app.nowSeconds();
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

public void refreshAmazonAd() {
	try {
		if (amazonAdLayout != null) {
			int refreshtime = app.getIntConfig("PUB.AMZ.Ads.BannerRefresh");
			// A zero or negative config value falls back to 45 seconds. Example: loaded at 1000
			// with 45, a check at 1045 does nothing and one at 1046 reloads and restamps the time.
			if (refreshtime <= 0) {
				refreshtime = 45;
			}
			if (app.nowSeconds() > (refreshtime + amazonAdLoadTime)) {
				this.amazonAdLoadTime = this.app.nowSeconds();
				amazonAdLayout.loadAd(new AdTargetingOptions());
			}
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

	protected boolean hasContacts() {
		// Reports true whenever app.getUdid returns non-null; no contacts query happens here.
		String udid = app.getUdid();
		return (udid != null);
	}

	protected boolean hasManyContacts() {
		// The loop stops as soon as the count passes 2, so true means at least three phone rows
		// exist.
		int limit = 2;
		int count = 0;
		boolean hasManyContacts = false;
		
		try {
    Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,null,null, null); 
    if (phones != null) {           
			    while (phones.moveToNext()) {
			    	count++;
			    	if (count > limit) {
			    		hasManyContacts = true;
			    		break;
			    	}
			    }
			    phones.close();
			  }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return hasManyContacts;
	}
	
	protected void sendMessageToContacts(String text, String subject, String title) {
		int limit = 1000;
		String phoneList = "";
		// Devices whose manufacturer string contains Samsung get comma-separated recipients; all
		// others get semicolons.
		String contactSep = (Build.MANUFACTURER.matches("^.*(Samsung|samsung|SAMSUNG).*$") ? "," : ";");
		// Holds at most 1000 numbers; a 1001st match throws inside the try, so phoneList stays
		// empty and the chooser opens without addresses.
		String contacts[] = new String[limit];
		String name, contactNumber;
		
			if (hasContacts()) {
			Cursor phones = null;
			int i = 0;
			int phoneType;
			
			try {
			    phones = getContentResolver().query(Phone.CONTENT_URI, null,null,null, null); 
			    while (phones.moveToNext()) {
			        phoneType = phones.getInt(phones.getColumnIndex(Phone.TYPE));

			        // ONLY MAKE COMPATIBLE WITH MOBILE NUMBERS
			        if (phoneType != Phone.TYPE_MOBILE) continue;
			        
			        name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
			        contactNumber = phones.getString(phones.getColumnIndex(Phone.DATA1));
			        // A row with no number ends the scan, so numbers in later rows are dropped.
			        if (contactNumber == null) break;
			        // A number is kept only if it contains at least five digits anywhere, e.g.
			        // "555-1234" passes and "911" does not.
			        if (contactNumber.matches(".*[0-9].*[0-9].*[0-9].*[0-9].*[0-9].*")) {
			        	contacts[i++] = contactNumber;    
			        }
			    }
			    
			    for (int j=0;j<i;j++) {
			    	phoneList += contacts[j];

			        if (j < (i-1)) {
			        	phoneList += contactSep;
			        }
			    }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (phones != null) phones.close();
			}
		}
		
		launchMessage(text, subject, title, phoneList);
	}

	public void sendMessage(String text, String subject, String title) {
		launchMessage(text, subject, title, null);
	}

	protected void launchMessage(String text, String subject, String title, String phoneList) {
		// A null list, as passed by sendMessage, is treated as no recipients, so the "address"
		// extra is left out.
		if (phoneList == null) phoneList = "";
		
		app.logEvent("here in launchMessage "+text+","+subject+","+title+",to:"+phoneList);

		try {
			Intent smsIntent = new Intent(Intent.ACTION_SEND);
			smsIntent.setType("text/plain");
			smsIntent.putExtra(Intent.EXTRA_EMAIL, "");
			smsIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			smsIntent.putExtra(Intent.EXTRA_TEXT, text);
			if (phoneList.length() > 0) smsIntent.putExtra("address", phoneList);
			startActivity(Intent.createChooser(smsIntent, title));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void launchShareImage(String text, String subject, String title, Bitmap image) {

		Uri uri = null;

		app.logEvent("here in launchShareImage "+text+","+subject+","+title);

		if (image != null) {
			app.logEvent("launchShareImage bitmap: "+image);
		}
		
		if (image != null) {
			// Files go to external storage under the configured NAME plus " Share", or "App Saves
			// Share" without one. Share.jpg is overwritten on each call.
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			String storagePath = app.getConfigValue("NAME");
			if (storagePath == null) {
				storagePath = "App Saves";
			}

			storagePath += " Share";
			
			try {
				File dir2 = new File(extStorageDirectory + "/" + storagePath);
				File file;
				dir2.mkdirs();
				file = new File(dir2, "Share.jpg");
				if (file.exists())
	   			file.delete();
				
				// The .nomedia marker keeps the share folder out of Android's media scanner, so
				// the shared image does not appear in galleries.
				File nomedia = new File(dir2, ".nomedia");
				if (!nomedia.exists()) {
		    	FileOutputStream fc = new FileOutputStream(nomedia);
		    	try {
		    		fc.write(1);
		    		fc.flush();
		    	} finally {
		    		fc.close();
		    	}
				}
		    FileOutputStream fOut = new FileOutputStream(file);
		    try {
		    	// JPEG at quality 92. If any file step throws, uri stays null and no share sheet
		    	// opens; a null image also opens nothing.
		    	image.compress(Bitmap.CompressFormat.JPEG, 92, fOut);
		    	fOut.flush();
		    } finally {
		    	fOut.close();
		    }
				uri = Uri.fromFile(file);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (uri != null)
		{
			try {
	      final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	      emailIntent.setType("image/jpeg");
	      emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
	      emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	      emailIntent.putExtra(Intent.EXTRA_TEXT, text);
	      startActivity(Intent.createChooser(emailIntent , "Share Image Via"));
	    }
			catch (Exception e) {
	        e.printStackTrace();
	    }
			return;
		}
	}
	
protected int getElapsedTime() {
	// Seconds since install on the app's seconds clock.
	return app.nowSeconds() - app.installTime;
}

protected void tryExitPromo() {
	// SHARE APP
	if (tryInviteAll()) {
		exitAdShown = true; // true means we're waiting for result dialog
		return;
	}

	showLocalAd(true);
}

protected boolean tryInviteAll() {
	boolean check = false;
	// An invite needs at least 15 seconds since install, SHARE.AllOnBack at 1, and a stored
	// tryInviteAll flag still 0, so it appears at most once.
	if (app.nowSeconds() - app.installTime < 15) return false;
	if (app.getIntConfig("SHARE.AllOnBack") != 1) return false;
	if (app.prefs.getInt("tryInviteAll", 0) == 0) {
		try {
			showInviteAllDialog();
			// The flag is stored only after the dialog call returns; if showing throws, the
			// attempt counts as not made and returns false.
			app.prefsEditor.putInt("tryInviteAll", 1);
			app.prefsEditor.commit();
			check = true;
		}
		catch (Exception e) {
			 e.printStackTrace();
		}
	}
	return check;
}

protected void showLocalAd(boolean canExit) {
	int pubLocalAdsInterval = app.getIntConfig("PUB.LocalAdsUseInterval");
	// An interval of 0 from config means 600 seconds between local-ad attempts.
	if (pubLocalAdsInterval == 0) pubLocalAdsInterval = 600;

	// LOCAL ADS
	if (app.nowSeconds() - app.localAdLastTime >= pubLocalAdsInterval) {
		boolean didShow = false;
		// The timestamp is saved before any dialog is tried, so an attempt that finds no eligible
		// ad still waits a full interval.
		this.app.localAdLastTime = this.app.nowSeconds();

		app.prefsEditor.putInt("LocalAdLastTime", this.app.nowSeconds()).commit(); 
		// The Pre and Post flags both call the same dialog; Post is tried only when Pre is off or
		// showed nothing.
		if (app.getIntConfig("PUB.LocalAdsOnExitPre") == 1) {
			didShow = showLocalAdDialog(canExit);
			if (didShow && canExit) {
				this.exitAdShown = true; // true means we're waiting for result dialog
				return;
			}
		}

		if (!didShow) {
			if (app.getIntConfig("PUB.LocalAdsOnExitPost") == 1) {
				didShow = showLocalAdDialog(canExit);
				if (didShow && canExit) {
					this.exitAdShown = true; // true means we're waiting for result dialog
					return;
				}
			}
		}
	}
}

protected boolean tryBonusApps(boolean isLaunch) {
  int minInstallTime = 30;
  boolean check;
  // The bonus-apps screen needs an install age of at least 30 and PUB.BonusApps at 1, plus one of
  // the launch or exit flags.
  if (app.getInstallAge() < minInstallTime) { return false; }
  
  if ((app.getIntConfig("PUB.BonusApps") == 1) && ((app.getIntConfig("PUB.BonusAppsOnExit") == 1) || (app.getIntConfig("PUB.BonusAppsOnLaunch") == 1))) {
		int lastLaunch = app.prefs.getInt("BonusAppsOnce", 0);		
		// A new versionCode resets the view count, so each app version gets its own view
		// allowance.
		if (app.versionCode != lastLaunch) {
			// VERSION UPGRADE, RESET EVERYTHING
			app.prefsEditor.putInt("BonusAppsOnce", app.versionCode).commit();
			app.prefsEditor.putInt("BonusAppsViews", 0).commit();		
		}

		// CHECK THE LIMITS ON VIEWS/TIME 
		int views = app.prefs.getInt("BonusAppsViews", 0);
		int viewLimit = app.getIntConfig("PUB.BonusAppsViewsLimit");
		// Defaults when config gives 0 are 2 views and 3 days (259200 s). Example: with no stored
		// time, the first launch is allowed once the clock passes 259200.
		if (viewLimit == 0) viewLimit = 2;
		int viewInterval = app.getIntConfig("PUB.BonusAppsIntervalSeconds");
		if (viewInterval == 0) viewInterval = (86400*3);
		int lastLaunchTime = app.prefs.getInt("BonusAppsLastTime", 0);

		// TRY MARKET LAUNCH 
		check = false;
		if (views < viewLimit && (viewInterval + lastLaunchTime) < app.nowSeconds()) {
			views++;
			app.prefsEditor.putInt("BonusAppsViews", views).commit();
			app.prefsEditor.putInt("BonusAppsLastTime", app.nowSeconds()).commit();
			bonusAppLaunched = true;
      String action = (isLaunch ? "OnLaunch" : "OnExit");
      app.trackScreen("ACTION/BonusApps"+action+"/"+views);
      Intent intent = new Intent(this, BonusAppsActivity.class);
      // Started for result with request code 0; bonusAppLaunched was set just before, so the pause
      // this causes skips stats.
      startActivityForResult(intent, 0);
      check = true;
		}
		return check;
	}
	return false;
}

boolean showLocalAdDialog(boolean canExit) {	
	boolean didShow = false;

	JSONObject ad = pickLocalAd();
	if (ad != null) {
		String url = ad.optString("URL");
		String trackName = url.replaceAll("://", ":");
		if (url != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(ad.optString("Title"));
			builder.setMessage(ad.optString("Main"));
			builder.setInverseBackgroundForced(true);
		  // The Yes button logs a click, marks the exit answered when canExit, and opens the ad
		  // URL in a viewer.
		  builder.setPositiveButton(app.getConfigValue("PUB.LocalAdsYesButton"), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	getWindow().getDecorView().postDelayed(new Runnable() {
				  		public void run() {
							String url = ad.optString("URL");
							String trackName = url.replaceAll("://", ":");
							recordLocalAdHit(url, true, false);
							app.trackPageView("ACTION/LocalAds/Yes");
							app.trackPageView("ACTION/LocalAds/"+trackName+"/Yes");
							if (canExit) {
								onDataLoaded();
								exitPending = true; // the next back press exits
							}
							Intent browseIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
							startActivity(browseIntent);
				  		}
			    	}, activity.exitPending ? 50 : 1); 
			    }
			  });
			builder.setNegativeButton(app.getConfigValue("PUB.LocalAdsNoButton"), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					String url = ad.optString("URL");
					String trackName = url.replaceAll("://", ":");
					app.trackPageView("ACTION/LocalAds/No");
					app.trackPageView("ACTION/LocalAds/"+trackName+"/No");
					if (canExit) {
						exitPending = true; // the next back press exits
					}
			    }
			  });
			AlertDialog dialog = builder.create();
			try {
				dialog.show();
				// The view is recorded only after show returns without throwing.
				recordLocalAdHit(url, false, true);
				app.trackPageView("ACTION/LocalAds/View");
				app.trackPageView("ACTION/LocalAds/"+trackName+"/View");
			}
			catch (Exception e) {
				 e.printStackTrace();
			}
			didShow = true;
		}
	}
	return didShow;
} 

void recordLocalAdHit(String url, boolean clicked, boolean viewed) {
	if (url == null) return;
	// Stored hits are one JSON object mapping each ad URL to "clicks:views:lastSeconds".
	String hitString = app.prefs.getString("LocalAdsHits", "{}");
	JSONObject hits = null;
	try {
		hits = (JSONObject) new JSONTokener(hitString).nextValue();
	}
	 catch (Exception e) {
		 e.printStackTrace();
	 }
	 
	String adhit = hits.optString(url);
	String tparts[] = {"0", "0", "0"};
	if ((adhit != null) && (adhit.matches("^[0-9]+:[0-9]+:[0-9]+$"))) {
		try {
			String parts[] = adhit.split(":");
			if (parts[1] != null) {
				tparts = parts;
			}
		}
		catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	int cc = Integer.parseInt(tparts[0]);
	int vc = Integer.parseInt(tparts[1]);
	// Counts outside 0 to 100 restart at 0. Example: "3:7:5000" after a click becomes "4:7:<now>".
	if (cc < 0 || cc > 100) cc = 0;
	if (vc < 0 || vc > 100) vc = 0;
		
	try {
		if (clicked) cc++;
		if (viewed) vc++;
		// The third field is rewritten to the current time on every call, click or view, and
		// pickLocalAd measures its interval from it.
		hits.put(url, cc+":"+vc+":"+app.nowSeconds());
	}
	 catch (Exception e) {
		 e.printStackTrace();
	 }		
	app.prefsEditor.putString("LocalAdsHits", hits.toString());
	app.prefsEditor.commit();
}

JSONObject pickLocalAd()
{
	String hitString = app.prefs.getString("LocalAdsHits", "{}");
	JSONObject hits = null;
	try {
		hits = (JSONObject) new JSONTokener(hitString).nextValue();
	}
	 catch (Exception e) {
		 e.printStackTrace();
	 }

	int pubLocalAdsViewLimit = app.getIntConfig("PUB.LocalAdsViewsLimit");
	int pubLocalAdsClickLimit = app.getIntConfig("PUB.LocalAdsClicksLimit");
	int pubLocalAdsIntervalSeconds = app.getIntConfig("PUB.LocalAdsIntervalSeconds");
			
	JSONObject pick = null;
	int i;
	// Scans the eleven slots PUB.LocalAds0 to PUB.LocalAds10 in order; each value holds URL,
	// title, body and weight, separated by tabs.
	for (i=0; i<=10; i++) {
		String localAdsKey = "PUB.LocalAds"+i;
		String localAdsValue = app.getConfigValue(localAdsKey); 
		if (localAdsValue != null) {
			pick = new JSONObject();
			String parts[] = localAdsValue.split("\t", 4 );
			String url = parts[0];
			
			// Only market, http and https URLs are eligible; other values leave the slot and go on
			// to the next.
			if (url.matches("^(market|http|https)://.*$")) {
				// VALID URL
				if (hits != null) {
					String adhit = hits.optString(url);
					String tparts[] = {"0", "0", "0"};
					if ((adhit != null) && (adhit.matches("^[0-9]+:[0-9]+:[0-9]+$"))) {
						try {
							tparts = adhit.split(":");
						}
						catch (Exception e) {
							 e.printStackTrace();
						}
					}
					int cc = Integer.parseInt(tparts[0]);
					int vc = Integer.parseInt(tparts[1]);
					int dt = Integer.parseInt(tparts[2]);

					// An ad is skipped once its clicks or views reach the configured limit, or
					// while its last hit plus the interval is still in the future.
					if ((cc>=pubLocalAdsClickLimit) || (vc>=pubLocalAdsViewLimit) || ((dt+pubLocalAdsIntervalSeconds) > app.nowSeconds())) {
						continue;
					}
				}
				
				// A value with fewer than four tab-separated parts throws on the array index, is
				// caught, and the slot is skipped.
				try {
					pick.put("URL", url);
					pick.put("Title", parts[1]);
					pick.put("Main", parts[2]);
					pick.put("Weight", parts[3]);
				}
				catch (Exception e) {
					 e.printStackTrace();
					 continue;
				}
				double r = Math.random();
				// Weight acts as a chance against Math.random in [0,1): 0.3 wins about 30% of the
				// time and 1 or more always wins. The first winning slot ends the scan.
				if (pick.optDouble("Weight") > r) {
					break;
				}
			}
		}
		// Reached by every slot that did not break out, so pick is non-null after the loop only
		// when a slot won.
		pick = null;
	}

	// no slot was picked
	if (i > 10) {
		pick = null;
	}

	if (pick != null) {
		// An ad with both title and body empty is not shown.
		if (pick.optString("Title").length() == 0 && pick.optString("Main").length() == 0) {
			pick = null;
		}
	}
	
	return pick;
}

public void shareApp() {
   app.trackPageView("ACTION/ShareAppMain");
	// The contacts invite dialog is used only with SHARE.All at 1 and enough contacts; otherwise a
	// plain share sheet opens.
	if (app.getIntConfig("SHARE.All") == 1)
	{
		if (canInviteAll()) {
			showInviteAllDialog();
			return;
		}
		app.trackPageView("ACTION/ShareAppAllErrorContacts");
	}
	shareSimple();
}

private void doShare(boolean invite) {
		String name = app.getConfigValue("NAME");
		if (name == null) {
			name = "";
		}

		app.trackPageView("ACTION/ShareAppDo"+(invite ? "All" : "Simple"));

		// The message is the same for both modes; only the recipient list differs.
		String text = "Love this " + name + " app!  Download it now: " + 
				app.getConfigValue("SHARE.URL");

		if (invite) {
			sendMessageToContacts(text, name+"!", "Share "+name+"!");
		} else {
			sendMessage(text, name+"!", "Share "+name+"!");
		}
}

/* The invite dialog's Yes and All buttons */
void shareSimple() {
	doShare(false);
}

void shareToContacts() {
	doShare(true);
}

private void showInviteAllDialog() {
	boolean canInviteAll = canInviteAll();
	app.trackPageView("ACTION/ShareAppAllMaybe");
	String title = app.getConfigString("SHARE.AllTitle", "Invite Friends");
	String yes = app.getConfigString("SHARE.AllButtonYes", "Yes");
	String all = app.getConfigString("SHARE.AllButtonAll", "All!");
	String no = app.getConfigString("SHARE.AllButtonNo", "No");

	String name = app.getConfigString("NAME", "");
	// %N in either body is replaced with the app NAME, or removed when none is set.
	String body = (canInviteAll ?
											app.getConfigString("SHARE.AllBodyAll", "Invite your Friends to Download %N now!") :
											app.getConfigString("SHARE.AllBody", "Invite your Friends to Download %N now!"));
	body = body.replace("%N", name);
	
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setCancelable(true);
	builder.setTitle(title);
	builder.setMessage(body);
	builder.setInverseBackgroundForced(true);
  builder.setPositiveButton(yes, new ShareAppYesListener(this));
  // The All button, which sends to every mobile contact, is offered only when canInviteAll holds.
  if (canInviteAll) {
  	builder.setNeutralButton(all, new ShareAppAllListener(this));
  }
	builder.setNegativeButton(no, new ShareAppNoListener(this));
	AlertDialog dialog = builder.create();
	try {
		dialog.show();
	}
	catch (Exception e) {
		 e.printStackTrace();
	}
}

protected boolean canInviteAll()
{
	boolean res = false;
	// Requires SHARE.All at 1, a non-null udid and at least three phone rows; any exception during
	// the checks yields false.
	if (app.getIntConfig("SHARE.All") == 1) {
		res = true;
		try {
			if (!hasContacts() || !hasManyContacts()) {
				res = false;
			}
		}
		catch (Exception e) {
			 e.printStackTrace();
			 res = false;
		}
	}
	return res;
}

protected void loadInterstitial()
{
  // Interstitials are set up only when proEnabled is set and ML.Popup is 1, and need an ad unit
  // id.
  if (!app.proEnabled) { return; } 
  if (app.getIntConfig("ML.Popup") == 1) {
    if (app.interstitialAdUnitId != null) {
      try {  
				if ((app.screenSize == "xlarge") && (app.interstitialAdUnitIdLarge != null) && (app.interstitialAdUnitIdLarge.length() > 0)) {
	  		  interstitial = new MoPubInterstitial(this, app.interstitialAdUnitIdLarge);
				}
				else {
	  		  interstitial = new MoPubInterstitial(this, app.interstitialAdUnitId);
				}
	  		interstitial.setInterstitialAdListener(this);
	  		// In preload mode the ad loads now and is shown later by showInterstitialIfReady; in
	  		// on-demand mode loading waits for that call.
	  		if (app.getIntConfig("ML.PopupOnDemand") == 0) {
	  	    interstitial.load();
				}
	    }
			catch (Exception e) {
				 e.printStackTrace();
			}

    }
	}
}
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial ad) {
		app.trackScreen("ACTION/AdInterstitialClick");
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial ad) {
		app.trackScreen("ACTION/AdInterstitialLoad");
		// On-demand mode shows the ad as soon as it arrives, completing the request made in
		// showInterstitialIfReady.
		if (app.getIntConfig("ML.PopupOnDemand") == 1) {
			interstitial.show();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
		app.trackScreen("ACTION/AdInterstitialLoadError");
		app.trackScreen("ACTION/AdInterstitialLoadError/"+errorCode);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial ad) {
		app.trackScreen("ACTION/AdInterstitialView");
	}

	@Override
	public void onBannerClicked(MoPubView view) {
		app.trackScreen("ACTION/AdClick");
	}

	@Override
	public void onBannerCollapsed(MoPubView view) {
	}

	@Override
	public void onBannerExpanded(MoPubView view) {
	}

	@Override
	public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
	}

	@Override
	public void onBannerLoaded(MoPubView view) {
		app.trackScreen("ACTION/AdView");

		bannerLoadTime = app.nowSeconds();
	    // Reads the refresh interval from the banner's controller. Example: 60000 ms loaded at 500
	    // schedules the next refresh at 560.
	    bannerRefreshSeconds = (int) (bannerView.mAdViewController.getRefreshTimeMillis() / 1000);
	    
	    if (bannerRefreshSeconds > 0) { 
	    	bannerNextRefreshTime = bannerLoadTime + bannerRefreshSeconds;
	    }
	    else {
	    	bannerNextRefreshTime = 0;
	    }
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial ad) {
		if (interstitial != null) {
			// After each dismissal the one-time upgrade prompt may appear, and in preload mode the
			// next ad starts loading at once.
			showUpgradePromo();
	    interstitial.setInterstitialAdListener(this);
	    if (app.getIntConfig("ML.PopupOnDemand")==0) {
	    	interstitial.load();
	    }
		}
	}

	protected boolean showInterstitialIfReady() {
		try {
			if (interstitial != null) {
				// On demand, true means only that a load was requested, not that an ad appeared;
				// in preload mode true means an ad was ready and shown.
				if (app.getIntConfig("ML.PopupOnDemand") == 1) {
					interstitial.load();
					return true;
				}
				else {
					if (interstitial.isReady()) {
						interstitial.show();
						return true;
					}
				}
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return false; 
	}

	private void showUpgradePromo() {
		if (app.getIntConfig("ML.PopupUpgradePromo") ==1) {
			String url = app.getConfigValue("APB.URL");
			if (url != null) {
				// The shown flag is saved before the dialog opens, so the prompt appears at most
				// once even if the user leaves without answering.
				if (app.prefs.getInt("PopupUpgradePromo", 0) != 1) {
					app.prefsEditor.putInt("PopupUpgradePromo", 1);
					app.prefsEditor.commit();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(true);
					builder.setInverseBackgroundForced(true);
					builder.setMessage("Upgrade to Pro and never see another Ad again!");
					builder.setPositiveButton("Yes!", new UpgradePromoYesListener(this, url));
					builder.setNegativeButton("No", new UpgradePromoNoListener(this));
					AlertDialog dialog = builder.create();
					app.trackPageView("ACTION/AdInterstitialUpgradePromo");
					dialog.show();
				}
			}
		}
	}

	public float getScreenDiagonal() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // Converts pixels to inches with densityDpi. Example: 1080x1920 at 480 dpi gives 2.25 and 4
    // inches, a diagonal of about 4.59.
    float px = (float) dm.widthPixels / dm.densityDpi;
    float py = (float) dm.heightPixels / dm.densityDpi;
    return (float) Math.sqrt(px*px + py*py);
	}
	
	// this will show interstitial if enabled.
	protected boolean checkPopupAd() {
		boolean didShow = false;
		
		// Every call also gives an Amazon banner a chance to refresh, whether or not an
		// interstitial exists.
		if (amazonAdLayout != null) {
			refreshAmazonAd();
		}
		if (interstitial != null) {
			int popupPages = app.getIntConfig("ML.PopupPages");
			int popupTime = app.getIntConfig("ML.PopupTimer");
			
			if (popupPages > 0 || popupTime > 0) {
				// CHECK "RETURN USER" LOGIC TO ADJUST VARIABLES
				int lastTime = app.prefs.getInt("PopupPagesLastTime", app.installTime);
				int requiredGap = app.getIntConfig("ML.PopupPagesReturnInterval");
				if (requiredGap <= 0) {
					requiredGap = 80000; // only if config value not found
				}
				int now = app.nowSeconds();
				// A returning user is one whose last popup, or install, is more than requiredGap
				// seconds old (80000 by default). For that user both thresholds are lowered to the
				// Return overrides, or halved when no override is set. For example, 10 pages
				// becomes 5, and a page count or timer of 1 halves to 0 and is raised back to 1.
				if (lastTime + requiredGap < now) {
					// this is really a returning user, lets load the vars!
					if (popupPages > 0) {
						// CHECK POPUPINTERVAL OVERRIDE
						int tmpPopupPages = app.getIntConfig("ML.PopupPagesReturn");
						if (tmpPopupPages <= 0) {
							tmpPopupPages = popupPages/2;
							if (tmpPopupPages == 0) {
								tmpPopupPages = 1;
							}
						}
						popupPages = tmpPopupPages;
					}
					if (popupTime > 0) {
						// CHECK POPUPINTERVAL OVERRIDE
						int tmpPopupTime = app.getIntConfig("ML.PopupTimerReturn");
						if (tmpPopupTime <= 0) {
							tmpPopupTime = popupTime/2;
							if (tmpPopupTime == 0) {
								tmpPopupTime = 1;
							}
						}
						popupTime = tmpPopupTime;
					}
				}
			
				int pageCount=0;
				// The page counter grows on every call while page mode is on and resets only after
				// an interstitial is actually shown.
				if (popupPages > 0) {
					pageCount = app.prefs.getInt("PopupPagesCount", 0);
					if (pageCount < 0) {
						pageCount = 0;
					}
					pageCount++;
					app.prefsEditor.putInt("PopupPagesCount", pageCount);
					app.prefsEditor.commit();
				}
				
				int useCurrentTimeSlice = 30; 
				int timeCount = 0;
				if (popupTime > 0) {
					timeCount = recordPopupTime(useCurrentTimeSlice);
				}
				
				boolean timePassed = false;
				// When a timer is set, only the accumulated time decides; the page count is then
				// still kept but ignored.
				if (popupTime > 0) {
					if (timeCount >= popupTime) {
						timePassed = true;
					}
				}
				else {
					if ((popupPages > 0) && (pageCount >= popupPages)) {
						timePassed = true;
					}
				}

				// FINAL IF CHECK
				if (timePassed) {
					try {
						didShow = showInterstitialIfReady();
						// Only the first qualifying check in a session is tracked, bucketed to a
						// power of two. Example: 37 seconds becomes 38, log2 is about 5.25, and
						// the bucket is 32.
						if (!app.sessionActive) {
							app.sessionActive = true;
				    	int secSinceStart = app.nowSeconds() - app.sessionStartTime;
				    	if (secSinceStart > 0) {
				    		secSinceStart += 1; // make sure > 0
				    		int timeBucket = (int) Math.pow(2, (int) (Math.log(secSinceStart * 1.0) / Math.log(2)));
				    		app.trackScreen("ACTION/AdInterstitialFirst/"+timeBucket);
				    	}
				    }
						if (didShow) {
							app.prefsEditor.putInt("PopupPagesCount", 0);
							app.prefsEditor.putInt("PopupPagesLastTime", this.app.nowSeconds());
							app.prefsEditor.putInt("PopupTimeTotal", 0);
							app.prefsEditor.commit();
						}
						else {
							if (app.getIntConfig("ML.PopupOnDemand")==0) {
								// In preload mode an ad that is still not ready is reloaded on
								// every tenth counted page, e.g. at counts 10, 20 and 30.
								if (pageCount>0 && (pageCount % 10)==0) {
									app.trackScreen("ACTION/AdInterstitialNotReadyInterval10");
									
									try {
									  interstitial.load();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						app.trackScreen("ACTION/AdInterstitialCrash");
					}
				}
			}
		}
		return didShow;
	}

	private int recordPopupTime(int useCurrentTimeSlice) {
		int timeCount = 0;
		// Reads ML.PopupTimer again, so a return-user override from the caller cannot enable
		// timing when the base timer is 0.
		if (app.getIntConfig("ML.PopupTimer")!=0) {
			int timeTotalSave = app.prefs.getInt("PopupTimeTotal", 0);
			int timeLastSave = app.prefs.getInt("PopupTimeLast", 0);
			int delayBeforeIncrement = useCurrentTimeSlice; // cap on the time counted per call
		
			if (timeTotalSave < 0) {
				timeTotalSave = 0;
			}
			
			timeCount = timeTotalSave;
			
			int currentTime = app.nowSeconds();
			// If the clock moved backwards, the last save is pulled to now, so the gap is 0 and is
			// then raised to the 1-second minimum.
			if (currentTime < timeLastSave) {
				timeLastSave = currentTime;
			}
			
			// A gap longer than one slice counts as just one slice. Example: last 1000, now 1100
			// adds 30 seconds and tracks an exceed of (100/30+1)*30 = 120.
			if (currentTime > (timeLastSave+delayBeforeIncrement)) {
				int orig = (currentTime-timeLastSave);
				int waitSlices = (orig / delayBeforeIncrement + 1);
				
				timeLastSave = currentTime-delayBeforeIncrement;
				app.trackScreen("ACTION/AdIncrementPopupTimeLimit/"+delayBeforeIncrement);
				app.trackScreen("ACTION/AdIncrementPopupTimeLimitExceed/"+(waitSlices*delayBeforeIncrement));
			}						
			int useTime = (currentTime-timeLastSave);
			if (useTime < 1) {
				useTime = 1;
			}
			timeTotalSave += useTime;
			timeCount = timeTotalSave;
										
			app.prefsEditor.putInt("PopupTimeTotal", timeTotalSave);
			// The real current time is saved, not the clipped one, so the next call measures from
			// here.
			app.prefsEditor.putInt("PopupTimeLast", currentTime);
			app.prefsEditor.commit();
		}
		return timeCount; 
	}
}
