// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.DriveResource). It also
// keeps the store that stands in for Google's Drive server, under the app's files folder: in
// drive/, each item is <id>.properties (title, description, mimeType, starred, trashed, folder,
// parent, modified) and a file's contents are <id>.data.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveResource {
	static final DriveId ROOT = new DriveId("root");
	static final Status NOT_FOUND = new Status(1502, "Drive item not found");
	/**
	 * Held by commit, create and children so that their reads and writes of the store's files
	 * don't interleave.
	 */
	private static final Object LOCK = new Object();

	final DriveId driveId;

	DriveResource(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public PendingResult<Status> updateMetadata(GoogleApiClient client, MetadataChangeSet changes) {
		return new PendingResult<Status>(commit(client, driveId, null, changes));
	}

	/** Stores what was written to the contents, if anything, and applies the changes. */
	static Status commit(GoogleApiClient client, DriveId id, Contents contents, MetadataChangeSet changes) {
		// Bytes are written only if getOutputStream was called, and the properties file is
		// rewritten whole, with modified set to the current time.
		synchronized (LOCK) {
			Properties item = read(client, id);
			if (item == null)
				return NOT_FOUND;
			if (contents != null && contents.written != null)
				writeBytes(file(client, id, ".data"), contents.written.toByteArray());
			if (changes != null)
				item.putAll(changes.changes);
			item.setProperty("modified", String.valueOf(System.currentTimeMillis()));
			writeProperties(client, id, item);
			return Status.SUCCESS;
		}
	}

	static DriveId create(GoogleApiClient client, DriveId parent, MetadataChangeSet changes, boolean folder, Contents contents) {
		synchronized (LOCK) {
			// The item's file is written before commit runs, because commit gives NOT_FOUND for an
			// id with no properties file.
			DriveId id = new DriveId(UUID.randomUUID().toString());
			Properties item = new Properties();
			item.setProperty("folder", String.valueOf(folder));
			item.setProperty("parent", parent.resourceId);
			item.setProperty("trashed", "false");
			if (!folder)
				writeBytes(file(client, id, ".data"), new byte[0]);
			writeProperties(client, id, item);
			commit(client, id, contents, changes);
			return id;
		}
	}

	/** The children of a folder, ordered by title. */
	static List<Metadata> children(GoogleApiClient client, DriveId parent) {
		synchronized (LOCK) {
			List<Metadata> children = new ArrayList<Metadata>();
			// Scans every properties file in the store, so an item whose parent property differs
			// from this folder's id is skipped.
			for (File file : store(client).listFiles()) {
				String name = file.getName();
				if (name.endsWith(".properties")) {
					DriveId id = new DriveId(name.substring(0, name.length() - ".properties".length()));
					Properties item = read(client, id);
					if (parent.resourceId.equals(item.getProperty("parent")))
						children.add(new Metadata(id, item));
				}
			}
			Collections.sort(children, new Comparator<Metadata>() {
				@Override
				public int compare(Metadata first, Metadata second) {
					return first.getTitle().compareTo(second.getTitle());
				}
			});
			return children;
		}
	}

	/**
	 * Null means no properties file, which callers take as NOT_FOUND.
	 */
	static Properties read(GoogleApiClient client, DriveId id) {
		File file = file(client, id, ".properties");
		if (!file.exists())
			return null;
		Properties item = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			item.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return item;
	}

	private static void writeProperties(GoogleApiClient client, DriveId id, Properties item) {
		try (OutputStream out = new FileOutputStream(file(client, id, ".properties"))) {
			item.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void writeBytes(File file, byte[] bytes) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static File store(GoogleApiClient client) {
		File store = new File(client.getContext().getFilesDir(), "drive");
		store.mkdirs();
		return store;
	}

	static File file(GoogleApiClient client, DriveId id, String extension) {
		return new File(store(client), id.resourceId + extension);
	}

	/** The one result type that every Drive call of this stand-in answers with. */
	static class Answer implements DriveApi.ContentsResult, DriveApi.MetadataBufferResult,
			DriveFolder.DriveFileResult, DriveFolder.DriveFolderResult {
		private final Status status;
		private final Object value;

		Answer(Status status, Object value) {
			this.status = status;
			this.value = value;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public Contents getContents() {
			return (Contents) value;
		}

		@Override
		public MetadataBuffer getMetadataBuffer() {
			return (MetadataBuffer) value;
		}

		@Override
		public DriveFile getDriveFile() {
			return (DriveFile) value;
		}

		@Override
		public DriveFolder getDriveFolder() {
			return (DriveFolder) value;
		}
	}
}
