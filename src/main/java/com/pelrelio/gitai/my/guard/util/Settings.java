/*
 * Stores the app's settings in the default SharedPreferences and keeps a serialized map in a
 * private file. Static helpers open the preferences on each call and commit writes at once, while
 * an instance keeps one reference for typed getters and listener registration. Several getters
 * turn stored values into usable ones: the reminder time becomes the next upcoming Calendar, and
 * the difference percentage is clamped and inverted. The nested DiskPhasad class serializes
 * objects to bytes and files, and getReadFiles and saveReadFiles use it under a lock on the passed
 * Context.
 */
package com.pelrelio.gitai.my.guard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class Settings {

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		edit.commit();
	}

	public static boolean contains(Context context, String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.contains(key);
	}

	public static Boolean getBoolean(Context context, String key,
			Boolean defualtValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean(key, defualtValue);
	}

	public static void setInteger(Context context, String key, int value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static int getInt(Context context, String key, int defualtValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt(key, defualtValue);
	}

	public static String getString(Context context, String key,
			String defualtValue) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(key, defualtValue);
	}

	public static void setString(Context context, String key, String val) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, val);
		edit.commit();
	}

	/**
	 * Name of the private app file that holds the serialized read-files map.
	 */
	private static final String FILE_NAME = "FILE_NAME";
	/**
	 * One preferences reference, kept so that listeners registered and unregistered go to the same
	 * object.
	 */
	private final SharedPreferences m_settings;
	// Keys
	private static final String ALARM_TYPE = "alarm_type";
	private static final String SHOULD_SEND_EMAIL = "should_send_email";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String EMAIL_PASSWORD = "email_password";
	public static final String SHOULD_USE_ALARM = "should_use_alarm";
	protected static final String KEY_UPDATE_INERVAL = "updates_interval";

	public Settings(Context context) {
		m_settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		m_settings.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		m_settings.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public String getAlarmType() {
		return m_settings.getString(ALARM_TYPE, "dogs_barking");
	}

	public boolean getIsGuarding() {
		return m_settings.getBoolean("is_guarding", true);
	}

	public void setIsGuarding(boolean isGuarding) {
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putBoolean("is_guarding", isGuarding);
		editor.commit();
	}

	public boolean shouldRemind() {
		return m_settings.getBoolean("should_remind", true);
	}

	/**
	 * Builds today's date at the stored hour and minute, read from the stored string by
	 * TimePreference; seconds and milliseconds stay those of the current moment.
	 */
	public Calendar getReminderTime() {
		String reminderTime = m_settings.getString("Reminder_Time", "21:30");
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH),
				TimePreference.getHour(reminderTime),
				TimePreference.getMinute(reminderTime));
		// Example: at 22:00 with the default 21:30, today's time is already past, so it becomes
		// 21:30 tomorrow; Calendar's lenient mode carries day 31 plus one into the next month.
		if (time.getTimeInMillis() < System.currentTimeMillis()) {
			// today's reminder time has passed, move it to tomorrow
			time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
					time.get(Calendar.DAY_OF_MONTH) + 1,
					TimePreference.getHour(reminderTime),
					TimePreference.getMinute(reminderTime));
		}
		return time;
	}

	public boolean shouldSendEmail() {
		return m_settings.getBoolean(SHOULD_SEND_EMAIL, false);
	}

	public boolean shouldSendSMS() {
		return m_settings.getBoolean("should_send_sms", false);
	}

	public static boolean shouldScreenBeDark(Context context) {
		return getBoolean(context, "should_screen_be_dark", false);
	}

	public static void setShouldScreenBeDark(Context context,
			boolean shouldScreenBeDark) {
		setBoolean(context, "should_screen_be_dark", shouldScreenBeDark);
	}

	public String getSMSNumber() {
		return m_settings.getString("sms_number", "");
	}

	public boolean shouldUseAlarm() {
		return m_settings.getBoolean(SHOULD_USE_ALARM, true);
	}

	public static boolean shouldUseFlash(Context context) {
		return getBoolean(context, "should_use_flash", true);
	}

	public static void setshouldUseFlash(Context context,
			boolean shouldUseFlash) {
		setBoolean(context, "should_use_flash", shouldUseFlash);
	}

	public static String getEmailAddress(Context context) {
		return getString(context, EMAIL_ADDRESS, "");
	}

	public static String getEmailPassword(Context context) {
		return getString(context, EMAIL_PASSWORD, "");
	}

	/**
	 * Identifies the user with Reporter before storing the address; a null address skips identify
	 * but is still written.
	 */
	public static void setEmailAddress(Context context, String emailAddress) {
		if (emailAddress != null) {
			Reporter.identify(context,emailAddress);
		}
		setString(context, EMAIL_ADDRESS	, emailAddress);
	}
	
	public String getEMailPassword() {
		return m_settings.getString(EMAIL_PASSWORD, "");
	}

	public boolean shouldShowProgress() {
		return m_settings.getBoolean(
				"should_show_compare_progress", true);
	}

	public static boolean useFrontCamera(Context context) {
		return getBoolean(context, "use_front_camera", false);
	}

	public static void setUseFrontCamera(Context context,
			boolean shouldUseFrontCamera) {
		setBoolean(context, "use_front_camera",
				shouldUseFrontCamera);
	}

	/**
	 * Clamps the stored value to 10..90 and returns its complement: stored 5 gives 90, the default
	 * 50 gives 50, stored 95 gives 10.
	 */
	public int getDiffPrecentage() {
		int val = m_settings.getInt("diff_Precentage", 50);
		if (val < 10)
			val = 10;
		if (val > 90)
			val = 90;
		return 100 - val;
	}

	public static void setDiffPrecentage(Context context, int val) {
		setInteger(context, "diff_Precentage", val);
	}
	private static String KEY_FIRST_START = "firstOpen";

	/**
	 * Reading also clears the flag, so only the first call ever returns true and every later call
	 * returns false.
	 */
	public boolean isFirstOpen() {
		Boolean res = m_settings.getBoolean(KEY_FIRST_START, true);
		SharedPreferences.Editor editor = m_settings.edit();
		editor.putBoolean(KEY_FIRST_START, false);
		editor.commit();
		return res;
	}

	/**
	 * Helpers that turn objects into bytes and files and back, using Java serialization.
	 */
	static class DiskPhasad {

		// Used to deserialize an object from bytes
		public static Object deserializeObject(byte[] inBytes) {
			// Stays null when the bytes can't be read as an object, which callers treat as no
			// data.
			Object result = null;
			try {
				ObjectInputStream ois = new ObjectInputStream(
						new ByteArrayInputStream(inBytes));
				result = ois.readObject();
				ois.close();
			} catch (ClassNotFoundException cnfe) {
				Log.e("deserializeObject", "class not found error", cnfe);
			} catch (IOException ioe) {
				Log.e("deserializeObject", "io error", ioe);
			}
			return result;
		}

		/**
		 * Reads the whole stream in 512-byte chunks and closes it; returns null for a null stream
		 * or on any read error.
		 */
		public static byte[] getFileContent(FileInputStream fis) {
			byte[] bytesResult = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (fis != null)
				{
					// here we read the content of the file
					byte[] b = new byte[512];
					int noOfBytes = 0;
					while ((noOfBytes = fis.read(b)) != -1) {
						baos.write(b, 0, noOfBytes);
					}
					fis.close();
					bytesResult = baos.toByteArray();
				}
			} catch (Exception e) {
			}
			return bytesResult;
		}

		/**
		 * Deletes the old file first so the new bytes replace it, then writes in private mode;
		 * returns false on any failure.
		 */
		public static boolean saveClassToFile(Context context, String filename,
				Object classToSave) {
			boolean result = false;
			try {
				context.deleteFile(filename);
				FileOutputStream fos = context.openFileOutput(filename,
						Context.MODE_PRIVATE);
				// If serializeObject returns null, the write throws, and the catch below reports
				// false.
				fos.write(serializeObject(classToSave));
				fos.close();
				result = true;
			} catch (Exception e) {
				Log.e("DiskPhasade", "failed to save object "
						+ classToSave.getClass().getName() + " to file "
						+ filename, e);
			}
			return result;
		}

		// Used to serialize the object to byte[]
		public static byte[] serializeObject(Object object) {
			// Stays null when serialization fails, for example when the object graph holds a
			// non-serializable member.
			byte[] result = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(object);
				out.close();
				return bos.toByteArray();

			} catch (IOException ioe) {
				Log.e("serializeObject", "error", ioe);
			}
			return result;
		}
	}

	/**
	 * Locks on the Context object so a load and a save that pass the same instance can't overlap.
	 */
	public static HashMap<String, Set<String> > getReadFiles(Context con) 
	{
		HashMap<String, Set<String> > result = null;
		
		synchronized (con) 
		{
			try 
			{
				// A missing file is the normal first-run case and gives an empty map.
				FileInputStream fis = con.openFileInput(FILE_NAME);
				byte[] fileContent = DiskPhasad.getFileContent(fis);
				if(fileContent != null)
				{
					result = (HashMap<String, Set<String> >) DiskPhasad.deserializeObject(fileContent);
				}
				// Content that can't be deserialized gives an empty map, so the method never
				// returns null.
				if (result == null)
					result = new HashMap<String, Set<String> >();
			} 
			catch (FileNotFoundException e) 
			{
				result = new HashMap<String, Set<String> >();
			} 
			catch (Exception e) 
			{
				// Any other failure, including a cast error on the stored object, shows a message
				// and falls back to an empty map.
				Toast.makeText(con, "Unable to load user's routes: " + e.getMessage(), Toast.LENGTH_LONG).show();
				result = new HashMap<String, Set<String> >();
			}
		}
		return result;
	}
	
	/**
	 * Shows a message when the save fails; the caller gets no return value.
	 */
	public static void saveReadFiles(HashMap<String, Set<String>> readFiles, Context con)
	{
		synchronized (con)
		{
			if(!DiskPhasad.saveClassToFile(con, FILE_NAME, readFiles) )
				Toast.makeText(con, "unable to save user's routes", Toast.LENGTH_LONG).show();	
		}
	}
}
