// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.Contents): a file's
// contents; what is written reaches the store when DriveFile.commitAndCloseContents is called.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class Contents {
	private final File data;
	ByteArrayOutputStream written;

	Contents(File data) {
		this.data = data;
	}

	public InputStream getInputStream() {
		try {
			return new FileInputStream(data);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public OutputStream getOutputStream() {
		if (written == null)
			written = new ByteArrayOutputStream();
		return written;
	}
}
