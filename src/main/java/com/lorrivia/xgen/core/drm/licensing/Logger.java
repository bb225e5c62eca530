package com.lorrivia.xgen.core.drm.licensing;

import android.util.Log;

/**
 * Logging of the licensing library through android.util.Log. Debug and info lines are written only
 * while the debug mode is ON; warnings, errors and stack traces always are.
 */
public class Logger {

	public static final String TAG = "LorriviaDrm";

	public enum DebugMode { ON, OFF }

	/**
	 * This is one setting for the whole process. It is OFF until setDebugMode is called.
	 */
	private static DebugMode debugMode = DebugMode.OFF;

	/**
	 * The setting applies to every later debug and info call.
	 */
	public static void setDebugMode(DebugMode mode) {
		debugMode = mode;
	}

	public static void debug(String message) {
		if (debugMode == DebugMode.ON)
			Log.d(TAG, message);
	}

	public static void info(String message) {
		if (debugMode == DebugMode.ON)
			Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void printStackTrace(Throwable t) {
		// The whole stack trace is written as one error entry.
		Log.e(TAG, Log.getStackTraceString(t));
	}
}
