package com.pelrelio.gitai.my.guard.files;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.pelrelio.gitai.my.guard.BaseActivity;
import com.pelrelio.gitai.my.guard.util.DriveUtil;

/**
 * Lists a Drive folder of captures: folders with their unread counts, files with their pictures.
 * Files titled "deleted" are left out, as ResultsAdapter deletes a file by renaming it so.
 */
public class ListFilesInFolderActivity extends BaseActivity {

	public static final String FOLDER_EXTRA = "FOLDER_EXTRA";
	static final int SHOW_FILE_REQUEST = 10020;
	static final int SHOW_FOLDER_REQUEST = 10021;

	private ResultsAdapter _adapter;
	private DriveFolder _folder;

	public static Intent getCreationIntent(Context context, String title, String folderPath, DriveId driveId) {
		Intent intent = new Intent(context, ListFilesInFolderActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra(FOLDER_EXTRA, folderPath);
		intent.putExtra("DriveId", driveId.encodeToString());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("Title"));
		_folder = Drive.DriveApi.getFolder(DriveUtil.getGoogleApiClient(),
				DriveId.decodeFromString(getIntent().getStringExtra("DriveId")));

		_adapter = new ResultsAdapter(this);
		ListView list = new ListView(this);
		list.setAdapter(_adapter);
		setContentView(list);
		updateList(null);
	}

	/**
	 * Runs the given work, if any, off the UI thread, then lists the folder again.
	 */
	public void updateList(final Runnable runnable) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (runnable != null)
					runnable.run();
				Query query = new Query.Builder()
						.addFilter(Filters.not(Filters.eq(SearchableField.TITLE, "deleted"))).build();
				final MetadataBuffer buffer = _folder.queryChildren(DriveUtil.getGoogleApiClient(), query).await()
						.getMetadataBuffer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_adapter.clear();
						_adapter.append(buffer);
						_adapter.setList(buffer);
					}
				});
			}
		}).start();
	}

	/**
	 * ShowFileActivity answers with the intent it was opened with, so "index" is the shown file's
	 * row. A subfolder may have changed its unread counts, so the list is read again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_FOLDER_REQUEST) {
			updateList(null);
		} else if (requestCode == SHOW_FILE_REQUEST && data != null) {
			int index = data.getIntExtra("index", 0);
			MetadataBuffer list = _adapter.getList();
			if (resultCode == ShowFileActivity.RESULT_MOVE_NEXT && index + 1 < list.getCount())
				ResultsAdapter.showImage(this, list.get(index + 1), index + 1);
			else if (resultCode == ShowFileActivity.RESULT_MOVE_PREV && index > 0)
				ResultsAdapter.showImage(this, list.get(index - 1), index - 1);
			else if (resultCode == ShowFileActivity.RESULT_DELETE)
				ResultsAdapter.deleteFile(this, list.get(index));
		}
	}
}
