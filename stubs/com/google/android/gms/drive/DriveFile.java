// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.DriveFile): a file of
// the store on the device (see DriveResource).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DriveFile extends DriveResource {
	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_READ_WRITE = 805306368;
	public static final int MODE_WRITE_ONLY = 536870912;

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	DriveFile(DriveId driveId) {
		super(driveId);
	}

	/**
	 * Mode and listener are ignored, unlike Play services, which applies the mode and reports
	 * download progress.
	 */
	public PendingResult<DriveApi.ContentsResult> openContents(GoogleApiClient client, int mode, DownloadProgressListener listener) {
		boolean found = read(client, driveId) != null;
		return new PendingResult<DriveApi.ContentsResult>(new Answer(found ? Status.SUCCESS : NOT_FOUND,
				found ? new Contents(file(client, driveId, ".data")) : null));
	}

	public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents, MetadataChangeSet changes) {
		return new PendingResult<Status>(commit(client, driveId, contents, changes));
	}

	/**
	 * Releases nothing here.
	 */
	public PendingResult<Status> discardContents(GoogleApiClient client, Contents contents) {
		return new PendingResult<Status>(Status.SUCCESS);
	}
}
