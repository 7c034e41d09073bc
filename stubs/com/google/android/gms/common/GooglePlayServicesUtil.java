// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): the
// error dialog of the Play services app, as a plain dialog that says what failed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	/** Asked by Mixpanel. The stand-in is the Play services app, so that is there. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
				? "Sign in required: add a Google account to this device"
				: "Google Play services error " + errorCode;
		return new AlertDialog.Builder(activity).setTitle("Google sign-in").setMessage(message)
				.setPositiveButton("OK", null).create();
	}
}
