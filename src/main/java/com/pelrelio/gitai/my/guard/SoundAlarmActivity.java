/*
 * Plays a looping alarm sound chosen in Settings, can show a camera preview, holds a full wake
 * lock and asks "Stop alarm?" until the user confirms. Setup happens in onResume and teardown in
 * onPause, so each resume builds a fresh player, dialog, preview and wake lock, and each pause
 * releases them. Confirming the dialog finishes the activity, which then runs the onPause cleanup.
 * Dialog events go to EasyTracker, and activity start and stop go to Reporter.
 */
package com.pelrelio.gitai.my.guard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.pelrelio.gitai.my.guard.camera.CameraSurfaceView;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

public class SoundAlarmActivity extends Activity {
	// debugging
	private static final String TAG = "SoundAlarmActivity";

	// views
	private CameraSurfaceView m_cameraSurfaceView;

	// dialogs
	private AlertDialog m_alertDialog = null;

	// wake lock
	private PowerManager.WakeLock m_wakeLock;

	// media player
	private MediaPlayer m_alarm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// debugging
		Log.i(TAG, "onCreate");

		// layout
		setContentView(R.layout.alarm_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Reporter.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Reporter.activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// debugging
		Log.i(TAG, "onResume");

		// initialize
		init();
		// One wake lock is acquired on each resume and released in onPause, keeping acquire and
		// release paired.
		initStayAwake();
	}

	@Override
	protected void onPause() {
		// Cleanup runs in the reverse role of onResume: dialog, sound, camera preview, then wake
		// lock.
		super.onPause();

		// debugging
		Log.i(TAG, "onPause");

		// dismiss dialog
		dismissDialog();

		// stop alarm
		stopAlarm();

		// cleanup
		killFrameLayout();

		// release wake lock
		releaseWakeLock();
	}

	private void init() {
		// debugging
		Log.i(TAG, "init");

		// create settings
		Settings settings = new Settings(this);

		// Camera errors are caught and shown as a toast, so the alarm still sounds without a
		// preview.
		if (Settings.useFrontCamera(this)) {
			try {
				initFrameLayout(settings);
			} catch (Exception e) {
				Reporter.report(this, "toast - Error Could not activate flash");
				Toast.makeText(this,
						"Error Could not activate flash. reason: "
								+ e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		// volume keys control the music stream, which the alarm plays on
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// sound the alarm + show the dialog
		soundTheAlarm();
		// The dialog is shown after the sound starts, so the alarm keeps playing until the user
		// answers.
		showDialog();
	}

	private void killFrameLayout() {
		// debugging
		Log.i(TAG, "killFrameLayout");

		// remove all views from the layout
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_alarm);
		// Drops the camera preview added by initFrameLayout; with no preview added it removes
		// nothing.
		frameLayout.removeAllViews();

		// debugging
		Log.i(TAG, "killFrameLayout finished");
	}

	@SuppressWarnings("deprecation")
	private void initFrameLayout(Settings settings) {
		// debugging
		Log.i(TAG, "initFrameLayout");

		// start the camera
		m_cameraSurfaceView = new CameraSurfaceView(this,
				Settings.useFrontCamera(this), Settings.useFrontCamera(this));

		// add the camera preview
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview_alarm);
		// The same front-camera setting is passed for both boolean arguments.
		frameLayout.addView(m_cameraSurfaceView);
	}

	private void initStayAwake() {
		// debugging
		Log.i(TAG, "initStayAwake");

		// create a wake lock and acquire it
		PowerManager powerManager = (PowerManager) (this
				.getSystemService(Context.POWER_SERVICE));
		// FULL_WAKE_LOCK keeps the screen and CPU on while the alarm is up, tagged with TAG.
		m_wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				TAG);
		m_wakeLock.acquire();
	}

	private void releaseWakeLock() {
		// debugging
		Log.i(TAG, "releaseWakeLock");

		// release wake lock
		m_wakeLock.release();
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so back does not close it; only "Yes" stops the alarm.
		builder.setMessage("Stop alarm?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								m_alertDialog.dismiss();
								// Cleared here so the dismissDialog call in onPause, triggered by
								// finish, skips it.
								m_alertDialog = null;
								sendEvent("UI_Action", "alarm dialog", "stop",
										null);
								finish();
							}
						});

		sendEvent("UI_Action", "alarm dialog", "show", null);
		m_alertDialog = builder.create();
		m_alertDialog.show();
	}

	/**
	 * value may be null when the event carries no number.
	 */
	private void sendEvent(String category, String Action, String label,
			Long value) {

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent(category, Action, label, value)
				.build());
	}

	private void dismissDialog() {
		if (m_alertDialog != null) {
			m_alertDialog.dismiss();
			m_alertDialog = null;
		}
	}

	private void soundTheAlarm() {

		// create settings
		Settings settings = new Settings(this);
		String alarmType = settings.getAlarmType();

		Log.i(TAG, "soundTheAlarm alarmType: " + alarmType);

		// Five alarm names map to raw sound resources.
		if (alarmType.equals("dogs_barking")) {
			m_alarm = MediaPlayer.create(this, R.raw.dogs_barking);
		}
		else if (alarmType.equals("intruder_alert")) {
			m_alarm = MediaPlayer.create(this, R.raw.intruder_alert);
		}
		else if (alarmType.equals("lion_growl")) {
			m_alarm = MediaPlayer.create(this, R.raw.lion_growl);
		}
		else if (alarmType.equals("scream")) {
			m_alarm = MediaPlayer.create(this, R.raw.scream);
		}
		else if (alarmType.equals("space_emergency")) {
			m_alarm = MediaPlayer.create(this, R.raw.space_emergency);
		}
		else if (m_alarm == null) {
			return;
		}

		// Loops until stopAlarm and plays on the music stream, the one the volume keys were set to
		// control.
		m_alarm.setLooping(true);
		m_alarm.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_alarm.start();
	}

	private void stopAlarm() {
		// debugging
		Log.i(TAG, "stopAlarm");

		// stop then release frees the player, and nulling it makes a second call do nothing.
		if (m_alarm != null) {
			m_alarm.stop();
			m_alarm.release();
			m_alarm = null;
		}
	}
}
