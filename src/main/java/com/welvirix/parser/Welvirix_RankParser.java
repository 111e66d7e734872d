package com.welvirix.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the rank answer's response.ranks: the player and its neighbours, best first.
 */
public final class Welvirix_RankParser {

	public static JSONArray parse(String jsonString) throws JSONException {
		return new JSONObject(jsonString).getJSONObject("response").getJSONArray("ranks");
	}
}
