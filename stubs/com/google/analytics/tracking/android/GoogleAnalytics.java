// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GoogleAnalytics).
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * trackingId is ignored here; the real library builds the tracker for that property.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
