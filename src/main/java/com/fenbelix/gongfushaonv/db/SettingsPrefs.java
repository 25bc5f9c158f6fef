/*
 * Saves and reads boolean flags in the private preferences file byreadSetting; commit writes
 * synchronously, and a key never saved reads as false.
 */
package com.fenbelix.gongfushaonv.db;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsPrefs {
	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("byreadSetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences("byreadSetting", Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

}
