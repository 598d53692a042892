package com.bralalin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.nio.charset.Charset;

/**
 * Null-safe access to fastjson values. Every method accepts null or a value of the wrong type and
 * then returns null, the default or 0, so calls can be chained.
 */
public class JsonUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Returns the parsed JSONObject or JSONArray, or null for null, empty or unparsable text and
	 * for text holding a bare value.
	 */
	public static Object Parse(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			Object json = JSON.parse(text);
			if (json instanceof JSONObject || json instanceof JSONArray) {
				return json;
			}
		} catch (Exception e) {
			LogUtils.d("json", "parse error:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Same as {@link #Parse(String)} for UTF-8 bytes.
	 */
	public static Object Parse(byte[] data) {
		if (data == null) {
			return null;
		}
		return Parse(new String(data, UTF_8));
	}

	/**
	 * The value under key, or null when json is not an object or lacks the key.
	 */
	public static Object getObject(Object json, String key) {
		if (json instanceof JSONObject && key != null) {
			return ((JSONObject) json).get(key);
		}
		return null;
	}

	/**
	 * The item at index, or null when json is not an array or the index is out of range.
	 */
	public static Object getObject(Object json, int index) {
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			if (index >= 0 && index < array.size()) {
				return array.get(index);
			}
		}
		return null;
	}

	/**
	 * The value under key as text, e.g. 12 gives "12"; defaultValue when missing or null.
	 */
	public static String getString(Object json, String key, String defaultValue) {
		Object value = getObject(json, key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * The value under key as an int, from a number, numeric text or boolean; defaultValue when
	 * missing or not convertible.
	 */
	public static int getInteger(Object json, String key, int defaultValue) {
		Object value = getObject(json, key);
		if (value == null) {
			return defaultValue;
		}
		try {
			Integer result = TypeUtils.castToInt(value);
			return result == null ? defaultValue : result;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The item count of an array, 0 for anything else.
	 */
	public static int length(Object json) {
		if (json instanceof JSONArray) {
			return ((JSONArray) json).size();
		}
		return 0;
	}

	/**
	 * Puts value under key when json is an object; otherwise does nothing.
	 */
	public static void setObject(Object json, String key, Object value) {
		if (json instanceof JSONObject && key != null) {
			((JSONObject) json).put(key, value);
		}
	}
}
