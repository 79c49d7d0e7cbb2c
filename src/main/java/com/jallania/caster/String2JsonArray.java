/*
 * Malformed text does not throw here. The stack trace is printed and to returns null, so callers
 * must check for null.
 */
package com.jallania.caster;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 字符串转成JSONArray
 */
class String2JsonArray implements ValueCaster {

    @Override
    public Object to(Object data) {
        try {
            return new JSONArray((String) data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
