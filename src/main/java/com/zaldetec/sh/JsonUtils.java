/*
 * Static helpers that convert between JSON text and Java objects with Gson or org.json, logging
 * failures as warnings instead of throwing them.
 */
package com.zaldetec.sh;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	private static final String TAG = JsonUtils.class.getSimpleName();
	
	// 将Java对象转换成Json字符串
	public static String toJson(Object object) {
		// If any exception occurs, the empty string is returned, not null.
		String json = "";
        Gson gson = new Gson();
        try {
            json = gson.toJson(object);
        }
        catch (Exception e){
            Log.w(TAG, e.getLocalizedMessage());
        }
		return json;
	}
	
	// 将Map转换成Json字符串
	public static String toJson(HashMap<String,String> map) {
		// Callers get an empty string, not null, when the map can't be wrapped.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(map);
		}
		catch (Exception e) {
			Log.w(TAG, e.getLocalizedMessage());
		}

		return jsonObject != null ? jsonObject.toString() : "";
	}

	// 将Json字符串转换成Java对象
	public static <T> T fromJson(String json, Class<T> clazz) {
		Gson gson = new Gson();
		T object = null;
		try {
			// Only syntax errors are caught here; other Gson exceptions still propagate, and a
			// caught failure returns null.
			object = gson.fromJson(json, clazz);
		} catch (JsonSyntaxException jse) {
			Log.w(TAG, jse.getLocalizedMessage());
		}
		return object;
	}

	public static JSONObject fromJson(String json) {
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException jse) {
			// Malformed text yields null, so callers must check the result before using it.
			jsonObj = null;
			Log.w(TAG, jse.getLocalizedMessage());
		}

		return jsonObj;
	}
}
