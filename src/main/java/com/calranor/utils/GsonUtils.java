/*
 * Lazily creates one shared Gson, configured with the ISO 8601 date pattern, and one shared
 * JsonParser. Each is built on its first request, and the same instance is returned after that.
 */
package com.calranor.utils;

import com.calranor.vvm.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class GsonUtils {
    private static Gson gson;
    private static JsonParser jsonParser;

    public static Gson getGsonInstance(){
        if (gson == null) {
            gson = new GsonBuilder().setDateFormat(DateUtils.getIso8601DateFormat().toPattern()).create();
        }

        return gson;
    }

    public static JsonParser getJsonParserInstance() {
        if(jsonParser == null) {
            jsonParser = new JsonParser();
        }

        return jsonParser;
    }
}
