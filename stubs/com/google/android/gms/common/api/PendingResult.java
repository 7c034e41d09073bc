// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult): the Drive
// stand-in answers on the calling thread, so await() returns the result at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}
}
