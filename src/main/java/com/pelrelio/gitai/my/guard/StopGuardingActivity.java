package com.pelrelio.gitai.my.guard;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown when guarding has stopped, by the user or after an error in the analysis.
 */
public class StopGuardingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText("Guarding stopped");
		message.setTextSize(24);
		message.setGravity(Gravity.CENTER);
		setContentView(message);
	}
}
