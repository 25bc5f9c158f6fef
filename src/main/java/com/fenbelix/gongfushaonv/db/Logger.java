/*
 * enabled starts false, so nothing is logged until some code sets it. The alias methods all route
 * through log to Log.d. String.valueOf turns a null message into the text "null", so a null
 * message does not fail.
 */
package com.fenbelix.gongfushaonv.db;

import android.util.Log;

/** Debug log: every call forwards to android.util.Log while {@link #enabled} is set. */
public final class Logger {
	public static boolean enabled;

	public static void log(String tag, String msg) {
		if (enabled)
			Log.d(tag, String.valueOf(msg));
	}

	public static void log(Class cls, String msg) {
		log(cls.getSimpleName(), msg);
	}

	public static void write(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (enabled)
			Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tag, String.valueOf(msg));
	}
}
