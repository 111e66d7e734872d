/*
 * Serialises a map into an org.json JSONStringer, recursing into values that are maps so that each
 * one becomes a nested object inside the same stringer.
 */
package com.welvirix.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public final class Welvirix_JSONUtils {

	/**
	 * Writes the map as a JSON object, nested maps as nested objects.
	 */
	public static void toJSON(Map<String, ?> map, JSONStringer stringer) throws JSONException {
		stringer.object();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			stringer.key(entry.getKey());
			if (entry.getValue() instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, ?> nested = (Map<String, ?>) entry.getValue();
				toJSON(nested, stringer);
			} else {
				// Any value that is not a map goes to stringer.value unchanged.
				stringer.value(entry.getValue());
			}
		}
		stringer.endObject();
	}
}
