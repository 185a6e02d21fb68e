package omid.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
	/**
	 * Bounds of a view in screen pixels.
	 */
	public static JSONObject createBounds(int x, int y, int width, int height) {
		JSONObject bounds = new JSONObject();
		try {
			bounds.put("x", x);
			bounds.put("y", y);
			bounds.put("width", width);
			bounds.put("height", height);
		} catch (JSONException e) {
			OmidLogger.error("Error with creating viewStateObject", e);
		}
		return bounds;
	}

	/**
	 * Adds the device information to a view state.
	 */
	public static void putInfo(JSONObject state, JSONObject info) {
		try {
			state.put("deviceInfo", info);
		} catch (JSONException e) {
			OmidLogger.error("Error with setting device info", e);
		}
	}

	/**
	 * Two payloads are equal when both are null, or when they hold the same keys with equal values,
	 * in any order.
	 */
	public static boolean jsonEquals(JSONObject a, JSONObject b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a.length() != b.length()) {
			return false;
		}
		Iterator<String> keys = a.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!b.has(key) || !valueEquals(a.opt(key), b.opt(key))) {
				return false;
			}
		}
		return true;
	}

	private static boolean valueEquals(Object a, Object b) {
		if (a instanceof JSONObject && b instanceof JSONObject) {
			return jsonEquals((JSONObject) a, (JSONObject) b);
		}
		if (a instanceof JSONArray && b instanceof JSONArray) {
			JSONArray x = (JSONArray) a;
			JSONArray y = (JSONArray) b;
			if (x.length() != y.length()) {
				return false;
			}
			for (int i = 0; i < x.length(); i++) {
				if (!valueEquals(x.opt(i), y.opt(i))) {
					return false;
				}
			}
			return true;
		}
		return a.equals(b);
	}
}
