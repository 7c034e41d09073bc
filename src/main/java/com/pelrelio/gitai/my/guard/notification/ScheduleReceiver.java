package com.pelrelio.gitai.my.guard.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrelio.gitai.my.guard.util.Settings;

import java.util.Calendar;

/**
 * This class is responsible for scheduling the reminder notification.<br>
 * It is called for the daily schedule or when a snooze button is clicked on the notification <br>
 * then it sets a repeating alarm for the chosen reminder time, or a single alarm for the snooze
 * 
 */
public class ScheduleReceiver extends BroadcastReceiver
{
	private static final String TAG = "ScheduleReceiver";
	public static final String SNOOZE_EXTRA = "SNOOZE_EXTRA";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Settings settings = new Settings(context);
		if (settings.shouldRemind())
		{
			//Get the reminder time
			
			Calendar calendar = null;
			long timeToRemind;
			// A snooze schedules 30*1000*60 = 1,800,000 ms, which is 30 minutes, from now.
			if(intent.getBooleanExtra(SNOOZE_EXTRA, false)) 
			{
				//If the snooze button was pressed, remind in 30 minutes
				timeToRemind = System.currentTimeMillis()+ 30*1000*60;
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timeToRemind);
			}
			else
			{
				//daily schedule - use the configured reminder time
				calendar = settings.getReminderTime();
				// If the configured time is already past, the alarm manager fires a repeating RTC
				// alarm right away rather than waiting a day.
				timeToRemind  = calendar.getTimeInMillis();
			}
			setTimer(context, timeToRemind, intent.getBooleanExtra(SNOOZE_EXTRA, false));
			Log.i(TAG, "ScheduleReceiver::onReceive set alarmManager to work at "+ calendar.getTime().toString());
		}
		else 
		{
			Log.i(TAG, "ScheduleReceiver::onReceive sshouldnt remind");
		}
	}

	/**
	 * Request code 0 (1 for a snooze) and the same explicit intent always resolve to one
	 * PendingIntent. FLAG_CANCEL_CURRENT plus cancel() therefore replace any earlier alarm of that
	 * kind, so one daily reminder alarm exists, and a snooze leaves it at the chosen time.
	 */
	private static void setTimer(Context context, long timeToRemind, boolean snooze)
	{
		Log.i(TAG, "ScheduleReceiver::onReceive timeToRemind " + timeToRemind + " now " + System.currentTimeMillis());
		Intent startServiceIntent = new Intent(context, StartServiceReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, snooze ? 1 : 0, startServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		if (snooze)
			alarmManager.set(AlarmManager.RTC, timeToRemind, pendingIntent);
		else
			// repeate every day
			alarmManager.setRepeating(AlarmManager.RTC, timeToRemind, AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
