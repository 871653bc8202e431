/*
 * Wraps one shared Gson instance to turn JSON into an object, a list or a map. Lists and maps need
 * their full generic type passed as a TypeToken subclass.
 */
package com.mn.dameinong.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {
	private static final Gson GSON = new Gson();

	/**
	 * json转成对象，格式不对时返回null
	 */
	public static <T> T json2Bean(String json, Class<T> clazz) {
		try {
			// Malformed JSON yields null instead of throwing.
			return GSON.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * json数组转成列表，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}
	 */
	public static <T> T json2List(String json, TypeToken<T> typeToken) {
		// Unlike json2Bean, a syntax error propagates to the caller as JsonSyntaxException.
		return GSON.fromJson(json, typeToken.getType());
	}

	/**
	 * json对象转成Map，如 new TypeToken&lt;Map&lt;String, String&gt;&gt;(){}
	 */
	public static <T> T json2Map(String json, TypeToken<T> typeToken) {
		// Works the same as json2List; the two differ only in their intended use.
		return GSON.fromJson(json, typeToken.getType());
	}
}
