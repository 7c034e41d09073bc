package com.pelrelio.gitai.my.guard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.drive.DriveId;
import com.pelrelio.gitai.my.guard.files.ListFilesInFolderActivity;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;
import com.pelrelio.gitai.my.guard.util.ShareManager;

/**
 * The main screen: start guarding, view the captured pictures, settings and sharing the app. After
 * a Google sign-in it opens the email alerts setup until that is done or skipped.
 */
public class WelcomeActivity extends BaseActivity {

	private static final int ON_BOARDING1_REQUEST = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		initButton(R.id.welcome_guard, GuardingActivityOnPreview.class);
		initButton(R.id.welcome_settings, HomeBurglarAlarmPreferenceActivity.class);
		findViewById(R.id.welcome_captures).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCaptures();
			}
		});
		findViewById(R.id.welcome_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Reporter.report(WelcomeActivity.this, "Welcome/share");
				ShareManager.doShareAppWithFriend(WelcomeActivity.this);
			}
		});

		initAlarm();

		if (Settings.getBoolean(this, "showOnBourding1", false) && !Settings.getBoolean(this, "skipped1", false)) {
			startActivityForResult(new Intent(this, OnBoarding1Activity.class), ON_BOARDING1_REQUEST);
		}
	}

	private void initButton(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Reporter.report(WelcomeActivity.this, "Welcome/" + screen.getSimpleName());
				startActivity(new Intent(WelcomeActivity.this, screen));
			}
		});
	}

	/**
	 * The captures are in the "My Guard" Drive folder, whose id the sign-in stored under its name.
	 * Without a sign-in there is no Drive to show.
	 */
	private void showCaptures() {
		String folderId = Settings.getString(this, OnBoardingActivity.MY_GUARD_FOLDER, null);
		if (DriveUtil.getGoogleApiClient() == null || folderId == null) {
			Toast.makeText(this, "Sign in with Google to keep and view captures", Toast.LENGTH_LONG).show();
			return;
		}
		Reporter.report(this, "Welcome/captures");
		startActivity(ListFilesInFolderActivity.getCreationIntent(this, OnBoardingActivity.MY_GUARD_FOLDER,
				OnBoardingActivity.MY_GUARD_FOLDER, DriveId.decodeFromString(folderId)));
	}

	/**
	 * The email alerts setup opens a main screen of its own when it is done or skipped, and answers
	 * RESULT_CLOSE_APP on back: either way this one closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ON_BOARDING1_REQUEST) {
			finish();
		}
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
}
