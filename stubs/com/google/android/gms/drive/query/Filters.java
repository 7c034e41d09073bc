// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.query.Filters).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {
	/**
	 * Tested in memory on each item, not by a server.
	 */
	public static Filter eq(final SearchableField field, final Object value) {
		return new Filter() {
			@Override
			public boolean matches(Metadata metadata) {
				return value.equals(field.valueOf(metadata));
			}
		};
	}

	public static Filter not(final Filter filter) {
		return new Filter() {
			@Override
			public boolean matches(Metadata metadata) {
				return !filter.matches(metadata);
			}
		};
	}
}
