/*
 * Checks under Robolectric that the alarm screen plays the sound chosen in settings, looping on
 * the music stream. It also checks that answering yes to the stop question finishes the screen
 * and, after pausing, leaves the player stopped and released.
 */
package com.pelrelio.gitai.my.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pelrelio.gitai.my.guard.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Test
	public void theChosenSoundLoopsUntilYesIsAnswered() {
		Settings.setString(RuntimeEnvironment.getApplication(), "alarm_type", "lion_growl");
		// Every source gets a 600 ms length and no preparation delay, so a player can be prepared
		// and started without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener collects every player created; the first one is taken as the alarm.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		ActivityController<SoundAlarmActivity> controller = Robolectric.buildActivity(SoundAlarmActivity.class).setup();
		MediaPlayer alarm = players.get(0);
		assertEquals(R.raw.lion_growl, shadowOf(alarm).getSourceResId());
		assertTrue(alarm.isPlaying());
		assertTrue(alarm.isLooping());
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(alarm).getTheAudioStreamType());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop alarm?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the click happen before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// The player is only expected to be stopped and released, END being the state after
		// release, once the screen has paused.
		controller.pause();
		assertFalse(alarm.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
	}
}
