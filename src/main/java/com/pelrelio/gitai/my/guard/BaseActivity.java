/*
 * Base for the app's full-screen activities that keeps a shared-preference listener registered
 * while the activity is in the foreground. onCreate sets the full-screen flag. Each onResume
 * builds a new Settings and listener and registers it, and onPause unregisters that same instance.
 * Each change is logged and reported through Reporter, and a change to "Reminder_Time" or
 * "should_remind" sends a broadcast to ScheduleReceiver. Subclasses that override onResume or
 * onPause must call super so registering and unregistering stay paired.
 */
package com.pelrelio.gitai.my.guard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.pelrelio.gitai.my.guard.notification.ScheduleReceiver;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Evaluated per instance from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	private Settings m_settings;
	private SharedPreferences.OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// A fresh listener replaces the one onPause removed, so only one is registered at a time.
		initSettings();
		super.onResume();
	}
	

	private void initSettings() {
		m_settings = new Settings(this);
		
        // listen for changes to shared prefs
        _onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        		Log.i(LOG_TAG, "SharedPreferenceChanged " + key);
        		Reporter.sendEvent(BaseActivity.this,  "SharedPreferenceChanged", key, "", null);

        		// reminder settings changed: reschedule the alarm
            	if (key.equals("Reminder_Time") || key.equals("should_remind"))
            		initAlarm();
            }
        };

        m_settings.registerListener(_onSharedPreferenceChangeListener);
 
	}
    protected void initAlarm() {
    	Log.i(LOG_TAG, "initAlarm");
    	Intent intent = new Intent(this, ScheduleReceiver.class)	;
    	intent.setAction(ScheduleReceiver.class.getName());
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	sendBroadcast(intent);
    }
	
	
	@Override
	protected void onPause() {
		// Unregisters the exact instance created in the latest onResume, which the next resume
		// replaces.
		m_settings.unregisterListener(_onSharedPreferenceChangeListener);
		super.onPause();
	}
}
