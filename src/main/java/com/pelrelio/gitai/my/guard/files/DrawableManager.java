package com.pelrelio.gitai.my.guard.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.pelrelio.gitai.my.guard.util.DriveUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the pictures of Drive files in image views. A file is read off the UI thread into a local
 * copy in the cache folder, which getFile returns, and its picture is set when the view's tag still
 * is that file's DriveId, as a recycled row may show another file by then.
 */
public class DrawableManager {

	private static final String TAG = "DrawableManager";
	private final Context m_context;

	public DrawableManager(Context context) {
		m_context = context;
	}

	public File getFile(DriveId driveId) {
		return new File(m_context.getCacheDir(), driveId.encodeToString());
	}

	public void fetchDrawableOnThread(final DriveId driveId, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GoogleApiClient apiClient = DriveUtil.getGoogleApiClient();
					DriveFile driveFile = Drive.DriveApi.getFile(apiClient, driveId);
					Contents contents = driveFile.openContents(apiClient, DriveFile.MODE_READ_ONLY, null).await().getContents();
					// read into a file of this thread's own, then moved in place whole
					File copy = File.createTempFile("fetch", null, m_context.getCacheDir());
					InputStream in = contents.getInputStream();
					OutputStream out = new FileOutputStream(copy);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					driveFile.discardContents(apiClient, contents);
					final Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
					copy.renameTo(getFile(driveId));

					imageView.post(new Runnable() {
						@Override
						public void run() {
							if (driveId.equals(imageView.getTag()))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "fetchDrawableOnThread", e);
				}
			}
		}).start();
	}
}
