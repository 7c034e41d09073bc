/*
 * Guards a scene by watching camera preview frames for motion and reacting when it is found. The
 * guarding button starts a background thread. After a cancelable countdown, that thread repeatedly
 * installs a one-shot preview callback and waits on m_cameraLock, while onPreviewFrame hands each
 * frame to DetectMotionAsyncOnPreview. handledNewPictureCallBack takes a processed frame's result
 * and does one of three things: it stops guarding; it uploads the picture through DriveUtil and,
 * on motion, starts mail, SMS and alarm handling; or it keeps the frame as the new reference.
 * Every branch then frees the lock, the upload branch through the runnable it gives DriveUtil. The
 * guarding flag kept in Settings lets onResume restart guarding.
 */
package com.pelrelio.gitai.my.guard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelrelio.gitai.my.guard.camera.CameraSurfaceView;
import com.pelrelio.gitai.my.guard.camera.DetectMotionAsyncOnPreview;
import com.pelrelio.gitai.my.guard.dialogs.GuardingProgressHandler;
import com.pelrelio.gitai.my.guard.mail.SendMailAsync;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuardingActivityOnPreview extends BaseActivity implements Camera.PreviewCallback {

	protected static final String TAG = "GuardingActivityOnPreview";

	private static final int REQUEST_CODE_EMAIL = 1;
	/**
	 * startAlarm uses SETTINGS_REQUEST for the alarm screen, and onActivityResult restarts this
	 * activity for either this code or ALARM_REQUEST.
	 */
	private static final int SETTINGS_REQUEST = 1001;
	private static final int ALARM_REQUEST = 1002;


	/**
	 * Bytes of the last handled frame, kept as the comparison reference; cleared at each start and
	 * set only after a frame's result is handled.
	 */
	private byte[] m_prevPic;
	private Settings m_settings;
	private CameraSurfaceView m_cameraSurfaceView;
	private MyOnClickListener m_onClickListener;
	/**
	 * Monitor shared by the guarding thread, which waits on it, and the result handlers, which
	 * notify it; replaced at every start and null until the first one.
	 */
	private Object m_cameraLock;
	private PowerManager.WakeLock m_wakeLock;
	private boolean m_stopThread;
	/**
	 * Stop request from the button or the countdown dialog; the loop keeps running until the next
	 * handled result sees it and calls stopCameraGuarding.
	 */
	private boolean m_stopThreadFromOutSide;
	ProgressDialog m_dialog = null;
	private GuardingProgressHandler _handler;
	
	public static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";

	
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Button state, public so onResume and the not-charging dialog can reset it to false.
		 */
		public Boolean m_isGuarinding = false;


		@Override
		public void onClick(View v) {
			final Context context = GuardingActivityOnPreview.this;
			if (m_isGuarinding) {
				Log.i(TAG, "stopGuardingButton::onClick");
				stopCameraGuardingFromOutSide();
				Reporter.sendEvent(context,  "UI_Action", "camera guarding", "stop", null);				
				Reporter.report(context, "Guarding/Stop");

			} else {
				Log.i(TAG, "startGuardingButton::onClick");
				Reporter.sendEvent(context,  "UI_Action", "camera guarding", "start", null);
				Reporter.report(context, "Guarding/start");

				startPhoneStateListener();
				startCameraGuarding(true);
			}
			// Flipped even when start only showed the not-charging dialog; that dialog's cancel
			// paths set it back to false.
			m_isGuarinding = !m_isGuarinding;
		}

	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.guarding_main);
		m_settings = new Settings(this);
		// A new instance starts with guarding off, so the onResume right after creation does not
		// restart guarding.
		m_settings.setIsGuarding(false);
		View v = findViewById(R.id.progress_layout);
		_handler = new GuardingProgressHandler(this, v);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		Reporter.activityStart(this);
		Reporter.getInstance(this).setAnalitics("&cd", "main view");
	}

	public void sendEvent( String category,  String Action,  String label,  Long value){
		Reporter.sendEvent(this, category, Action, label, value);
	}


	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		init();
		if (m_settings.getIsGuarding())
		{
			// Forced false so the simulated click takes the start branch, which checks the battery
			// again and replays the countdown.
			m_onClickListener.m_isGuarinding = false;
			Button guardingButton = (Button) findViewById(R.id.guardingButton);
			m_onClickListener.onClick(guardingButton);
		} else {
			doCheckVolume();
		}
	}





	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// The loop checks this only between frames, so a thread blocked in cameraWait is freed to
		// end: the frame it waits for would come from the camera released below.
		m_stopThread = true;
		// Null if guarding never started in this instance, in which case no thread is waiting.
		if (m_cameraLock != null)
			cameraFree();
		// Drops the surface view; initFrameLayout adds a new one on the next resume, so each
		// resume starts with one preview view.
		killFrameLayout();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		releaseWakeLock();
		Reporter.activityStop(this);
	}
	

	private void init() {
		Log.i(TAG, "init");
		initFrameLayout();
		initButton();
		initAdView();
		initStayAwake();
		initPhoneStateListener();
		// volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initSwichCameraBtn();
	}
	
	private void initSwichCameraBtn(){
		View switchCamera = findViewById(R.id.switchCamera);
		switchCamera.setVisibility(View.VISIBLE);
		final GuardingActivityOnPreview preview = this;
		switchCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the stored camera choice and relaunches with the same intent; the new
				// instance builds its CameraSurfaceView from the flipped setting.
				boolean useFrontCamera = Settings.useFrontCamera(preview);
				Settings.setUseFrontCamera(preview, !useFrontCamera);
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		});
	}

	private void initStayAwake() {
		Log.i(TAG, "initStayAwake");
		// a lock left from an earlier resume without a stop
		releaseWakeLock();
		m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);

		// Acquired on every resume through init and released in onStop or at the next resume.
		// Release errors are swallowed.
		m_wakeLock.acquire();
	}

	private void releaseWakeLock() {
		try {
			Log.i(TAG, "releaseWakeLock");
			// m_wakeLock is null before the first initStayAwake, and calling release on it throws;
			// the catch covers that case too.
			m_wakeLock.release();
		} catch (Throwable e) {
		}

	}

	private void initAdView() {
	}

	private void initButton() {
		m_onClickListener = new MyOnClickListener();
		Button guardingButton = (Button) findViewById(R.id.guardingButton);
		guardingButton.setOnClickListener(m_onClickListener);
	}

	public void doCheckVolume() {
		Log.i(TAG, "doCheckVolume");

		final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final float streamMaxVolume = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final float streamVolume = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Both values are floats, so the ratio is exact: 5 of 15 gives 0.33 and shows the dialog,
		// while 8 of 15 gives 0.53 and does not. The check runs only when the alarm setting is on.
		if (m_settings.shouldUseAlarm() && streamVolume / streamMaxVolume < 0.5) {
			showVolumeDialog(this, am, streamMaxVolume, streamVolume);
		}

	}

	private void showVolumeDialog(final Context context, final AudioManager am,
			final float streamMaxVolume, final float streamVolume) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your volume is kinda low. Consider increasing it... :)");
		builder.setCancelable(true);
		builder.setPositiveButton("Set volume to max",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Reporter.sendEvent(context, "UI_Action", "volume dialog", "increase", null);
						Reporter.report(context, "Guarding/Volume/Increase");
						// Sets the music stream to its maximum index with no flags, so no volume
						// UI is shown.
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								(int) streamMaxVolume, 0);
						
					}
				});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Reporter.sendEvent(context, "UI_Action", "volume dialog", "cancel", null);
				Reporter.report(context, "Guarding/Volume/cancel");		
			}
		});
		AlertDialog alert = builder.create();
		Reporter.sendEvent(context, "UI_Action", "volume dialog", "show", null);
		Reporter.report(context, "Guarding/Volume");
		alert.show();


	}

	private void killFrameLayout() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview);
		frameLayout.removeAllViews();
	}

	private void initFrameLayout() {
		// IMPORTANT : initFrameLayout must be before startCameraGuarding
		// in order to have a camera to guard
		m_cameraSurfaceView = new CameraSurfaceView(this, false, Settings.useFrontCamera(this));
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.preview);
		frameLayout.addView(m_cameraSurfaceView);
	}

	private void stopCameraGuardingFromOutSide() {
		Log.i(TAG, "stopCameraGuardingFromOutSide");
		// Only raises the flag; guarding stops when the next frame result reaches
		// handledNewPictureCallBack.
		m_stopThreadFromOutSide = true;
		stopPhoneStateListener();
	}

	private void stopCameraGuarding() {
		Log.i(TAG, "stopCameraGuarding");
		m_settings.setIsGuarding(false);
		// Ends the loop once the thread is woken; the caller must still call cameraFree.
		m_stopThread = true;
		stopDarkScreen();
	}

	/**
	 * checkBattery is false only when this is re-entered from the not-charging dialog's OK, which
	 * skips the charger test.
	 */
	private synchronized void startCameraGuarding(boolean checkBattery) {
		if (checkBattery && !isConnected(this)) {
			showNotChargingDialog();
		} else {
			Log.i(TAG, "startCameraGuarding");

			m_prevPic = null;
			m_stopThread = false;
			m_stopThreadFromOutSide = false;
			// A fresh monitor per run, made before the thread starts, so the loop and the result
			// handlers use the same object.
			m_cameraLock = new Object();
			
			m_settings.setIsGuarding(true);

			startDarkScreen(Settings.shouldScreenBeDark(this));

			Thread cameraGuardingThread = new Thread() {
				public void run() {
					try {
						// Blocks this thread for the countdown, about six seconds, before any
						// frame is taken.
						doGetReadyDialog();
						Log.i("CameraGuardingThread", "run");
						Camera camera = null;
						while (!m_stopThread) {
							// Polls the surface view until it has opened a camera; the loop does
							// not sleep between polls.
							if (camera == null) {
								Log.i("CameraGuardingThread", "camera is null");
								camera = m_cameraSurfaceView.getCamera();
							} else {
								Log.i("CameraGuardingThread",
										"camera takePicture");
								// One-shot callback: onPreviewFrame clears it, so each round
								// analyses one frame. cameraWait then blocks until
								// handledNewPictureCallBack frees it. The lock is held until the
								// wait, so a frame handled at once can't free it before.
								synchronized (m_cameraLock) {
									camera.setPreviewCallback(GuardingActivityOnPreview.this);
									cameraWait();
								}
							}
						}

					} catch (Exception e) {
						// Any exception ends the thread; the guarding flag in Settings is left as
						// it was.
						e.printStackTrace();
					}

					Log.i("CameraGuardingThread", "run finished");
				}

			};
			cameraGuardingThread.start();
		}
	}

	private void showNotChargingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final GuardingActivityOnPreview preview = this;
		builder.setTitle("Bettry not charging, continue?")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Reporter.report(preview,
								"Guarding/Dialog not charging",
								new Pair<String, Object>("action", "ok"));
						// Retries with the battery test skipped; m_isGuarinding is already true
						// from the click.
						startCameraGuarding(false);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Reporter.report(preview,
								"Guarding/Dialog not charging",
								new Pair<String, Object>("action", "cancel"));
						// nothing started, so the next press starts guarding
						m_onClickListener.m_isGuarinding = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						m_onClickListener.m_isGuarinding = false;
					}
				});

			Reporter.report(preview, "Guarding/Dialog not charging");
			builder.show();

	}
	
	private void initPhoneStateListener(){
	}
	
	private void startPhoneStateListener(){
	}
	
	private void stopPhoneStateListener(){
	}

	/**
	 * Written on the UI thread by the dialog's cancel handler and read by the countdown loop on
	 * the guarding thread.
	 */
	private boolean m_cancled;
	
	private void doGetReadyDialog(){
		// Reset before the dialog is posted so a cancel from an earlier run does not skip this
		// countdown.
		m_cancled = false;
		final GuardingActivityOnPreview preview = this;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_dialog = ProgressDialog.show(GuardingActivityOnPreview.this, "", 
			               "Starting in... ", true);
				m_dialog.setCancelable(true);
				m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						Reporter.sendEvent(preview,  "UI_Action", "camera guarding", "canceled", null);
						Reporter.report(preview, "Guarding/canceled");
						stopCameraGuardingFromOutSide();
						m_cancled = true;
						dialog.dismiss();
					}
				});
				m_dialog.show();
			}
		});
		// Counts from 5 down to 0, giving six updates one second apart, and ends early once the
		// dialog is cancelled; the dialog is dismissed either way.
		for(int j=5;j>=0 && !m_cancled;j--){
			updateGetReadyDialog(j);
			mySleep(1000);
		}
		dimissGetReadyDialog();
	}
	
	protected void mySleep(long time){
		try{
			Log.i(TAG, "sleep time : "+time);
			Thread.sleep(time);
		}catch(InterruptedException e){
			Log.e(TAG, "mySleep exception: " + e.getMessage());
			
		}
	}
	private void updateGetReadyDialog(final int j) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// These runnables run on the UI thread in posting order, so m_dialog is set by
					// now unless dismissal already nulled it; the catch covers that.
					synchronized (m_dialog) {
						m_dialog.setMessage("Starting in... "+j);	
					}
				}
				catch(Throwable t){
				}
				
			}
		});
	}
	
	private void dimissGetReadyDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					synchronized (m_dialog) {
						m_dialog.dismiss();
						m_dialog = null;
					}
				}
				catch(Throwable t){
				}
				
			}
		});
	}

	public void startDarkScreen(boolean turnDark) {
		final View v = findViewById(R.id.DarkImageView);
		
		// Also hides the overlay when false, while stopDarkScreen always hides it.
		if (turnDark)
			v.setVisibility(View.VISIBLE);
		else
			v.setVisibility(View.INVISIBLE);
	}

	private void stopDarkScreen() {
		final View v = findViewById(R.id.DarkImageView);
		v.setVisibility(View.INVISIBLE);
	}

	private void cameraWait() {
		Log.i(TAG, "cameraWait");
		try {
			synchronized (m_cameraLock) {
				// Reentrant, since the caller already holds the monitor; wait releases it so a
				// result handler can enter and notify. An interrupt also just returns, which leads
				// to another frame round.
				m_cameraLock.wait();
			}
		} catch (InterruptedException e) {
		}
	}

	private void cameraFree() {
		Log.i(TAG, "cameraFree");
		synchronized (m_cameraLock) {
			m_cameraLock.notifyAll();
		}

	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		// Cleared first so only this frame is processed in the round, even though the preview
		// keeps running.
		camera.setPreviewCallback(null);
		
		// Gets the previous frame as reference, the current frame, the settings and the progress
		// handler; the camera parameters go to execute.
		DetectMotionAsyncOnPreview motionDetectAsync = new DetectMotionAsyncOnPreview(
				this, m_prevPic, m_settings, data, _handler);
		
		motionDetectAsync.execute(camera.getParameters());
	}

	public void handledNewPictureCallBack(final Bitmap curr, final byte[] data,
			final byte[] currPic, final Boolean motionDetected,
			boolean canceled, String errorMsg) {
				
		Log.i(TAG, "handledNewPictureCallBack");

		try {
			// A non-empty errorMsg ends guarding: the thread is woken to exit, and a
			// non-cancelable dialog leads to StopGuardingActivity.
			if (!errorMsg.equals("")) {
				Log.e(TAG,
						"handledNewPictureCallBack - recieved error message: "
								+ errorMsg);
				stopCameraGuarding();
				cameraFree();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Error");
				builder.setMessage(errorMsg)
						.setCancelable(false)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {										
										startActivity(new Intent(GuardingActivityOnPreview.this, StopGuardingActivity.class));
									}
								});

				AlertDialog alert = builder.create();
				alert.show();
				return;
			}

			// Checked before motion, so a stop request wins even over a frame with motion.
			if (m_stopThreadFromOutSide || canceled) {

				Log.i(TAG,
						"handledNewPictureCallBack - "
								+ (canceled ? "canceled is true"
										: "stopThreadFromOutSide is true"));

				stopCameraGuarding();
				cameraFree();
				startActivity(new Intent(this, StopGuardingActivity.class));
			} else if (motionDetected || DriveUtil.needToStoreCurrent(curr)) {

				Log.i(TAG, "handledNewPictureCallBack starts alarm");

				// With the alarm on, motion ends guarding; otherwise guarding resumes after the
				// upload.
				if(motionDetected && m_settings.shouldUseAlarm()) {
					stopCameraGuarding();
				}
				final ProgressDialog dialog = ProgressDialog.show(this,
						"Uploading image", null, true);
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {

						// The reference advances to this frame and the progress dialog closes
						// before the loop is released.
						m_prevPic = data;
						dialog.dismiss();
						cameraFree();
					}
				};

				if (motionDetected) {
					handleMotionDetected(data);
				}

				DriveUtil.storeToDrive(this, curr, runnable, motionDetected);

			} else {
				Log.i(TAG,
						"handledNewPictureCallBack finished, continue guarding");

				// No motion: this frame becomes the reference and the next round starts.
				m_prevPic = data;
				cameraFree();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}



	private void handleMotionDetected(byte[] data) {
		
		// Names the attachment after the current time as year_month_day_hour_minute_second.jpg;
		// the file sent is always out_last.jpg in the external cache directory.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		final String curDateAsString = sdfDate.format(new Date());
		final String nameOfPic = curDateAsString + ".jpg";
		final String filePath = getExternalCacheDir().getPath() + "/out_last.jpg";


		sendMail(filePath, nameOfPic);
		sendSMS();

		if (m_settings.shouldUseAlarm())
			startAlarm();
	}

	private void sendMail(String filePath, String fileName) {

		Log.i(TAG, "function: sendMail");
		SendMailAsync sendMail = new SendMailAsync(this);
		sendMail.execute(filePath, fileName);
	}

	private void sendSMS() {

		Log.i(TAG, "function: sendSMS");
		try{
			String smsNumber = m_settings.getSMSNumber();

			// SMS needs the setting on and a non-empty number; any failure, including a null
			// number, is only logged.
			if (m_settings.shouldSendSMS() && smsNumber.length() > 0) {
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(smsNumber, null, "My Guard App - has detected motion", null, null);
				Log.i(TAG, "sendSMS finished successfuly");
			}
			else
				Log.i(TAG, "sendSMS finished with out sending");
		}
		catch (Exception e) {
			Log.i(TAG, "sendSMS failed, reason:" + e.getMessage());
		}

	}

	private void startAlarm() {

		Log.i(TAG, "function: startAlarm");
		// Uses SETTINGS_REQUEST, so the alarm screen's return goes through onActivityResult into
		// restart.
		startActivityForResult(new Intent(this, SoundAlarmActivity.class), SETTINGS_REQUEST);
	}

	

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		if ((requestCode == SETTINGS_REQUEST) || (requestCode == ALARM_REQUEST)) {
			restart();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private void restart() {
		

		Intent intent = getIntent();
		// Relaunches with the same intent and no animation; the new instance begins with guarding
		// cleared in onCreate.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	public static boolean isConnected(final Context context) {

		// A null receiver returns the current sticky battery broadcast without registering
		// anything.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// Any value other than AC or USB, including the -1 default, counts as not connected.
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				-1);

		return plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}

}
