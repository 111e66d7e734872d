package com.welvirix.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the leaderboard answer's response object as JSON text.
 */
public final class Welvirix_RawLeaderboardParser {

	public static String parse(String jsonString) throws JSONException {
		return new JSONObject(jsonString).getJSONObject("response").toString();
	}
}
