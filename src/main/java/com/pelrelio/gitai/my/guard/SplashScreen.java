package com.pelrelio.gitai.my.guard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The launcher screen. It shows the app's name, hands on to onboarding and finishes when
 * onboarding returns, whether it went on or the user closed the app there.
 */
public class SplashScreen extends BaseActivity {

	private static final int ON_BOARDING_REQUEST = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView appName = new TextView(this);
		appName.setText(R.string.app_name);
		appName.setTextSize(32);
		appName.setGravity(Gravity.CENTER);
		setContentView(appName);

		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, OnBoardingActivity.class), ON_BOARDING_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
