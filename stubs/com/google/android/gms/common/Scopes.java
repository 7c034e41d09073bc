// Stand-in for Google Play services (com.google.android.gms.common.Scopes).
package com.google.android.gms.common;

public class Scopes {
	public static final String PROFILE = "profile";
}
