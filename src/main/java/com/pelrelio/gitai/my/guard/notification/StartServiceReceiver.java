/*
 * Receives the alarm broadcast that ScheduleReceiver schedules and posts the reminder
 * notification. Tapping the notification opens DummyActivity. Its Snooze action sends a broadcast
 * back to ScheduleReceiver with SNOOZE_EXTRA set, which sets a single alarm in place of the daily
 * one. Every reminder uses the same notification id, so a new one replaces the previous one
 * instead of stacking.
 */
package com.pelrelio.gitai.my.guard.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelrelio.gitai.my.guard.R;

/**
 * This class is a broadcast receiver that is called on the trigger time
 * 
 */
public class StartServiceReceiver extends BroadcastReceiver
{
	private static final String TAG = "StartServiceReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "StartServiceReceiver::onReceive");
		notifyReminder(context);
	}

	/**
	 * Show a notification reminding the user to activate the guard
	 */
	public static void notifyReminder(Context context)
	{
		Log.i(TAG, "notifyReminder");
		CharSequence ticker = "Activate your personal guard and Stay safe";
		CharSequence title = "Don't forget to activate My Guard";
		
		Intent i = new Intent(context, DummyActivity.class);
	    PendingIntent contentIntent = PendingIntent.
	           getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent snoozeIntent = new Intent(context, ScheduleReceiver.class);
		snoozeIntent.putExtra(ScheduleReceiver.SNOOZE_EXTRA, true);
		snoozeIntent.setAction(ScheduleReceiver.class.getName());
		snoozeIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent that matches request code 0 and
		// this intent, and writes the extras above into it, so SNOOZE_EXTRA is still true when the
		// action fires.
		PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// setAutoCancel dismisses the notification when its content is tapped. DEFAULT_ALL asks
		// for the default sound, vibration and lights.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.small_icon)
		        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_icon))
		        .setContentTitle(title)
		        .setContentText(ticker)
		        .addAction(R.drawable.ic_audio_alarm, "Snooze 30", snoozePendingIntent)
		        .setAutoCancel(true)
		        .setDefaults(Notification.DEFAULT_ALL)
		        .setContentIntent(contentIntent);
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		final int ND_APP_ID = 1;
		mNotificationManager.notify(ND_APP_ID, mBuilder.build());
	}
}
