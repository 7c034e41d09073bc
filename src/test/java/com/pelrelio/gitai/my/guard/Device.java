package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pelrelio.gitai.my.guard.util.DriveUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device the tests and the start command run the app on: Robolectric, with what a phone
 * would give the app.
 */
public class Device {

	public static void addGoogleAccount(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	/**
	 * Launches the app as from the launcher and signs in with a device account; answers the
	 * onboarding screen, which has then opened the main screen and goes on to count the unread
	 * pictures of today's folder.
	 */
	public static OnBoardingActivity signIn() {
		addGoogleAccount("guard@example.com");
		OnBoardingActivity onBoarding = follow(start(SplashScreen.class));
		onBoarding.findViewById(R.id.onBoarding_signIn).performClick();
		waitFor("the main screen", () -> shadowOf(onBoarding).peekNextStartedActivity() != null);
		waitFor("today's folder in the unread map", () -> DriveUtil._unreadFiles != null
				&& DriveUtil._unreadFiles.containsKey(DriveUtil.getDailyFolderName()));
		return onBoarding;
	}

	/** Starts a screen in a new process of the app: what a process keeps in memory is gone. */
	public static <T extends Activity> T start(Class<T> screen) {
		ReflectionHelpers.setStaticField(DriveUtil.class, "_lastStoreTime", 0L);
		ReflectionHelpers.setStaticField(DriveUtil.class, "_unreadFiles", null);
		DriveUtil.setGoogleApiClient(null);
		return screen.cast(launch(new Intent(RuntimeEnvironment.getApplication(), screen)));
	}

	/** Opens the screen that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
		return (T) launch(intent);
	}

	/** Opens the screen of the given kind that the given one started, and forgets the others. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent found = null;
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(screen.getName()))
				found = intent;
		}
		assertNotNull(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName(), found);
		return screen.cast(launch(found));
	}

	/**
	 * Opens a screen. Frames are drawn only as the main thread's clock moves on, so that the
	 * endless fade of the onboarding screen doesn't keep the main thread busy.
	 */
	public static Activity launch(Intent intent) {
		ShadowChoreographer.setPaused(true);
		// Robolectric's native graphics set up their JNI on first use, which fails on some threads
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main thread, and its clock, until the condition holds; the app's own threads run
	 * meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
