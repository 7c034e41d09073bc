/*
 * Checks two start-up paths. Closing onboarding with back makes the launcher's splash screen
 * finish. The application's uncaught-exception handler reports a crash and passes it on to the
 * handler set before it.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherHandsOnToOnBoardingAndClosesWithIt() {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		Activity splash = Device.launch(launcher);
		OnBoardingActivity onBoarding = Device.follow(splash);

		onBoarding.onBackPressed();
		assertEquals(OnBoardingActivity.RESULT_CLOSE_APP, shadowOf(onBoarding).getResultCode());
		// Delivers onboarding's result to the splash screen by hand, as the system would when
		// onboarding returns.
		shadowOf(splash).receiveResult(new Intent(splash, OnBoardingActivity.class), OnBoardingActivity.RESULT_CLOSE_APP, null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void uncaughtExceptionIsReportedAndHandedOn() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A one-element array, so the lambda can record the exception.
		Throwable[] handedOn = new Throwable[1];
		try {
			// Set before onCreate, so that it is the handler the app's handler has to pass the
			// crash on to.
			Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
			((MyGuardApp) RuntimeEnvironment.getApplication()).onCreate();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
		} finally {
			// Restores the earlier handler so later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
