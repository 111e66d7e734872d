/*
 * Parses a score answer's JSON text into a score response. A missing or mistyped field throws
 * JSONException to the caller.
 */
package com.welvirix.parser;

import com.welvirix.service.Welvirix_ScoreResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the score answer: response.leaderboardId and response.highscore.
 */
public final class Welvirix_ScoreResponseParser {

	public static Welvirix_ScoreResponse parse(String jsonString) throws JSONException {
		JSONObject response = new JSONObject(jsonString).getJSONObject("response");
		// org.json coerces here: a numeric string such as "7" gives 7, and "true" or "false" text
		// gives the boolean.
		return new Welvirix_ScoreResponse(response.getInt("leaderboardId"), response.getBoolean("highscore"));
	}
}
