package com.pelrelio.gitai.my.guard;

import android.app.Application;

import com.pelrelio.gitai.my.guard.util.DefaultExceptionHandler;

/**
 * The application. Every uncaught exception is reported before the handler that was the default
 * until now gets it.
 */
public class MyGuardApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(
				new DefaultExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
	}
}
