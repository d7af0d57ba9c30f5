/*
 * Restores scheduled notifications after a boot broadcast: it sets the application's shared
 * preferences, reads the stored notification JSON list, defaulting to an empty array, and hands it
 * to the application to schedule again.
 */
package com.zalvonex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver
{
	protected MainApplication application;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			application = (MainApplication) context.getApplicationContext();
			application.prefs = PreferenceManager.getDefaultSharedPreferences(application);
			String notifs = application.prefs.getString("ScheduledNotifications", "[]");
			application.scheduleNotifications(notifs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
