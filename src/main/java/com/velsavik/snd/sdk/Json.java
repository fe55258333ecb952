/*
 * Turns any object into a JSON string through one shared Gson instance.
 */
package com.velsavik.snd.sdk;

import com.google.gson.Gson;

public class Json {

    private static final Gson GSON = new Gson();

    public static String ToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
