/*
 * Checks the onboarding screen. With a Google account, sign-in stores the address, creates the My
 * Guard, daily and Last File entries in Drive, and moves on to the main screen and then the email
 * setup; a later start signs in without a click. Without an account an error dialog shows and the
 * screen stays. The skip button reaches the main screen without Drive, and the share button opens
 * a chooser. child() finds a Drive entry by title.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the first child whose title matches, or null when none does.
	 */
	private static Metadata child(DriveFolder folder, String title) {
		for (Metadata metadata : folder.listChildren(DriveUtil.getGoogleApiClient()).await().getMetadataBuffer()) {
			if (metadata.getTitle().equals(title))
				return metadata;
		}
		return null;
	}

	@Test
	public void signInMakesTheDriveFoldersAndOpensTheMainScreenThenTheEmailSetup() {
		OnBoardingActivity onBoarding = Device.signIn();
		assertEquals("guard@example.com", Settings.getEmailAddress(app));

		Metadata myGuard = child(Drive.DriveApi.getRootFolder(DriveUtil.getGoogleApiClient()), "My Guard");
		Metadata today = child(Drive.DriveApi.getFolder(null, myGuard.getDriveId()), DriveUtil.getDailyFolderName());
		assertTrue(today.isFolder());
		// Today's folder holds a Last File entry that is a file, not a folder.
		assertFalse(child(Drive.DriveApi.getFolder(null, today.getDriveId()), "Last File").isFolder());

		// Signing in opens the main screen and closes onboarding, and the main screen then opens
		// the email setup.
		WelcomeActivity welcome = Device.follow(onBoarding);
		assertTrue(onBoarding.isFinishing());
		Device.follow(welcome, OnBoarding1Activity.class);

		// A new start with the account already signed in goes through onboarding to the main
		// screen without a click.
		OnBoardingActivity nextStart = Device.follow(Device.start(SplashScreen.class));
		Device.waitFor("signing in by itself", () -> shadowOf(nextStart).peekNextStartedActivity() != null);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAnAccountTheErrorDialogShowsAndOnBoardingStays() {
		OnBoardingActivity onBoarding = Device.follow(Device.start(SplashScreen.class));
		onBoarding.findViewById(R.id.onBoarding_signIn).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No account was added, so sign-in stops at this dialog and nothing is stored or started.
		assertEquals("Sign in required: add a Google account to this device", shadowOf(dialog).getMessage().toString());
		assertFalse(onBoarding.isFinishing());
		assertNull(shadowOf(onBoarding).getNextStartedActivity());
		assertEquals("", Settings.getEmailAddress(app));
	}

	@Test
	public void skipOpensTheMainScreenWithoutDrive() {
		// Stored before the splash screen starts, which the next line expects to leave the skip
		// button visible.
		Settings.setString(app, "TEST_WITH_OUT_SKIP1", "FALSE");
		OnBoardingActivity onBoarding = Device.follow(Device.start(SplashScreen.class));
		assertEquals(View.VISIBLE, onBoarding.findViewById(R.id.onBoarding_skip).getVisibility());
		onBoarding.findViewById(R.id.onBoarding_skip).performClick();

		WelcomeActivity welcome = Device.follow(onBoarding);
		// Without a sign-in the main screen does not open the email setup, and the captures button
		// only shows a toast.
		assertNull("no email setup without a sign-in", shadowOf(welcome).getNextStartedActivity());
		welcome.findViewById(R.id.welcome_captures).performClick();
		assertEquals("Sign in with Google to keep and view captures", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void shareOpensAChooserWithTheFallbackLink() {
		WelcomeActivity welcome = Device.start(WelcomeActivity.class);
		// Drops any activity the main screen started by itself, so the later peek finds only the
		// chooser.
		shadowOf(welcome).getNextStartedActivity();
		welcome.findViewById(R.id.welcome_share).performClick();

		Device.waitFor("the chooser", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent in EXTRA_INTENT, and its subject ends with the
		// fallback link.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(mail);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" http://goo.gl/Mv2WCf"));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("I'm using MyGuard to guard"));
	}
}
