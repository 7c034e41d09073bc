/*
 * Drives the captures flow under Robolectric with native graphics. openTodaysFolder signs in,
 * stores two solid-colour pictures to Drive, opens the listing from the main screen, checks
 * today's folder shows two unread, and opens it. The tests then check the rows, thumbnail loading,
 * deletion, and opening a picture: the unread count drops, sharing offers a file copy, and "next"
 * opens the following row.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrelio.gitai.my.guard.files.ListFilesInFolderActivity;
import com.pelrelio.gitai.my.guard.files.ShowFileActivity;
import com.pelrelio.gitai.my.guard.util.DriveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Signs in, stores two motion pictures a second apart, and opens today's folder. */
	private ListFilesInFolderActivity openTodaysFolder() throws Exception {
		// Following the onboarding screen gives the main screen whose captures button is clicked
		// below.
		WelcomeActivity welcome = Device.follow(Device.signIn());
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			picture.eraseColor(color);
			CountDownLatch stored = new CountDownLatch(1);
			// The latch opens when storeToDrive runs its callback, possibly on another thread;
			// waiting over 20 seconds fails the test.
			DriveUtil.storeToDrive(app, picture, stored::countDown, true);
			assertTrue(stored.await(20, TimeUnit.SECONDS));
			Thread.sleep(1000); // a picture's title is the second it was taken
		}

		welcome.findViewById(R.id.welcome_captures).performClick();
		// The main screen may have started other screens; only the listing is opened.
		ListFilesInFolderActivity myGuard = Device.follow(welcome, ListFilesInFolderActivity.class);
		ListView folders = list(myGuard);
		Device.waitFor("the daily folder", () -> folders.getCount() == 1);
		View today = folders.getAdapter().getView(0, null, folders);
		assertEquals(DriveUtil.getDailyFolderName(), text(today, R.id.itemName));
		assertEquals("2", text(today, R.id.unread));

		today.performClick();
		ListFilesInFolderActivity files = Device.follow(myGuard);
		// The listing fills from a background query, hence the polling. Two pictures give three
		// rows; the last is expected to start with "Last File (".
		Device.waitFor("the pictures", () -> list(files).getCount() == 3);
		return files;
	}

	private static ListView list(Activity activity) {
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFolderShowsItsPicturesAndHidesADeletedOne() throws Exception {
		ListFilesInFolderActivity files = openTodaysFolder();
		ListView list = list(files);
		View first = list.getAdapter().getView(0, null, list);
		String firstTitle = text(first, R.id.itemName);
		assertEquals(View.VISIBLE, first.findViewById(R.id.unread).getVisibility());
		assertTrue(text(list.getAdapter().getView(2, null, list), R.id.itemName).startsWith("Last File ("));
		// Thumbnails load on their own threads, so the test waits on the ListView's own laid-out
		// first child rather than the detached row that getView returned.
		Device.waitFor("the thumbnail", () -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.imageView2)).getDrawable() != null);

		// After the delete click, the test expects the list to shrink to two rows, neither with
		// the deleted one's title.
		first.findViewById(R.id.deleteImage).performClick();
		Device.waitFor("the list without it", () -> list.getCount() == 2);
		for (int i = 0; i < 2; i++)
			assertFalse(firstTitle.equals(text(list.getAdapter().getView(i, null, list), R.id.itemName)));
	}

	@Test
	public void aPictureOpensMarkedViewedAndNextAndShareWork() throws Exception {
		ListFilesInFolderActivity files = openTodaysFolder();
		ListView list = list(files);
		list.getAdapter().getView(0, null, list).performClick();
		// Kept before follow consumes it, to hand the result back with receiveResult.
		Intent opened = shadowOf(files).peekNextStartedActivity();
		ShowFileActivity shown = Device.follow(files);
		Device.waitFor("the unread count to drop", () -> DriveUtil.getTotalUnRead(DriveUtil.getDailyFolderName()) == 1);
		ImageView picture = (ImageView) shown.findViewById(R.id.imageView);
		Device.waitFor("the picture", () -> picture.getDrawable() != null);

		shadowOf(shown).clickMenuItem(R.id.MenuShare);
		Device.waitFor("the share chooser", () -> shadowOf(shown).peekNextStartedActivity() != null);
		Intent share = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://goo.gl/24JnHF"));
		File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(copy.length() > 0);

		shown.findViewById(R.id.nextTextView).performClick();
		assertEquals(ShowFileActivity.RESULT_MOVE_NEXT, shadowOf(shown).getResultCode());
		// Fed back as Android would: RESULT_MOVE_NEXT from row 0 makes the listing open row 1,
		// hence index 1 and that row's title.
		shadowOf(files).receiveResult(opened, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		Intent next = shadowOf(files).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(1, next.getIntExtra("index", -1));
		assertEquals(text(list.getAdapter().getView(1, null, list), R.id.itemName), next.getStringExtra("Title"));
	}
}
