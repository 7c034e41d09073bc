/*
 * Checks the daily reminder through the settings screen, the alarm it schedules and the
 * notification it raises, against Robolectric's shadow AlarmManager and NotificationManager. The
 * first test switches the reminder off and on and picks a time. The second fires by hand the alarm
 * scheduled when the main screen starts, presses snooze and taps the notification.
 * getNextScheduledAlarm() removes the alarm it returns, unlike peekNextScheduledAlarm().
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TimePicker;

import com.pelrelio.gitai.my.guard.notification.DummyActivity;
import com.pelrelio.gitai.my.guard.notification.StartServiceReceiver;
import com.pelrelio.gitai.my.guard.util.TimePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Preference.onClick is protected, so it is called by reflection as a tap would. Idling the
	 * main looper for 50 ms then runs what the click posted.
	 */
	private void click(Preference preference) {
		ReflectionHelpers.callInstanceMethod(preference, "onClick");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void theReminderIsScheduledAtTheChosenTimeOnlyWhenItIsOn() {
		HomeBurglarAlarmPreferenceActivity settings = Device.start(HomeBurglarAlarmPreferenceActivity.class);
		for (String key : new String[] { "alarm_type", "should_use_alarm", "should_send_email", "email_address",
				"email_password", "should_send_sms", "sms_number", "should_remind", "Reminder_Time",
				"should_screen_be_dark", "use_front_camera", "should_show_compare_progress" })
			assertTrue(key, settings.findPreference(key) != null);
		// the screen goes to the background and comes back
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(settings);
		instrumentation.callActivityOnResume(settings);

		// The reminder starts on, so this first click turns it off and leaves no alarm.
		click(settings.findPreference("should_remind"));
		assertNull("reminder off", shadowOf(alarmManager).getNextScheduledAlarm());

		click(settings.findPreference("should_remind"));
		TimePreference reminderTime = (TimePreference) settings.findPreference("Reminder_Time");
		// Opens the time dialog, whose TimePicker the preference keeps in its m_picker field.
		click(reminderTime);
		AlertDialog dialog = (AlertDialog) reminderTime.getDialog();
		TimePicker picker = (TimePicker) ReflectionHelpers.getField(reminderTime, "m_picker");
		picker.setHour(7);
		picker.setMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The trigger is the next 07:05, so it lies after now and at most one day ahead. The
		// interval repeats it daily.
		assertTrue("in the coming day", alarm.getTriggerAtMs() > System.currentTimeMillis()
				&& alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The 07:05 alarm was already taken by the previous call, so a null here means the earlier
		// alarm was replaced rather than joined.
		assertNull("it replaced the alarm at 21:30", shadowOf(alarmManager).getNextScheduledAlarm());
	}

	@Test
	public void theNotificationSnoozesThirtyMinutesAndItsTapOpensTheSplashScreen() throws Exception {
		Device.start(WelcomeActivity.class);
		// the alarm goes off
		ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarmManager).peekNextScheduledAlarm();
		// The alarm's PendingIntent targets StartServiceReceiver, and calling onReceive directly
		// does what the alarm would.
		Intent fired = shadowOf(daily.operation).getSavedIntent();
		assertEquals(StartServiceReceiver.class.getName(), fired.getComponent().getClassName());
		new StartServiceReceiver().onReceive(app, fired);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getNotification(1);
		assertEquals("Don't forget to activate My Guard", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Snooze 30", reminder.actions[0].title.toString());

		// Taken before sending, so the snooze alarm must come 1,800,000 to 1,860,000 ms later: 30
		// minutes plus a minute of slack.
		long now = System.currentTimeMillis();
		reminder.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertTrue("the daily reminder stays at its time", alarms.stream().anyMatch(alarm -> alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY
				&& alarm.getTriggerAtMs() == daily.getTriggerAtMs()));
		// Snoozing adds a one-shot alarm (interval 0) and keeps the daily one at its original
		// time.
		assertTrue("once in 30 minutes", alarms.stream().anyMatch(alarm -> alarm.getIntervalMs() == 0
				&& alarm.getTriggerAtMs() - now >= 30 * 60 * 1000 && alarm.getTriggerAtMs() - now < 31 * 60 * 1000));

		reminder.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(DummyActivity.class.getName(), tap.getComponent().getClassName());
		// The tap goes through DummyActivity, which finishes at once and opens the splash screen.
		DummyActivity dummy = (DummyActivity) Device.launch(tap);
		assertTrue(dummy.isFinishing());
		assertEquals(SplashScreen.class, Device.follow(dummy).getClass());
	}
}
