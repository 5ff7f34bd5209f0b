/*
 * One helper that lets callers read a JSON field as text without checking the object for null
 * first.
 */
package com.syverio.client.api.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * The value as text; "" when the object or the key is absent.
     */
    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key, "");
    }
}
