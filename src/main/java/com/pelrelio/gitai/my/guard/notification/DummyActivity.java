/*
 * Handles a tap on the reminder notification. It reports the click, opens SplashScreen as a main
 * launcher entry, and then finishes at once so that this screen does not stay open.
 */
package com.pelrelio.gitai.my.guard.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrelio.gitai.my.guard.SplashScreen;
import com.pelrelio.gitai.my.guard.util.Reporter;

public class DummyActivity extends Activity
{
	private static final String TAG = "DummyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		Reporter.report(this, "Notification click");
		
		Intent intentMain = new Intent(this, SplashScreen.class);
		intentMain.setAction(Intent.ACTION_MAIN);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intentMain);
		finish();
	}
}
