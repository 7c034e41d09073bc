package com.pelrelio.gitai.my.guard.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog, shown while signing in and while the email account is checked.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
