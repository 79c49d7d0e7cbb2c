/*
 * Writes one scalar into a JSONObject and returns whether it handled the value, leaving other
 * types for the caller.
 */
package com.jallania.caster;

import org.json.JSONException;
import org.json.JSONObject;

class __Json {
    public static boolean putValue(JSONObject jobj, String name, Object value) {
        // A NaN or infinite Double makes put throw, which surfaces as a RuntimeException.
        if ((value instanceof Number) || (value instanceof Boolean) || (value instanceof String)) {
            try {
                jobj.put(name, value);
                return true;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (value instanceof Character) {
            // A Character is stored as a one-letter String; for example 'x' becomes "x".
            Character c = (Character) value;
            try {
                jobj.put(name, String.valueOf(c));
                return true;
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        } else {
            // null and any other type return false without touching jobj.
            return false;
        }
    }
}
