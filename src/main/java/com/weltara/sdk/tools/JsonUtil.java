/*
 * Converts org.json trees into plain Java collections and turns a string map into JSON text.
 * jsonToHashMap and jsonToList call each other, so nested objects become HashMaps and nested
 * arrays become Lists at every depth, while other values are kept as get returns them. A failure
 * on one key or index is logged and that entry skipped, so the rest still converts.
 */
package com.weltara.sdk.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	@SuppressWarnings("unused")
	public static HashMap<String, Object> jsonToHashMap(JSONObject json) {
		if (json != JSONObject.NULL) {
			HashMap<String, Object> oOutMap = new HashMap<String, Object>();
			Iterator<String> oKeys = json.keys();
			while (oKeys.hasNext()) {
				String key = oKeys.next();
				try {
					Object value = json.get(key);
					if (value instanceof JSONArray) {
						value = jsonToList((JSONArray) value);
					} else if (value instanceof JSONObject) {
						value = jsonToHashMap((JSONObject) value);
					}
					// JSONObject.NULL is not Java null, so such values pass this check and are
					// stored as that sentinel.
					if (value != null) {
						oOutMap.put(key, value);
					}
				} catch (Throwable e) {
					Log.e("JsonUtil", "jsonToHashMap, Throwable: " + e.toString());
				}
			}
			return oOutMap;
		}
		return null;
	}

	@SuppressWarnings("unused")
	public static List<Object> jsonToList(JSONArray json) {
		if (json != JSONObject.NULL) {
			List<Object> result = new ArrayList<Object>();
			// Indices are read in order, so the list keeps array order minus any element whose
			// read failed.
			for (int i = 0; i < json.length(); i++) {
				try {
					Object value = json.get(i);
					if (value instanceof JSONArray) {
						value = jsonToList((JSONArray) value);
					} else if (value instanceof JSONObject) {
						value = jsonToHashMap((JSONObject) value);
					}
					if (value != null) {
						result.add(value);
					}
				} catch (Throwable e) {
					Log.e("JsonUtil", "jsonToList, Throwable: " + e.toString());
				}
			}
			return result;
		}
		return null;
	}

	@SuppressWarnings("unused")
	public static String MapToJson(HashMap<String, String> oMap) {
		try {
			// A null or empty map yields an empty string, not "{}".
			if ((oMap != null) && (!oMap.isEmpty())) {
				JSONObject oJsonObject = new JSONObject();
				Iterator<String> it = oMap.keySet().iterator();
				while (it.hasNext()) {
					try {
						String key = String.valueOf(it.next());
						// String.valueOf turns a null map value into the text "null", so every
						// value is written as a JSON string.
						String value = String.valueOf(oMap.get(key));
						oJsonObject.put(key, value);
					} catch (Throwable e) {
						Log.e("JsonUtil", "MapToJson, JSONString  Throwable: " + e.toString());
					}
				}
				return oJsonObject.toString();
			}
		} catch (Throwable e) {
			Log.e("JsonUtil", "MapToJson, Throwable: " + e.toString());
		}
		return "";
	}
}
