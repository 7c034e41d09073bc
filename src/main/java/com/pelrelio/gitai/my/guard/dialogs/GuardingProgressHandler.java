package com.pelrelio.gitai.my.guard.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the last comparison of two preview frames in the guarding screen's progress_layout. A
 * message's arg1 is the percentage of pixels that changed, arg2 the percentage that counts as
 * motion.
 */
public class GuardingProgressHandler extends Handler {

	private final TextView _progressLayout;

	public GuardingProgressHandler(Activity activity, View progressLayout) {
		super(activity.getMainLooper());
		_progressLayout = (TextView) progressLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		_progressLayout.setVisibility(View.VISIBLE);
		_progressLayout.setText("Changed: " + msg.arg1 + "% (motion above " + msg.arg2 + "%)");
	}
}
