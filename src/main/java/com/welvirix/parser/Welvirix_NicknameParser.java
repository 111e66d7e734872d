package com.welvirix.parser;

import com.welvirix.service.Welvirix_NicknameResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the nickname answer: response.available, and response.suggestedNickname when the name is
 * taken.
 */
public final class Welvirix_NicknameParser {

	public static Welvirix_NicknameResponse parse(String jsonString) throws JSONException {
		JSONObject response = new JSONObject(jsonString).getJSONObject("response");
		return new Welvirix_NicknameResponse(response.getBoolean("available"), response.optString("suggestedNickname", ""));
	}
}
