/*
 * Turns an alarm broadcast into a status bar notification. The intent extras carry the message,
 * ticker, title and class name of the activity to open; that name is resolved by reflection, every
 * existing notification is cancelled, and one notification that opens the activity as a launcher
 * entry is posted. Newer platforms build it with Notification.Builder under id 0, older ones with
 * the legacy Notification constructor under id 1. Any failure is printed and the broadcast is
 * dropped without a notification.
 */
package com.zalvonex.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zalvonex.collection.DrawableIds;

public class AlarmNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Bundle content = intent.getExtras();
			String message = content.getString("notification_message");
			String ticker = content.getString("notification_ticker");
			String title = content.getString("notification_title");
			// The stored name comes from Class.toString(), which adds a "class " prefix, so
			// stripping it leaves a name Class.forName accepts; a missing extra makes replace
			// throw, which the outer catch absorbs.
			String clsName = content.getString("notification_activity_class_name")
					.replace("class ", "");

			if (ticker == null)
				ticker = "Update!";
			Class<?> cls;
			try
			{
				cls = Class.forName(clsName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			NotificationManager nMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();

			Intent resultIntent = new Intent(context, cls);
			resultIntent.setAction(Intent.ACTION_MAIN);
			resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context,
					0,
					resultIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				Notification.Builder mBuilder = new Notification.Builder(
						context);
				mBuilder.setAutoCancel(true);
				mBuilder.setSmallIcon(DrawableIds.ic_launcher);
				mBuilder.setTicker(ticker);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				mBuilder.setContentText(message);

				nMgr.notify(0, mBuilder.build());
			}
			else
			{
				Notification notice = new Notification(DrawableIds.ic_status_bar, ticker,
						System.currentTimeMillis());

				notice.setLatestEventInfo(context,
						title,
						message,
						resultPendingIntent);

				notice.flags = Notification.FLAG_AUTO_CANCEL;

				nMgr.notify(1, notice);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}
}
