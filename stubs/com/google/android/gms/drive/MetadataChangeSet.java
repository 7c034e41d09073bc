// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.MetadataChangeSet).
package com.google.android.gms.drive;

import java.util.Properties;

public final class MetadataChangeSet {
	final Properties changes;

	private MetadataChangeSet(Properties changes) {
		this.changes = changes;
	}

	public static class Builder {
		private final Properties changes = new Properties();

		/**
		 * Kept as strings until DriveResource.commit merges them into the item's properties file.
		 */
		public Builder setTitle(String title) {
			changes.setProperty("title", title);
			return this;
		}

		public Builder setDescription(String description) {
			changes.setProperty("description", description);
			return this;
		}

		public Builder setMimeType(String mimeType) {
			changes.setProperty("mimeType", mimeType);
			return this;
		}

		public Builder setStarred(boolean starred) {
			changes.setProperty("starred", String.valueOf(starred));
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(changes);
		}
	}
}
