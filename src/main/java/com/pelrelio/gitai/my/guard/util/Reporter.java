/*
 * Sends app analytics to Mixpanel and Google Analytics through one lazily created shared instance.
 * The static helpers take a Context, fetch or build that instance, and pass the call to a private
 * or instance method. Mixpanel events are built as JSON property objects and flushed right after
 * each track. Google Analytics events go through EasyTracker, and activityStart and activityStop
 * forward activity lifecycle calls to it. identify links the anonymous Mixpanel id to an email,
 * fills the people profile and records a signup date only once.
 */
package com.pelrelio.gitai.my.guard.util;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Pair;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.json.JSONObject;

public class Reporter {

	private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
	/**
	 * Holds the single shared instance, created on the first getInstance call and kept for the
	 * life of the process.
	 */
	private static Reporter _instance = null;
	private static final String GA_PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
	private MixpanelAPI _mixpanel;
	private Tracker _tracker;
	private EasyTracker _easyTracker;


	private Reporter(Context context) {

	
		_mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
		_tracker = GoogleAnalytics.getInstance(context).getTracker(GA_PROPERTY_ID);
		_easyTracker = EasyTracker.getInstance(context);
	}

	/**
	 * Only the Context from the first call is used to build the trackers; later contexts are
	 * ignored.
	 */
	public static Reporter getInstance(Context context) {
		if (_instance == null) {
			_instance = new Reporter(context);
		}
		return _instance;
	}
	public void flush()
	{
		// Pushes queued Mixpanel events now instead of waiting for the library's own batching.
		_mixpanel.flush();
	}

	public static void report(Context con, String event) {
		getInstance(con).report(event);
	}
	public MixpanelAPI.People getPeople(){
		return _mixpanel.getPeople();
	}
	public static void report(Context con, String event,
			Pair<String, Object> keyValue) {
		getInstance(con).report(event, keyValue);
	}

	public static void report(Context con, String event,
			Pair<String, Object> keyValue, Pair<String, Object> keyValue1) {
		getInstance(con).report(event, keyValue, keyValue1);
	}

	private void report(String event) {
		// Passes a one-element array holding null, so the varargs overload's loop fails inside its
		// try and the event is tracked with an empty property object.
		report(event, new Pair[] { null });
	}

	/**
	 * Any exception while adding pairs is swallowed, so the event is still tracked with the
	 * properties added before it.
	 */
	private void report(String event, Pair<String, Object>... keyValue) {
		JSONObject props = new JSONObject();
		try {
			for (Pair<String, Object> pair : keyValue) {
				props.put(pair.first, pair.second);
			}
		} catch (Exception e) {
		}
		_mixpanel.track(event, props);
		// Flushes after every event, so each report sends at once.
		flush();
	}

	/**
	 * Registers a property that Mixpanel attaches to every later event; a failing put leaves an
	 * empty object.
	 */
	public void registerSuperProperties(String key, Object val) {
		JSONObject props = new JSONObject();
	
		try {
			props.put(key, val);
		} catch (Exception e) {
		}
		_mixpanel.registerSuperProperties(props);

	}
	public void setAnalitics(String key, String val)
	{
		_tracker.set(key, val);
	}

	public static void sendEvent(Context context, String eventCategory,
			String EventAcction, String EventLable, Long eventValue) {
		getInstance(context).sendEvent(eventCategory, EventAcction,
				EventLable, eventValue);
	}

	public  void sendEvent(
			String eventCategory,
			String EventAcction,
			String EventLable,
			Long EventValue
			){
				// Builds a standard event hit from category, action, label and value, and hands it
				// to EasyTracker.
				_easyTracker.send(MapBuilder
				  .createEvent(eventCategory,     // Event category (required)
				               EventAcction,  // Event action (required)
				               EventLable,   // Event label
				               EventValue)            // Event value
				  .build());

	}
	public static void activityStart(Activity context){
		EasyTracker.getInstance(context).activityStart(context);;
	}
	public static void activityStop(Activity context){
		EasyTracker.getInstance(context).activityStop(context);;
	}
	public static void identify(Context con, String email) {
		getInstance(con).identify(email);
		if(!Settings.getBoolean(con, "showOnBourding1", false)){
			
		}
		// Stamps local time, for example "2024-03-05 14:07:09"; setOnce keeps the first stored
		// value, so later identify calls don't move it.
		CharSequence date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date());
		getInstance(con)._mixpanel.getPeople().setOnce("Signup date", date);
	}

	private void identify(String userprofile) {
		// Aliasing must come before identify so events already recorded under the anonymous id
		// join the new identity.
		_mixpanel.alias(userprofile, _mixpanel.getDistinctId()); // marge new
																// identity by
																// the anonymous
																// id
		_mixpanel.identify(userprofile);

		// The people profile needs its own identify call; without it the set and push calls would
		// not attach to this user.
		_mixpanel.getPeople().identify(userprofile);
		_mixpanel.getPeople().set("$email", userprofile);
		_mixpanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
	}


}
