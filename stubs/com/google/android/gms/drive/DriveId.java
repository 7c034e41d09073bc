// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.DriveId): the id of an
// item in the store on the device.
package com.google.android.gms.drive;

public final class DriveId {
	private static final String PREFIX = "DriveId:";

	final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String encodeToString() {
		return PREFIX + resourceId;
	}

	public static DriveId decodeFromString(String encoded) {
		if (encoded == null || !encoded.startsWith(PREFIX))
			throw new IllegalArgumentException("Invalid DriveId: " + encoded);
		return new DriveId(encoded.substring(PREFIX.length()));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DriveId && resourceId.equals(((DriveId) other).resourceId);
	}

	@Override
	public int hashCode() {
		return resourceId.hashCode();
	}
}
