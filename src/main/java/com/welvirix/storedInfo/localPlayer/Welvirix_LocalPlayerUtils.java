package com.welvirix.storedInfo.localPlayer;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetUserInfoCall;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public final class Welvirix_LocalPlayerUtils {

	/**
	 * The player's data from the user-info call; an empty map when the call fails.
	 */
	public static HashMap<String, Object> getLocalPlayerServerData() {
		try {
			return new Welvirix_GetUserInfoCall().runCall();
		} catch (Exception e) {
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LocalPlayerUtils.class.toString(), "Fail getting player data --> " + e);
			return new HashMap<String, Object>();
		}
	}
}
