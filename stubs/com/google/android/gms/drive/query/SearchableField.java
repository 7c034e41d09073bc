// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.query.SearchableField).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class SearchableField {
	public static final SearchableField TITLE = new SearchableField();

	Object valueOf(Metadata metadata) {
		return metadata.getTitle();
	}
}
