// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.DriveFolder): a folder
// of the store on the device (see DriveResource).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.util.ArrayList;
import java.util.List;

public class DriveFolder extends DriveResource {
	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	public interface DriveFolderResult extends Result {
		DriveFolder getDriveFolder();
	}

	DriveFolder(DriveId driveId) {
		super(driveId);
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		return queryChildren(client, new Query.Builder().build());
	}

	/**
	 * There is no check that the client is connected, and the answer is always a success, while
	 * Play services throws on a client that is not connected.
	 */
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
		List<Metadata> rows = new ArrayList<Metadata>();
		for (Metadata metadata : children(client, driveId)) {
			if (query.matches(metadata))
				rows.add(metadata);
		}
		return new PendingResult<DriveApi.MetadataBufferResult>(new Answer(Status.SUCCESS, new MetadataBuffer(rows)));
	}

	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changes) {
		DriveFolder folder = new DriveFolder(create(client, driveId, changes, true, null));
		return new PendingResult<DriveFolderResult>(new Answer(Status.SUCCESS, folder));
	}

	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changes, Contents contents) {
		DriveFile file = new DriveFile(create(client, driveId, changes, false, contents));
		return new PendingResult<DriveFileResult>(new Answer(Status.SUCCESS, file));
	}
}
