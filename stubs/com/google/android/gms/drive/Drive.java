// Stand-in for Google Play services' Drive API (com.google.android.gms.drive.Drive): Google's Drive
// server can't be reached here, so Drive is a store on the device (see DriveResource).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Api API = new Api();
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final DriveApi DriveApi = new DriveApi();
}
