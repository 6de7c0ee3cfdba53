/*
 * JSON conversion through one shared Gson instance that leaves HTML characters such as < and &
 * unescaped.
 */
package com.selridor.silk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * 描述 : JsonUtils
 */
public final class JsonUtils {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Empty JSON or a null type gives null. Gson parse errors propagate to the caller.
     */
    public static <T> T fromJson(final String json, final Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        if (type == String.class) {
            // For a String target the raw text is returned unchanged, without parsing.
            return (T) json;
        }
        return gson.fromJson(json, type);
    }

    public static String toJson(final Object object) {
        return gson.toJson(object);
    }

    /**
     * Catches any parse error from fromJson, so null means either empty input or JSON that could
     * not be read.
     */
    public static <T> T fromJsonSafely(final String json, final Type type) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return fromJson(json, type);
        } catch (Exception e) {
            Logger.logError("fail to parse json ,error = %s", e);
            return null;
        }
    }
}
