/*
 * Keeps a time of day as an "HH:mm" string in m_time, filled by onSetInitialValue from the stored
 * value or the XML default; the picker starts from it. On a positive close, the picked time is
 * formatted and offered to the change listener, and only if the listener accepts it is it kept,
 * stored and shown as the summary.
 */
package com.pelrelio.gitai.my.guard.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A preference that picks a time of day and stores it as "HH:mm".
 */
public class TimePreference extends DialogPreference {

	private String m_time = "00:00";
	private TimePicker m_picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both helpers split on the colon, so "07:30" gives 7 and 30; getMinute throws on a string
	 * without a colon.
	 */
	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0]);
	}

	public static int getMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}

	@Override
	protected View onCreateDialogView() {
		m_picker = new TimePicker(getContext());
		m_picker.setIs24HourView(true);
		return m_picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		m_picker.setCurrentHour(getHour(m_time));
		m_picker.setCurrentMinute(getMinute(m_time));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Locale.US keeps ASCII digits and %02d pads, so 7 and 5 become "07:05", which getHour
			// and getMinute read back.
			String time = String.format(Locale.US, "%02d:%02d", m_picker.getCurrentHour(), m_picker.getCurrentMinute());
			if (callChangeListener(time)) {
				m_time = time;
				persistString(time);
				setSummary(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring with nothing stored, m_time's "00:00" is the fallback.
		m_time = restorePersistedValue ? getPersistedString(m_time) : (String) defaultValue;
		setSummary(m_time);
	}
}
