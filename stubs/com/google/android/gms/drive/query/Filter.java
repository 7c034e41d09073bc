// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.query.Filter): here a
// filter tests an item of the store on the device itself.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
	boolean matches(Metadata metadata);
}
