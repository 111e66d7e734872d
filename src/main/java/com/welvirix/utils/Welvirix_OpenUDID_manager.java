/*
 * Keeps one random UUID in the SDK's shared preferences and caches it in a static field;
 * getOpenUDID returns null until sync has run.
 */
package com.welvirix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once, then kept in the SDK's preferences.
 */
public final class Welvirix_OpenUDID_manager {
	private static final String gpcOPENUDIDTAG = "OPENUDID";
	private static String openUDID = null;

	public static void sync(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		openUDID = sharedPrefs.getString(gpcOPENUDIDTAG, null);
		// This is the first run, or the preferences were cleared: a fresh UUID is made and
		// committed synchronously, so the next sync reads the same value back.
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString();
			sharedPrefs.edit().putString(gpcOPENUDIDTAG, openUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return openUDID;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}
}
