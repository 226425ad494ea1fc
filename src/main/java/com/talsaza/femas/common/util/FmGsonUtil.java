package com.talsaza.femas.common.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON helpers. The typed fromJson give null for null or unreadable text; fromJson(String) always
 * gives a JSONObject (empty when the text is not a JSON object).
 */
public final class FmGsonUtil {
    private static final Gson GSON = new Gson();

    private FmGsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
