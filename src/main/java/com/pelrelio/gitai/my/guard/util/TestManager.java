/*
 * Assigns each named test a TRUE or FALSE value and keeps it stable across runs through Settings.
 * A value is drawn at random only when the key already exists or force is set, otherwise the test
 * reads N/A. Every result is registered as a Mixpanel super property, so later events carry it.
 */
package com.pelrelio.gitai.my.guard.util;

import android.content.Context;

import java.util.Random;

public class TestManager {
	public static final String TEST_AUTO_LOGIN = "TEST_AUTO_LOGIN";
	public static final String TEST_WITH_OUT_SKIP = "TEST_WITH_OUT_SKIP";
	public static final String TEST_WITH_OUT_SKIP1 = "TEST_WITH_OUT_SKIP1";
	
	public static final String TEST_FALSE = "FALSE";
	public static final String TEST_TRUE = "TRUE";
	public static final String TEST_FALSE_N_A = "N/A";
	
	public static void init(Context context, boolean force) {
	}

	public static String geTestString(Context context, String testName, boolean force) {
		String result =  TEST_FALSE_N_A;
		if(Settings.contains(context, testName) || force) {
			// A stored value wins; the time-seeded random draw is only the default, and writing it
			// back keeps later calls returning the same value.
			result = Settings.getString(context, testName, (new Random(System.currentTimeMillis())).nextBoolean()?TEST_TRUE:TEST_FALSE);
			Settings.setString(context, testName, result);
		}
		Reporter.getInstance(context).registerSuperProperties(testName, result);
		return result;
	}
}
