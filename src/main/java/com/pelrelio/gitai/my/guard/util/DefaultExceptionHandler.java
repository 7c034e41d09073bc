/*
 * Handles uncaught exceptions. It reports a crash event with the exception's message and stack
 * trace through Reporter, then passes the same thread and throwable to the handler given at
 * construction, so normal crash handling still runs.
 */
package com.pelrelio.gitai.my.guard.util;

import android.util.Pair;

import com.pelrelio.gitai.my.guard.MyGuardApp;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private MyGuardApp _myGuardApp;
	private Thread.UncaughtExceptionHandler _defaultUncaughtExceptionHandler;

	public DefaultExceptionHandler(MyGuardApp myGuardApp, Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) 
	{
		_myGuardApp = myGuardApp;
		_defaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		Reporter.report(_myGuardApp, "Crash", 
				new Pair<String, Object>("message", ex.getMessage()),
				new Pair<String, Object>("stack", ex.getStackTrace()));
		_defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
	}

}
