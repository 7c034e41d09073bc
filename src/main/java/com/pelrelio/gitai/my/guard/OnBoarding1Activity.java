/*
 * Collects an email address and password, then checks them by sending a welcome message from that
 * account to itself on a background thread. On success it stores both in Settings and moves to
 * WelcomeActivity. A stored address is pre-filled and locked, so only the password is typed.
 * Skipping and success both set the "skipped1" flag, open WelcomeActivity with the onboarding
 * extra and finish this screen, while back hands RESULT_CLOSE_APP to the caller.
 */
package com.pelrelio.gitai.my.guard;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrelio.gitai.my.guard.dialogs.MyProgressDialog;
import com.pelrelio.gitai.my.guard.mail.GMailSender;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

public class OnBoarding1Activity extends BaseActivity {

	protected static final int RESOLVE_CONNECTION_REQUEST_CODE = 10012;

	protected static final int ACCOUNT_PICKER_REQUEST_CODE = 10011;

	public static final String MY_GUARD_FOLDER = "My Guard";

	public static final String LAST_FILE = "Last File";
	/**
	 * Result code handed to the caller when the user backs out of this screen.
	 */
	public static final int RESULT_CLOSE_APP = 10010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.on_boarding_layout1);

		initSkipButton();
		initDoneButton();

		String emailAddress = Settings.getEmailAddress(this);
		EditText password = (EditText) findViewById(R.id.editText_password);
		EditText username = (EditText) findViewById(R.id.editText_email);

		// With an address already saved, the field shows it and can be neither edited nor focused.
		if (!TextUtils.isEmpty(emailAddress)) {

			username.setText(emailAddress);
			username.setEnabled(false);
			username.setFocusable(false);
		}

		// Resets the typeface, then masks the typed characters with the password transformation.
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
	}

	private void initSkipButton() {

		View skipBtn = findViewById(R.id.onBoarding1_skip);

		final OnBoarding1Activity activity = this;
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Reporter.report(activity, "OnBoarding1/skip");
				// Skip sets the same "skipped1" flag that a successful sign-in sets.
				Settings.setBoolean(OnBoarding1Activity.this, "skipped1", true);

				Intent intent = new Intent(activity, WelcomeActivity.class);
				intent.putExtra(OnBoardingActivity.FROM_ON_BOURDING, true);
				// Finishing right after the launch removes this screen from the back stack, so
				// back from WelcomeActivity does not return here.
				activity.startActivityForResult(intent, 1001);
				finish();
			}

		});
	}

	private void initDoneButton() {

		final OnBoarding1Activity activity = this;
		findViewById(R.id.onBoarding1_signIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				final String email = ((EditText) findViewById(R.id.editText_email)).getText().toString();
				final String pass = ((EditText) findViewById(R.id.editText_password)).getText().toString();
				// Both fields must be non-empty; otherwise only an error toast is shown and
				// nothing is sent.
				if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {

					final MyProgressDialog progressDialog = new MyProgressDialog(activity);
					progressDialog.setMessage("Verifing Email");
					// Cancelling dismisses the dialog, so the isShowing check below then discards
					// the result even if the mail went out.
					progressDialog.setCancelable(true);
					progressDialog.show();

					// Sending mail is network work, so it runs off the UI thread and posts its
					// outcome back with runOnUiThread, where the dialog, toast and activity launch
					// can be touched.
					new Thread(new Runnable() {

						@Override
						public void run() {

							GMailSender sender = new GMailSender(email, pass);
							// The message goes from the account to itself, so a successful send is
							// taken as proof that the address and password work.
							final boolean sendMail = sender.sendMail("Welcome TO My Guard", "Congrats\n\nYour email is set up", email, email, "", "");

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Credentials are saved only when the send succeeded and the
									// user has not cancelled the dialog in the meantime.
									if (sendMail && progressDialog.isShowing()) {

										Settings.setString(activity, "email_address", email);
										Settings.setString(activity, "email_password", pass);
										Settings.setBoolean(OnBoarding1Activity.this, "skipped1", true);

										Reporter.report(activity, "OnBoarding1/done");
										Intent intent = new Intent(activity, WelcomeActivity.class);
										intent.putExtra(OnBoardingActivity.FROM_ON_BOURDING, true);
										activity.startActivityForResult(intent, 1001);
										finish();
									}
									else {
										Toast.makeText(activity, "Email Verification Failed", Toast.LENGTH_LONG).show();
										Reporter.report(activity, "OnBoarding1/error2");
									}

									// Reached on both branches, so the dialog never outlives the
									// check.
									progressDialog.dismiss();
								}
							});
						}
					}).start();
				}
				else {
					Reporter.report(activity, "OnBoarding1/error");
					Toast.makeText(activity, "Need to fill Email & Password", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Reporter.activityStart(this);
		// Sets the screen name "&cd" for analytics while this view is visible.
		Reporter.getInstance(this).setAnalitics("&cd", "on boarding view 1");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Reporter.activityStop(this);
	}

	@Override
	public void onBackPressed() {
		// Set before super so the result is in place when the activity finishes.
		setResult(RESULT_CLOSE_APP);
		super.onBackPressed();
	}

}
