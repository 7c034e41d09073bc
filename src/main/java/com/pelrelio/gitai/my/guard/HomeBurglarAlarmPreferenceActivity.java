/*
 * Shows the full-screen preference screen from R.xml.preferences and reports each changed key
 * through Reporter. EasyTracker tracks the screen as an analytics activity between onStart and
 * onStop.
 */
package com.pelrelio.gitai.my.guard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.pelrelio.gitai.my.guard.notification.ScheduleReceiver;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

/**
 * Preference screen. The listener is registered in onCreate and again on each resume, and
 * unregistered in onPause. A change to either reminder key sends a reschedule broadcast.
 */
public class HomeBurglarAlarmPreferenceActivity extends PreferenceActivity {

	private final static String LOG_TAG = "HomeBurglarAlarmPreferenceActivity"; 
	private Settings m_settings;
	private SharedPreferences.OnSharedPreferenceChangeListener _onSharedPreferenceChangeListener;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);	
		// Registers before the first onResume, which registers the same instance again; every
		// register and unregister call uses that one object.
		initSettings();
	}

	private void initSettings() {
		m_settings = new Settings(this);
		
        // listen for changes to shared prefs
        _onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        		Log.i(LOG_TAG, "SharedPreferenceChanged " + key);
        		Reporter.sendEvent(HomeBurglarAlarmPreferenceActivity.this,  "SharedPreferenceChanged", key, "", null);

        		// reminder settings changed: reschedule the alarm
            	if (key.equals("Reminder_Time") || key.equals("should_remind"))
            		initAlarm();
            }
        };

        m_settings.registerListener(_onSharedPreferenceChangeListener);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		m_settings.registerListener(_onSharedPreferenceChangeListener);
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause, so changes made while paused do not reach the
		// listener.
		m_settings.unregisterListener(_onSharedPreferenceChangeListener);
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for this screen's analytics session.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
    /**
     * Same broadcast as BaseActivity.initAlarm, needed here since this class extends
     * PreferenceActivity, not BaseActivity.
     */
    protected void initAlarm() {
    	Log.i(LOG_TAG, "initAlarm");
    	Intent intent = new Intent(this, ScheduleReceiver.class);
    	intent.setAction(ScheduleReceiver.class.getName());
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	sendBroadcast(intent);
    }

}
