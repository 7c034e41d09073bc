// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): its crash-report server can't be
// reached here, so a logged exception is written to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "logException", throwable);
	}
}
