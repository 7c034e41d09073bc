// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.DriveApi), answering
// from the store on the device that DriveResource keeps.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DriveApi {
	public interface ContentsResult extends Result {
		Contents getContents();
	}

	public interface MetadataBufferResult extends Result {
		MetadataBuffer getMetadataBuffer();
	}

	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(DriveResource.ROOT);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id);
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id);
	}

	public PendingResult<ContentsResult> newContents(GoogleApiClient client) {
		return new PendingResult<ContentsResult>(new DriveResource.Answer(Status.SUCCESS, new Contents(null)));
	}

	/** The store is on the device, so it is always in sync. */
	public PendingResult<Status> requestSync(GoogleApiClient client) {
		return new PendingResult<Status>(Status.SUCCESS);
	}
}
