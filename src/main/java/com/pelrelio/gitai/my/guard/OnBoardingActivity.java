/*
 * Signs the user in to Google through a GoogleApiClient carrying Drive and Plus, then prepares a
 * "My Guard" Drive folder with a daily subfolder and file before moving on to WelcomeActivity. The
 * client lives in DriveUtil behind the static getter and setter, so the connection callbacks, the
 * worker thread and onActivityResult all reach the same instance. _progressDialog covers the whole
 * sign-in, and hideDialog dismisses it and shows the root layout again on each failure path. When
 * an email address is already stored, onCreate hides the root layout and starts sign-in at once.
 */
package com.pelrelio.gitai.my.guard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.plus.Plus;
import com.pelrelio.gitai.my.guard.dialogs.MyProgressDialog;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;
import com.pelrelio.gitai.my.guard.util.TestManager;

public class OnBoardingActivity extends BaseActivity {

	protected static final int RESOLVE_CONNECTION_REQUEST_CODE = 10012;

	protected static final int ACCOUNT_PICKER_REQUEST_CODE = 10011;

	public static final String MY_GUARD_FOLDER = "My Guard";

	/**
	 * Intent extra key, set to true on every WelcomeActivity launch made from the onboarding
	 * screens.
	 */
	public static final String FROM_ON_BOURDING = "fromOnBourding";

	/**
	 * Result code handed to the caller when the user backs out of onboarding.
	 */
	public static final int RESULT_CLOSE_APP = 10010;

	/**
	 * Created in signInToGoogle; hideDialog dereferences it, so hideDialog may only run after a
	 * sign-in has started.
	 */
	private ProgressDialog _progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.on_boarding_layout);

		View layout = findViewById(R.id.onBoarding_anim_layout);

		initImageAnim(this, layout);
		initSkipButton();
		initSigninButton();

		String emailAddress = Settings.getEmailAddress(this);
		if (!TextUtils.isEmpty(emailAddress)) {
			// Hides the onboarding content so only the progress dialog shows during the automatic
			// sign-in.
			findViewById(R.id.onBoarding_root).setVisibility(View.GONE);
			signInToGoogle();
		}

		String testValue = TestManager.geTestString(this, "TEST_WITH_OUT_SKIP1", false);

		// The skip button and its divider are hidden when the test string is "TRUE" or "N/A"; any
		// other value keeps them.
		if (testValue.equals("TRUE") || testValue.equals("N/A")) {
			findViewById(R.id.onBoarding_skip).setVisibility(View.GONE);
			findViewById(R.id.onBoarding_devider).setVisibility(View.GONE);
		}
	}

	private void initSkipButton() {

		View skipBtn = findViewById(R.id.onBoarding_skip);

		final BaseActivity activity = this;
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Records the user as not signed in, the mirror of what onConnected records.
				Reporter.getInstance(activity).getPeople().set("Signed in", false);
				Reporter.getInstance(activity).registerSuperProperties("Signed in", false);

				Reporter.report(activity, "OnBoarding/skip");
				setResult(RESULT_CANCELED);

				// Skip clears "showOnBourding1", which a successful connection sets to true.
				Settings.setBoolean(activity, "showOnBourding1", false);
				NextScreen(activity);
			}

		});
	}

	/**
	 * Static so the connection callbacks can call it with the activity; it opens WelcomeActivity
	 * for result with request code 1001 and the onboarding extra, then finishes the given
	 * activity.
	 */
	static void NextScreen(BaseActivity activity) {
		Settings.getBoolean(activity, "skipped1", false);
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra(OnBoardingActivity.FROM_ON_BOURDING, true);
		activity.startActivityForResult(intent, 1001);
		activity.finish();
	}

	private void initSigninButton() {

		final Context activity = this;
		findViewById(R.id.onBoarding_signIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Reporter.report(activity, "OnBoarding/sign in");
				signInToGoogle();
			}
		});
	}

	private void signInToGoogle() {
		// A new dialog is built on each call, replacing the earlier reference.
		_progressDialog = new MyProgressDialog(this);
		_progressDialog.setMessage("Singing in");
		// Not cancelable, so it closes only through hideDialog or when the activity goes away.
		_progressDialog.setCancelable(false);
		_progressDialog.show();

		GoogleApiClient.Builder builder = BuildDriveApi(this);
		// Stored in DriveUtil before connecting, because the callbacks read the client back
		// through getGoogleApiClient.
		setGoogleApiClient(builder.build());
		getGoogleApiClient().connect();
	}

	/**
	 * Plus is added so onConnected can read the account name; the scopes grant Drive file access
	 * and the basic profile.
	 */
	private static GoogleApiClient.Builder BuildDriveApi(final OnBoardingActivity context) {

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
		builder.addApi(Drive.API);
		builder.addApi(Plus.API);

		builder.addScope(Drive.SCOPE_FILE);
		builder.addScope(new Scope(Scopes.PROFILE));

		builder.addConnectionCallbacks(getConnectionCallBacks(context));
		builder.addOnConnectionFailedListener(getConnectionFailed(context));
		return builder;
	}

	private static GoogleApiClient.ConnectionCallbacks getConnectionCallBacks(final OnBoardingActivity context) {

		return new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnectionSuspended(int cause) {

				// A suspended connection is reported with its cause, and the UI is handed back to
				// the user.
				Reporter.report(context, "OnBoarding/sign in/suspended", new Pair<String, Object>("cause", cause));
				context.hideDialog();
			}

			@Override
			public void onConnected(Bundle connectionHint) {
				try {
					// The previous address is read before it is overwritten, so a new or changed
					// account can be spotted.
					String prevAccountName = Settings.getEmailAddress(context);
					String accountName = Plus.AccountApi.getAccountName(getGoogleApiClient());
					Settings.setEmailAddress(context, accountName);
					Settings.setBoolean(context, "showOnBourding1", true);
					

					Reporter.getInstance(context).getPeople().set("Signed in", true);
					Reporter.getInstance(context).registerSuperProperties("Signed in", true);
					// E.g. stored "a@x" and now "b@x", or nothing stored before: "$Singup" is
					// reported; the same account signing in again is not.
					if (prevAccountName == null || !prevAccountName.equals(accountName)) {
						Reporter.report(context, "$Singup");
					}

					// The Drive work blocks, so it runs on its own thread.
					runOnConnection(context, getGoogleApiClient());
				}
				catch (Throwable t) {
					// Any failure in the account lookup or settings writes hides the dialog, logs
					// to Crashlytics, and shows and reports the message.
					context.hideDialog();
					Crashlytics.logException(t);
					Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
					Reporter.report(context, "toast - " + t.getMessage());
					Reporter.report(context, "OnBoarding/sign in/failed", new Pair<String, Object>("msg", t.getMessage()));
				}
			}
		};
	}

	private static GoogleApiClient.OnConnectionFailedListener getConnectionFailed(final OnBoardingActivity context) {

		return new GoogleApiClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// A resolvable failure opens the resolution screen, whose result returns to
				// onActivityResult under RESOLVE_CONNECTION_REQUEST_CODE and reconnects on
				// RESULT_OK.
				if (result.hasResolution()) {
					try {
						result.startResolutionForResult(context, RESOLVE_CONNECTION_REQUEST_CODE);
					}
					catch (IntentSender.SendIntentException e) {
						context.hideDialog();
						context.findViewById(R.id.onBoarding_root).setVisibility(View.VISIBLE);
					}
				}
				else {
					Reporter.report(context, "OnBoarding/sign in/failed", new Pair<String, Object>("msg", result.getErrorCode()));
					context.hideDialog();
					// Request code 0 is passed, and onActivityResult does not handle it.
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), context, 0);
					// null for an error that the user can't resolve
					if (errorDialog != null)
						errorDialog.show();
				}
			}
		};
	}

	private static void runOnConnection(final OnBoardingActivity context, final GoogleApiClient apiClient) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// await blocks this worker thread until the sync request completes, so the folder
				// checks that follow run only after it.
				Drive.DriveApi.requestSync(getGoogleApiClient()).await();

				String dailyFolderName = DriveUtil.getDailyFolderName();
				DriveFolder folder = DriveUtil.checkAndCreatFolder(context, apiClient, Drive.DriveApi.getRootFolder(apiClient), MY_GUARD_FOLDER);

				// Without the top folder, the flow ends with the dialog hidden and the user left
				// on this screen.
				if (folder != null) {

					DriveFolder dailyfolder = DriveUtil.checkAndCreatFolder(context, apiClient, folder, dailyFolderName);
					DriveUtil.checkAndCreatFile(context, apiClient, dailyfolder);

					// Navigation is posted to the UI thread, while updateUnreadFiles below keeps
					// running on this worker, so it may finish after the activity has gone.
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Reporter.report(context, "OnBoarding/sign in/connected");
							NextScreen(context);
							context.hideDialog();

							// hideDialog made the root visible again; making it invisible keeps
							// the content hidden while the activity finishes.
							context.findViewById(R.id.onBoarding_root).setVisibility(View.INVISIBLE);

						}
					});

					DriveUtil.updateUnreadFiles(context, apiClient, folder);
				}
				else {
					// views may only be touched on the UI thread
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							context.hideDialog();
						}
					});
				}
			}
		};

		new Thread(runnable).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the resolution request is handled here; every code still reaches super.
		if (requestCode == RESOLVE_CONNECTION_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The user resolved the problem, so the same stored client tries to connect again.
				getGoogleApiClient().connect();
			}
			else {
				hideDialog();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Reporter.activityStart(this);
		Reporter.getInstance(this).setAnalitics("&cd", "on boarding view");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Reporter.activityStop(this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CLOSE_APP);
		super.onBackPressed();
	}

	/**
	 * Any failure path calls this to end the wait and give the onboarding layout back to the user.
	 */
	final void hideDialog() {
		_progressDialog.dismiss();
		findViewById(R.id.onBoarding_root).setVisibility(View.VISIBLE);
	}

	/**
	 * Both accessors delegate to DriveUtil, which holds the one shared client.
	 */
	public static GoogleApiClient getGoogleApiClient() {
		return DriveUtil.getGoogleApiClient();
	}

	public static void setGoogleApiClient(GoogleApiClient googleApiClient) {
		DriveUtil.setGoogleApiClient(googleApiClient);
	}

	/**
	 * Loops a fade on the view by chaining two animations: the end of the fade-in starts the
	 * fade-out, whose end starts the fade-in again, with no exit condition in this code.
	 */
	public static void initImageAnim(final Activity activity, final View image) {

		final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				image.startAnimation(fadeOut);
			}
		});

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				image.startAnimation(fadeIn);
			}
		});

		image.startAnimation(fadeIn);
	}

}
