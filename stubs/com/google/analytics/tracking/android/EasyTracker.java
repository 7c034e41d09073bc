// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): each hit is
// written to the log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	/**
	 * Only logs here; the real EasyTracker sends a screen-view hit.
	 */
	public void activityStart(Activity activity) {
		Log.i(TAG, "screen start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "screen stop " + activity.getClass().getSimpleName());
	}
}
