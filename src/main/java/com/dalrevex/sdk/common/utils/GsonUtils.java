/*
 * Serialises and parses JSON through a single static Gson instance. Gson is thread-safe, so all
 * callers share it.
 */
package com.dalrevex.sdk.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/** JSON through one shared Gson. */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        // Parse errors propagate to the caller here, unlike in parseToHashMap.
        return GSON.fromJson(json, clazz);
    }

    public static <T> T parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /** A JSON object as a mutable map (numbers come back as Double); null when it is not one. */
    public static HashMap<String, Object> parseToHashMap(String json) {
        try {
            // The anonymous TypeToken subclass captures the generic map type, which a Class object
            // cannot express.
            return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
