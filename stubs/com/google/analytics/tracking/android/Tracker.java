// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.Tracker): Google's
// analytics server can't be reached here, so each hit is written to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	static final String TAG = "GoogleAnalytics";

	public void set(String key, String value) {
		Log.i(TAG, "set " + key + "=" + value);
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + params);
	}
}
