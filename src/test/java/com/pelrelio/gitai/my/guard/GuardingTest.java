/*
 * Drives the guarding screen and its motion detection under Robolectric. Synthetic NV21 frames
 * from frame() go either straight into DetectMotionAsyncOnPreview through detect(), or into a
 * started guarding screen through the shadow camera's preview callback, using the camera that
 * camera() finds. startGuarding() first sends the charger broadcast and signs in, so the guarding
 * button starts without a question. todaysTitles() reads back what was stored in today's Drive
 * folder. The tests cover the motion threshold, the time stamp, what a motion triggers, and the
 * off-charger and stop paths.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.pelrelio.gitai.my.guard.camera.CameraSurfaceView;
import com.pelrelio.gitai.my.guard.camera.DetectMotionAsyncOnPreview;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.ImageUtils;
import com.pelrelio.gitai.my.guard.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardingTest {

	private static final int WIDTH = 640, HEIGHT = 480;

	/** An NV21 preview frame whose first share of pixels has the brightness, the rest 50. */
	static byte[] frame(double share, int brightness) {
		// NV21 is a full-size Y plane followed by interleaved VU at quarter resolution, so
		// 640*480*3/2 = 460800 bytes, of which the first 307200 are luma.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) 50);
		// Overwrites the leading share of the luma plane: share 0.4 gives (int)(307200*0.4) =
		// 122880 bytes at the brightness, and share 0 changes nothing.
		Arrays.fill(frame, 0, (int) (WIDTH * HEIGHT * share), (byte) brightness);
		// 128 is neutral chroma, so every frame is grey and frames differ only in brightness.
		Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}

	/**
	 * Runs one comparison and waits for it. The task gets the shadow camera's parameters, both
	 * frames and a main-looper Handler, and the test blocks up to 20 seconds on its boolean
	 * result.
	 */
	private static boolean detect(GuardingActivityOnPreview guarding, byte[] previous, byte[] current) throws Exception {
		Camera.Parameters parameters = Camera.open().getParameters();
		return new DetectMotionAsyncOnPreview(guarding, previous, new Settings(guarding), current,
				new Handler(Looper.getMainLooper())).execute(parameters).get(20, TimeUnit.SECONDS);
	}

	@Test
	public void motionIsAChangeOfMoreThanTheSetShareOfPixels() throws Exception {
		GuardingActivityOnPreview guarding = Device.start(GuardingActivityOnPreview.class);
		byte[] still = frame(0, 50);
		File attachment = new File(guarding.getExternalCacheDir(), "out_last.jpg");

		// With no previous frame there is nothing to compare, so no motion is reported.
		assertFalse("first frame", detect(guarding, null, still));
		assertFalse("unchanged", detect(guarding, still, still));
		// At the default setting a change must cover half the pixels. 40% falls short, and no
		// picture is written to out_last.jpg.
		assertFalse("40% changed, 50% needed", detect(guarding, still, frame(0.4, 200)));
		assertFalse(attachment.exists());
		assertTrue("60% changed", detect(guarding, still, frame(0.6, 200)));
		assertTrue(attachment.length() > 0);

		// The needed share is 100 minus this setting, so 70 lowers it to 30% and the same 40%
		// frame now counts as motion.
		Settings.setDiffPrecentage(guarding, 70);
		assertTrue("40% changed, 30% needed", detect(guarding, still, frame(0.4, 200)));
	}

	@Test
	public void aFrameWithoutMotionIsStampedWithTheTimeInWhite() {
		Bitmap white = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		// White text on a white bitmap. If the stamp is drawn in white, no pixel changes, so any
		// non-white pixel (reported in hex) means the text colour changed.
		Bitmap stamped = ImageUtils.drawTextToBitmap(RuntimeEnvironment.getApplication(), white, "16_12_2026___21_30_00");
		int[] pixels = new int[300 * 60];
		stamped.getPixels(pixels, 0, 300, 0, 0, 300, 60);
		for (int pixel : pixels)
			assertEquals(Integer.toHexString(pixel), Color.WHITE, pixel);
	}

	/**
	 * Finds today's folder by the encoded DriveId stored in Settings under the daily folder name,
	 * and returns its children's titles in listing order.
	 */
	static List<String> todaysTitles() {
		Application app = RuntimeEnvironment.getApplication();
		DriveId folder = DriveId.decodeFromString(Settings.getString(app, DriveUtil.getDailyFolderName(), null));
		List<String> titles = new ArrayList<String>();
		for (Metadata file : Drive.DriveApi.getFolder(DriveUtil.getGoogleApiClient(), folder)
				.listChildren(DriveUtil.getGoogleApiClient()).await().getMetadataBuffer())
			titles.add(file.getTitle());
		return titles;
	}

	/** Signs in, plugs the charger in and starts guarding from the main screen. */
	static GuardingActivityOnPreview startGuarding() {
		Application app = RuntimeEnvironment.getApplication();
		// A sticky AC-plugged battery broadcast lets the guarding button start at once, instead of
		// asking about charging as in the off-charger test.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		Activity welcome = Device.follow(Device.signIn());
		welcome.findViewById(R.id.welcome_guard).performClick();
		GuardingActivityOnPreview guarding = Device.follow(welcome, GuardingActivityOnPreview.class);
		guarding.findViewById(R.id.guardingButton).performClick();
		return guarding;
	}

	/**
	 * The preview container's first child is the CameraSurfaceView whose camera the tests feed
	 * frames into.
	 */
	static Camera camera(GuardingActivityOnPreview guarding) {
		return ((CameraSurfaceView) ((ViewGroup) guarding.findViewById(R.id.preview)).getChildAt(0)).getCamera();
	}

	@Test
	public void motionStoresThePictureSendsTheSmsAndSoundsTheAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.setBoolean(app, "should_send_sms", true);
		Settings.setString(app, "sms_number", "5551234");
		GuardingActivityOnPreview guarding = startGuarding();
		Camera camera = camera(guarding);

		byte[] still = frame(0, 50);
		Bitmap any = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Device.waitFor("the first frame in Drive", () -> {
			shadowOf(camera).invokePreviewCallback(still);
			return !DriveUtil.needToStoreCurrent(any); // stored, the next store is 2 minutes away
		});

		// Every luma byte goes from 50 to 200, a 100% change, which the progress text reports
		// against the 50% default.
		byte[] moved = frame(1, 200);
		Device.waitFor("the alarm", () -> {
			shadowOf(camera).invokePreviewCallback(moved);
			return shadowOf(guarding).peekNextStartedActivity() != null;
		});
		Intent alarm = shadowOf(guarding).getNextStartedActivity();
		assertEquals(SoundAlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals("Changed: 100% (motion above 50%)",
				((TextView) guarding.findViewById(R.id.progress_layout)).getText().toString());
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// the picture is counted unread after its folder has a new "Last File"
		Device.waitFor("the picture counted unread", () -> DriveUtil.getTotalUnRead(DriveUtil.getDailyFolderName()) == 1);
		List<String> titles = todaysTitles();
		// The first child is the picture named by its timestamp, and the second is Last File.
		assertEquals(titles.toString(), 2, titles.size());
		assertTrue(titles.toString(), titles.get(0).matches("\\d\\d_\\d\\d_\\d{4}___\\d\\d_\\d\\d_\\d\\d"));
		assertEquals("Last File", titles.get(1));

		// Cancelling the alarm screen finishes this guarding screen and starts a fresh one.
		shadowOf(guarding).receiveResult(alarm, Activity.RESULT_CANCELED, null);
		assertTrue("the guarding screen restarts", guarding.isFinishing());
		assertEquals(GuardingActivityOnPreview.class.getName(),
				shadowOf(guarding).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offTheChargerItAsksFirstAndStopEndsGuarding() {
		GuardingActivityOnPreview guarding = Device.start(GuardingActivityOnPreview.class);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		guarding.findViewById(R.id.guardingButton).performClick();
		AlertDialog notCharging = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bettry not charging, continue?", shadowOf(notCharging).getTitle().toString());
		notCharging.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog button posted on the main looper before the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		// The second click stops guarding. Frames keep coming until the stop screen is started, so
		// the test does not depend on how many frames that takes.
		guarding.findViewById(R.id.guardingButton).performClick();
		Camera camera = camera(guarding);
		Device.waitFor("guarding to stop", () -> {
			shadowOf(camera).invokePreviewCallback(frame(0, 50));
			return shadowOf(guarding).peekNextStartedActivity() != null;
		});
		assertEquals(StopGuardingActivity.class.getName(),
				shadowOf(guarding).getNextStartedActivity().getComponent().getClassName());

		// Switching camera stores the front-camera choice and finishes the screen.
		guarding.findViewById(R.id.switchCamera).performClick();
		assertTrue(Settings.useFrontCamera(guarding));
		assertTrue(guarding.isFinishing());
	}
}
