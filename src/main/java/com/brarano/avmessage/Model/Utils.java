/*
 * contains is true only for a non-null object holding key with a non-null value.
 */
package com.brarano.avmessage.Model;

import org.json.JSONObject;

public class Utils {

    public static boolean contains(JSONObject object, String key) {
        // use null safe checking
        return object != null && object.has(key) && !object.isNull(key);

    }
}
