// Stand-in for Google Play services (com.google.android.gms.common.api.Status). No failure here has
// a resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status implements Result {
	public static final Status SUCCESS = new Status(0, null);

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Always null here, while Play services gives an intent for a failure that has a resolution.
	 */
	public PendingIntent getResolution() {
		return null;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
