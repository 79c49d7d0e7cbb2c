/*
 * Malformed text does not throw here. The stack trace is printed and to returns null, so callers
 * must check for null.
 */
package com.jallania.caster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串转成JSONObject
 */
class String2Json implements ValueCaster {

    @Override
    public Object to(Object data) {
        try {
            return new JSONObject((String) data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
