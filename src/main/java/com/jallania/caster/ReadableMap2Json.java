/*
 * Converts a ReadableMap into a JSONObject through ReactUtils.toJSONObject, wrapping its checked
 * JSONException in a RuntimeException.
 */
package com.jallania.caster;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;

class ReadableMap2Json implements ValueCaster {

    @Override
    public Object to(Object data) {
        try {
            ReadableMap from = (ReadableMap) data;
            return ReactUtils.toJSONObject(from);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
