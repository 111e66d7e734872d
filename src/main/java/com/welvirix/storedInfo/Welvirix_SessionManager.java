package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Remembers in the SDK's preferences that the service has run once.
 */
public final class Welvirix_SessionManager {
	private static final String gpcFIRSTSESSIONTAG = "FIRSTSESSIONDONE";

	/**
	 * True on the very first start of the service only.
	 */
	public static boolean isFirstServiceSession() {
		SharedPreferences sharedPrefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		if (sharedPrefs.contains(gpcFIRSTSESSIONTAG))
			return false;
		sharedPrefs.edit().putBoolean(gpcFIRSTSESSIONTAG, true).commit();
		return true;
	}
}
