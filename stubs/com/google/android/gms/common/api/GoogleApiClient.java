// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): Google
// sign-in. connect() signs in with the device's first account of type com.google; with none, the
// connection fails with SIGN_IN_REQUIRED.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored here, unlike Play services, which registers it with the client.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private String accountName;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Calls back on the calling thread before returning, while Play services connects
	 * asynchronously and calls back later.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
		if (accounts.length == 0) {
			builder.connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			return;
		}
		accountName = accounts[0].name;
		builder.connectionCallbacks.onConnected(null);
	}

	public Context getContext() {
		return builder.context;
	}

	public String getAccountName() {
		return accountName;
	}
}
