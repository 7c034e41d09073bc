// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.Metadata): one item of
// the store on the device.
package com.google.android.gms.drive;

import java.util.Date;
import java.util.Properties;

public class Metadata {
	private final DriveId driveId;
	private final Properties properties;

	Metadata(DriveId driveId, Properties properties) {
		this.driveId = driveId;
		this.properties = properties;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public String getTitle() {
		return properties.getProperty("title");
	}

	public String getDescription() {
		return properties.getProperty("description");
	}

	public boolean isFolder() {
		return Boolean.parseBoolean(properties.getProperty("folder"));
	}

	public boolean isTrashed() {
		return Boolean.parseBoolean(properties.getProperty("trashed"));
	}

	/**
	 * Parses the time that commit stores, which every item of the store has.
	 */
	public Date getModifiedDate() {
		return new Date(Long.parseLong(properties.getProperty("modified")));
	}
}
