// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.MetadataBuffer).
package com.google.android.gms.drive;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class MetadataBuffer extends DataBuffer<Metadata> {
	MetadataBuffer(List<Metadata> rows) {
		super(rows);
	}
}
