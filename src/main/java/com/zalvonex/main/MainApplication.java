/*
 * Holds app-wide state and helpers shared by the activities: shared preferences, layered JSON
 * config lookup, date helpers, analytics page tracking with a local session event buffer, batched
 * upload of that buffer, a pro-unlock check and alarm notification scheduling. Fields such as
 * installTime, versionCode, the country codes and the screen metrics are public and set elsewhere;
 * config lookup, tracking and the stats upload all read them, so they should be set before
 * startTracking or sendStats run. initPrefs must run before anything that uses prefs or
 * prefsEditor. Tracking fills eventBuffer, sendStats drains it and resetSession starts a new one.
 */
package com.zalvonex.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainApplication extends Application {
	// Config -----------------------------------
	public boolean proEnabled = false;
	
	/**
	 * When false, trackPageView still reports to the tracker but skips the local buffer and
	 * session timing, and sendStats returns at once.
	 */
	public boolean trackingEnabled = false;
	public com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	/**
	 * Holds the events, each a page path with a leading slash, joined by the separator ~.~;
	 * trackPageView caps it and resetSession empties it.
	 */
	protected String eventBuffer;
	protected int lastEventTime;
	/**
	 * Seconds of activity in the current session; a gap between two events counts only if it is
	 * 180 seconds or less.
	 */
	protected int sessionTime;
	protected int eventCount;
	protected String lastPath;
	/**
	 * Epoch seconds, loaded and seeded by initLocalAds from the LocalAdLastTime preference.
	 */
	public int localAdLastTime;
	public boolean sessionActive;
	public int sessionStartTime;
	public int versionCode;
	public boolean amazonAdsEnabled = false;
	public String tapjoySecret = null;
	public int adCount = 0;
	public int actionBarColor;
	public String tapjoyAppId = null;
	public Map<String, Bitmap> imageCache;
	public String interstitialAdUnitId;
	public String bannerAdUnitIdLarge;	
	public String interstitialAdUnitIdLarge;
	public String baseUrl;
	public String configKey;
	/**
	 * Both are read by getConfigValue, and either may be null, in which case lookups in that
	 * source are skipped.
	 */
	public JSONObject localConfig = null;
	public JSONObject remoteConfig = null;

	// Screen Info
	public int screenWidth;
	public int screenHeight;
	public int screenDpi;
	public float screenDiagonal;
	public float aspectRatio;
	public float density;
	public float textScale;
	public String screenSize;
	

	/**
	 * In all three country fields the literal text "null" is treated as absent by getCountry.
	 */
	public String simCountry;
	public String networkCountry;
	public String localeCountry;
	
	// Install time/version
	public int installTime;
	/**
	 * Both stay null until initPrefs runs; the single editor is shared by every listener that
	 * writes preferences, and each caller commits its own puts.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;  
	public String bannerAdUnitId;
	
	/**
	 * Repeated calls are harmless: each field is created only while still null, so later calls
	 * reuse the same preferences and editor.
	 */
	public void initPrefs() {
	if (prefs == null) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
	if (prefsEditor == null) {
		prefsEditor = prefs.edit();
	}		  
	}
	
	public void logEvent(String eventStr) {
	} 
	
	// Get duration of install in seconds
	public int getInstallAge() {
		// Both values are epoch seconds, so an install one day ago gives 86400.
		return nowSeconds() - installTime;
	}
	
	public int nowSeconds() {
		// Milliseconds are divided by 1000 and truncated to int epoch seconds, the unit every time
		// field here uses.
		return (int) (System.currentTimeMillis() / 1000);
	}
	
	public String today() {
		return formatDate(nowSeconds());
	}
	
  public String formatDate(int unixTime){
	// The value is widened to long before multiplying by 1000 so the milliseconds do not overflow
	// int; the formatter uses the device's default time zone, so the day boundary is local.
	Date date = new Date(((long)unixTime) * 1000);
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	return formatter.format(date);
  }	
	
	/**
	 * Gives the same text as formatDate(installTime); it supplies the install-date suffix for
	 * config keys.
	 */
	public String installDate() {
  Date date = new Date(((long)installTime) * 1000);
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	return formatter.format(date);
	}
	
	/**
	 * A missing key gives 0; a present value that is not a decimal integer makes parseInt throw
	 * NumberFormatException to the caller.
	 */
	public int getIntConfig(String key) {
		String valueStr = getConfigValue(key);
		if (valueStr == null) {
			return 0;
		}
		return Integer.parseInt(valueStr);
	}	
	
	/**
	 * Returns null when the key is absent; getString also turns non-string values such as numbers
	 * into their text form.
	 */
	public String getJsonString(JSONObject json, String key) {
		String res = null;
		try {
			res = json.getString(key);
		} catch (JSONException e) {
			// nothing
		}
		return res;
	}

	/**
	 * Looks a key up in a fixed priority order and stops at the first hit: remote by install date,
	 * remote by country, local by country, remote by version, local by version, remote plain, then
	 * local plain. Suffixed keys are the key, two dashes and the qualifier, so for key K, country
	 * de and version 12 the lookups try K--de and K--12 before plain K. There is no local
	 * install-date variant.
	 */
	public String getConfigValue(String key) {	
		String valueFound = null;
		String valueFoundStr = null;
		boolean found = false;
		
		String installDateKey = key + "--" + installDate();
		// getCountry returns the text "null" when no country is known, which gives keys like
		// K--null.
		String countryKey = key + "--" + getCountry();
		String versionKey = key + "--" + versionCode;
	
		// REMOTE - installDate
		if (remoteConfig != null && !found) {
			// Every later block also tests found, so a later source never overrides an earlier
			// hit.
			valueFoundStr = getJsonString(remoteConfig, installDateKey);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// REMOTE - country
		if (remoteConfig != null && !found) {
			valueFoundStr = getJsonString(remoteConfig, countryKey);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// LOCAL - country
		if (localConfig != null && !found) {
			valueFoundStr = getJsonString(localConfig, countryKey);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// REMOTE - version
		if (remoteConfig != null && !found) {
			valueFoundStr = getJsonString(remoteConfig, versionKey);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// LOCAL - version
		if (localConfig != null && !found) {
			valueFoundStr = getJsonString(localConfig, versionKey);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
	
	
		// REMOTE
		if (remoteConfig != null && !found) {
			valueFoundStr = getJsonString(remoteConfig, key);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// LOCAL
		if (localConfig != null && !found) {
			valueFoundStr = getJsonString(localConfig, key);
			if (valueFoundStr != null) {
				valueFound = valueFoundStr;
				found = true;
			}
		}
		
		// This is null when no source holds the key in any form.
		return valueFound;
	}
	
	// Uses above code
	public String getConfigString(String key, String defaultValue) {
		// A stored value wins even when it is empty; only a complete miss falls back to
		// defaultValue.
		String valueStr = getConfigValue(key);
		if (valueStr != null) {
			return valueStr;
		}
		return defaultValue;
	}	

	/**
	 * Calls fetchJson up to attempts times and sleeps after each failure, including the last one;
	 * attempts below 1 still make one try, and a pause below 1 means no sleep. With attempts 3 and
	 * pause 2, the worst case is three fetches and three 2-second sleeps. The call blocks, so it
	 * belongs off the UI thread.
	 */
	public JSONObject fetchWithRetry(String urlStr, int attempts, int pauseSeconds) {
		int reps = attempts;
		if (reps < 1) {
			reps = 1;
		}
		
		int waitTimeMillis = pauseSeconds;
		if (waitTimeMillis < 1) {
			waitTimeMillis = 0;
		}
		// Seconds become milliseconds here, so a pause of 2 becomes 2000.
		waitTimeMillis = waitTimeMillis * 1000;
		
		JSONObject data = null;
		for (int i = 0; i < reps; i++) {
			data = fetchJson(urlStr);
			if (data != null) {
				break;
			}
			
			if (waitTimeMillis > 0) {
				try {
	        Thread.sleep(waitTimeMillis);
        } catch (Exception e) {
        	e.printStackTrace();
        }
			}
		}
		
		return data;
	}
	
  /**
   * Returns null on any failure: a bad URL, a connect or read timeout (5 seconds each), an I/O
   * error, invalid JSON, or a top-level value that is not an object, since the cast then throws
   * inside the try.
   */
  public JSONObject fetchJson(String urlStr) {
	// FETCH JSON FROM URL
	BufferedReader in=null;
	String tempStr = "";
	InputStream inputStream;
	JSONObject jsonObject = null;
	try {
		URL u = new URL(urlStr);
		URLConnection uc = u.openConnection();
		uc.setConnectTimeout(5000);
		uc.setReadTimeout(5000);
		inputStream = uc.getInputStream();
		
		//Read in the HTTP response
		in = new BufferedReader(new InputStreamReader(inputStream), 16384);
		String line = "";
	
		while ((line = in.readLine()) != null) {
        // Lines are rejoined with newlines, which the tokenizer treats as whitespace.
        tempStr = tempStr + line + "\n";
		}
	
		//Create a JSON object that represents the contents of the HTTP response
		jsonObject = (JSONObject) new JSONTokener(tempStr).nextValue();
	} catch (Exception tossed) {
		tossed.printStackTrace();
		jsonObject = null;
	} finally {
		// The reader is closed on every path, and closing it also closes the connection's input
		// stream.
		try { if (in != null) in.close(); } catch (Exception e) { e.printStackTrace(); }
	}
	return jsonObject;
	}
  
  /**
   * Does nothing for a null id. Otherwise it starts the shared analytics tracker with a 5-second
   * dispatch period, sets five custom variables from install time, version and screen metrics, and
   * records app_start.
   */
  public void startTracking(String trackerId) {
	  if (trackerId != null) {
	  	
		// Start tracking
		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		tracker.start(trackerId, this);
		tracker.setDispatchPeriod(5);
		
		// Custom variable: install date
		Date date = new Date(((long)installTime) * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String dateStr = formatter.format(date);
		
		  // Custom variable: install month
	  SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM", Locale.US);
	  String dateStr2 = formatter2.format(date);
	
	  // Custom variable: install week
	  SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-ww", Locale.US);
	  String dateStr3 = formatter3.format(date);
	  
		tracker.setCustomVar(1, "Install Date", dateStr);
		tracker.setCustomVar(2, "Install Month", dateStr2);
		tracker.setCustomVar(3, "Install Week", dateStr3);
		
		tracker.setCustomVar(4, "Version Code", "" + versionCode);
		// Slot 5 here includes the dpi; each later trackPageView call overwrites it with width and
		// height only.
		tracker.setCustomVar(5, "Screen Size", "" + screenWidth + "x" + screenHeight + "x" + screenDpi);
	
		
			trackPageView("app_start");
	  	}
  }
  
  /**
   * Used by the ad callbacks; it behaves the same as trackPageView.
   */
  public void trackScreen(String screenStr) {
  	trackPageView(screenStr);
  }
  
  /**
   * Does nothing until startTracking has set tracker, and does nothing for a null page. Each call
   * resets the five custom variables before sending the path; then, when trackingEnabled is set,
   * it appends the path to eventBuffer and updates the session timing.
   */
  public void trackPageView(String page) {
  	if (tracker != null) {
  		if (page != null) {
  	  	String pathStr = "/" + page;
  	  	
       // Custom variable: install date
  	  	Date date = new Date(((long)installTime) * 1000);
  	  	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  	  	String dateStr = formatter.format(date);
  	  	
  	  	 // Custom variable: install month
  	    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM", Locale.US);
  	    String dateStr2 = formatter2.format(date);
  	  	
  	    // Custom variable: install week
  	    SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-ww", Locale.US);
  	    String dateStr3 = formatter3.format(date);
  	    
  	  	tracker.setCustomVar(1, "Install Date", dateStr);
  	  	tracker.setCustomVar(2, "Install Month", dateStr2);
  	  	tracker.setCustomVar(3, "Install Week", dateStr3);
  	  	
  	  	tracker.setCustomVar(4, "Version Code", "" + versionCode);
  	  	tracker.setCustomVar(5, "Screen Size", "" + screenWidth + "x" + screenHeight);
  	  	
  	  	tracker.trackPageView(pathStr);
  	  	
  	  	if (trackingEnabled) {
  	  		
  	  		// Remove ~.~ so it does not mess up data
  	  		String pathShort = pathStr.replace("~.~", "__");
  	  		
  	  		// Once the buffer passes 200000 characters it is cleared before the append, dropping
  	  		// every unsent event; eventBuffer must already be non-null here, which resetSession
  	  		// ensures.
  	  		if (eventBuffer.length() > 200000) {
  	  			eventBuffer = "";
  	  		}
  	  		// Any ~.~ inside the path was replaced by __ above, so the separator only ever marks
  	  		// boundaries between events.
  	  		eventBuffer = eventBuffer.concat("~.~" + pathShort);
  	  		
          // Time check
  	  		int now = nowSeconds();
  	  		
  	  		// Clock went backwards
  	  		if (now < lastEventTime) {
  	  			// If the clock has moved backwards, timing restarts from now so no negative
  	  			// duration is added.
  	  			lastEventTime = now;
  	  		}
  	  		
  	  		// Gap of more than 180 seconds is not counted as session time
  	  		if (now > (lastEventTime + 180)) {
  	  			// After an idle gap of more than 180 seconds, the gap counts as zero. For example,
  	  			// with the last event at 1000, an event at 1100 adds 100, and a following event at
  	  			// 1300 adds 0.
  	  			lastEventTime = now;
  	  		}
  	  		
  	  		sessionTime = sessionTime + (now - lastEventTime);
  	  		lastEventTime = now;
  	  		
  	  		eventCount++;
  	  		lastPath = pathShort;
  	  	}
  		}
  	}
  }
  
  /**
   * Starts a fresh session with an empty buffer, zero counters and both timestamps at now.
   * sendStats calls it just before handing off the upload, so events tracked afterwards go into
   * the new buffer.
   */
  protected void resetSession() {
  	// Reset
  	eventBuffer = "";
  	eventCount = 0;
  	sessionTime = 0;
  	lastEventTime = nowSeconds();
  	sessionStartTime = nowSeconds();
  	lastPath = "";
  	sessionActive = false;
  }
  
  /**
   * Uploads the buffered session only when tracking is on, events exist, a URL is known (config
   * AN.MY.URL, else baseUrl plus /stats) and configKey is set. The events are truncated, gzipped,
   * Base64-encoded and URL-encoded into a query string handed to UrlTextTask. The session is reset
   * before the task starts, so a failed upload loses those events.
   */
  public void sendStats() {
  	
  	if (!trackingEnabled) {
  		return;
  	}  	
  	if (eventBuffer == null || eventBuffer.length() == 0) {
  		return;
  	}
  	
  	String urlStr = getConfigValue("AN.MY.URL");
  
  	if (urlStr == null && baseUrl != null) {
  	  	urlStr = baseUrl + "/stats"; 
  	}
  	
  	if (urlStr != null && configKey != null) {
  		try {
  			String udid = getUdid();
  			if (udid == null) {
  				udid = "";
  			}
        String androidId = getAndroidId();
        if (androidId == null) {
        	androidId = "";
        }
        
  			// The random term makes the ID differ even for the same device and session start; only
  			// the first 16 hex characters of the MD5 are sent.
  			String md5Input = "" + udid + "--" + androidId + "--" + sessionStartTime + "--" + Math.random();
  			String sessionId = md5(md5Input);
  			sessionId = sessionId.substring(0, 16);
  			
  			String allEvents = eventBuffer;
  			int maxLength = getIntConfig("AN.MY.MaxLength");
  			// A missing or small limit (below 1000) falls back to 16000; 100 is then reserved for
  			// the other parameters, so the default keeps 15900 characters of the uncompressed
  			// buffer.
  			if (maxLength < 1000) {
  				maxLength = 16000;
  			}
  			maxLength = maxLength - 100; //  -100 for everything else
  			if (allEvents.length() > maxLength) {
  				// Keep beginning
  				allEvents = allEvents.substring(0, maxLength);
  			}
  			
                        // getBytes uses the platform default charset, which on Android is UTF-8.
                        byte[] data = allEvents.getBytes();
  		
                	ByteArrayOutputStream bos = new ByteArrayOutputStream();
                	OutputStream out = new BufferedOutputStream(bos);
                        
                        GZIPOutputStream gz = new GZIPOutputStream(out);
                
                      try {
			gz.write(data);
                	} finally {
                	// Closing the gzip stream writes its trailer and flushes the buffered stream
                	// into bos; reading bos before the close would give incomplete data.
                	gz.close();
                        }
                        
                        byte[] compressedData = bos.toByteArray();
                         
                        //and BASE64 encode to a String
                        byte[] base64 = Base64.encode(compressedData, Base64.DEFAULT);
                        
                        String compressedDataString = URLEncoder.encode(new String(base64), "UTF-8");
                        compressedDataString = compressedDataString.replace("+", "%20");   // Spaces as %20 instead of +
  			
  			// age is the install age in seconds, the same value getInstallAge returns.
  			String postUrlStr = urlStr + 
  					"?cfg=" + configKey + 
  					"&sid=" + sessionId +
  					"&udid=" + udid +
  					"&android_id=" + androidId +
  					"&time=" + sessionTime +
  					"&install=" + installDate() +
  					"&events=" + eventCount +
  					"&ccs=" + simCountry +
  					"&ccn=" + networkCountry +
  					"&ccl=" + localeCountry +
  					"&age=" + (nowSeconds() - installTime) +
  					"&version=" + versionCode +
  					"&data=" + compressedDataString;
  			
  			// Reset
  	  	resetSession();
  			
  		  // PUSH the stats TO the URL
  	  	new UrlTextTask(this).execute(postUrlStr);
  		}
  		catch (Exception e) {
  			e.printStackTrace();
  		}

  	}
  }
  
  /**
   * Produces the hex MD5 of the UTF-8 bytes, always 32 lowercase characters; the byteVal < 0x10
   * check pads single-digit bytes, so 0x0a becomes 0a rather than a.
   */
  public static String md5(String input) {
    byte[] digestBytes;
    try {
    	byte[] inputBytes = input.getBytes("UTF-8");
      MessageDigest md = MessageDigest.getInstance("MD5");
      digestBytes = md.digest(inputBytes);
      
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must support MD5 and UTF-8, so these checked exceptions are rethrown
      // as unchecked ones.
      throw new RuntimeException("Huh, MD5 should be supported?", e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("Huh, UTF-8 should be supported?", e);
    }
    StringBuilder hex = new StringBuilder(digestBytes.length * 2);
    for (byte aByte : digestBytes) {
      int byteVal = aByte & 0xff;
      if (byteVal < 0x10) hex.append("0");
      hex.append(Integer.toHexString(byteVal));
    }
    return hex.toString();
	}
  
  
  /**
   * This version always returns null, and sendStats then uses an empty string instead.
   */
  public String getUdid() {
  	// Subclasses may override
  	return null;
  }
  
  /**
   * Any exception from the settings read is printed and leaves null, which sendStats replaces with
   * an empty string.
   */
  public String getAndroidId() {
  	String deviceIdStr = null;
  	
  	try {
        deviceIdStr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceIdStr = deviceIdStr + "";  // To string
  	} catch (Exception e) {
  		e.printStackTrace();
    }
  	

  	return deviceIdStr;
  }
  
  /**
   * Returns null when prefs is not yet set or the stored UUID is empty or absent.
   */
  public String getInstallUuid() {
  	String installUUID = null;
  	
  	if (prefs == null) {
  		logEvent("ERROR: need prefs defined to initInstallTime");
  		return installUUID;
  	}
  	
  	String uuid = prefs.getString("UUID", "");
  	if (uuid.length() != 0) {
  		// Success!
  		installUUID = uuid;
  	}
  	
  	return installUUID;
  }
  
  /**
   * The stored value is dates joined by colons with an MD5 signature last, such as d1:d2:sig. The
   * result is true only if that signature equals the md5 of everything before the final colon plus
   * the install UUID and a fixed suffix, and one of the dates equals today(). Any exception,
   * including prefs being null, leaves false; an empty preference gives an empty signature, which
   * no md5 matches.
   */
  public boolean isProUnlocked() {
  	boolean unlocked = false;
  	try {
  	String value = prefs.getString("UnlockProValue", "");
  	String[] values = value.split(":");
  	
  	// Signature ==> last value
  	String last = values[values.length - 1];
  	// Strips the final colon and the signature; the regex is anchored at the end, so an identical
  	// earlier segment is left untouched.
  	String realValue = value.replaceAll("\\:" + last + "$", "");
  	String installUuid = getInstallUuid();
  	
  	String testStr = md5(realValue + installUuid + "SALT_PLACEHOLDER");
  	if (testStr.equals(last)) {
  		// Ok, now the dates before it
  		for (int i=0; i < values.length - 1; i++) {
  			String testDate = values[i];
  			if (today().equals(testDate)) {
  				unlocked = true;
  				break;
  			}
  		}
  	}
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  	
  	return unlocked;
  }
  
	// Ad manager stuff
	protected void initLocalAds() {
		// With the key missing, the interval is 0 and the seeded time is simply now.
		int localSeconds = getIntConfig("PUB.LocalAdsUseInterval");
		
		// Init localAdLastTime stuff
		localAdLastTime = prefs.getInt("LocalAdLastTime", 0);
		// A zero or future stored time is replaced with now minus half the interval, so an
		// interval of 600 seeds now minus 300. The put is not committed here; it is saved only
		// when a later commit on the shared editor runs.
		if (localAdLastTime == 0 || localAdLastTime > nowSeconds()) {
			localAdLastTime = nowSeconds() - (localSeconds / 2);
			prefsEditor.putInt("LocalAdLastTime", localAdLastTime);
		}	
	}

	/**
	 * Parses a JSON array of objects and sets one RTC alarm for each entry whose target time is
	 * not already past; each alarm fires a broadcast to AlarmNotificationReceiver carrying the
	 * message fields as extras. Input that does not parse as an array is printed and leaves an
	 * empty list, so nothing is scheduled.
	 */
	public void scheduleNotifications(String notificationsStr) {
		JSONArray notificationList = new JSONArray();
		
		try {
	    notificationList = (JSONArray) new JSONTokener(notificationsStr).nextValue();
    } catch (Exception e) {
	    e.printStackTrace();
    }
		
		for (int i=0; i < notificationList.length(); i++) {
			JSONObject obj = notificationList.optJSONObject(i);
			if (obj != null) {
				String message = obj.optString("notification_message");
				String title = obj.optString("notification_title");
				String ticker = obj.optString("notification_ticker");
				String activityClassName = obj.optString("notification_activity_class_name");
				// A missing or non-numeric time gives 0, which is in the past, so the entry is
				// skipped.
				long targetAlarmMillis = obj.optLong("notification_target_alarm_millis");
				long nowMillis = System.currentTimeMillis();
				
				// Skip alarms already in the past
				if (nowMillis <= targetAlarmMillis) {
					// Schedule it
					Intent alarmIntent = new Intent(getApplicationContext(), AlarmNotificationReceiver.class);
			    alarmIntent.putExtra("notification_message", message);
			    alarmIntent.putExtra("notification_title", title);
			    
			    if (ticker != null) {
			    	alarmIntent.putExtra("notification_ticker", ticker);
			    }
			    
			    alarmIntent.putExtra("notification_activity_class_name", activityClassName);
		    	// The request code is the array index, so entries within one call get distinct
		    	// PendingIntents.
		    	PendingIntent scheduledIntent = PendingIntent.getBroadcast(this, i, alarmIntent, 0);
			    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			    // An RTC alarm does not wake the device; it is delivered the next time the device
			    // is awake.
			    alarmManager.set(AlarmManager.RTC, targetAlarmMillis, scheduledIntent);
				}
			}
		}
	}
	
	/**
	 * Tries the locale, then the SIM, then the network; a value that is null or the text "null" is
	 * skipped, and the result is the text "null" when none is known.
	 */
	public String getCountry() {
		String country = "null";
		if (localeCountry != null && !localeCountry.equals("null")) {
			country = localeCountry;
		}
		else if (simCountry != null && !simCountry.equals("null")) {
			country = simCountry;
		}
		else if (networkCountry != null && !networkCountry.equals("null")) {
			country = networkCountry;
		}
		
		return country;
	}
	
  public int dpToPx(int dp) {
  	// Converts with the current display metrics, so 10 dp at density 2.0 gives 20 px, truncated
  	// toward zero.
  	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
  }
  
  
  public float scaleText(float in) {
  	return in * textScale;
  }
  
  /**
   * Applies only on large screens. The current size is read in pixels and set back in pixels, so
   * each call multiplies it by textScale again.
   */
  public void applyTextScale(TextView tv) {
  	// Scale a little bit if tablet
  	if (isLargeScreen() && tv != null) {
  		float newPixelSize = scaleText(tv.getTextSize());
  		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newPixelSize);
  	}
  }
  
  // Subclasses may override
  public boolean isTrialVersion() {
  	return false;
  }
  
  // --- UTILS ---
  public boolean isLargeScreen() {
  	return screenSize == "large" || screenSize == "xlarge";
  }
}
