/*
 * Converts a ReadableArray into a JSONArray through ReactUtils.toJSONArray, wrapping its checked
 * JSONException in a RuntimeException.
 */
package com.jallania.caster;

import com.facebook.react.bridge.ReadableArray;

import org.json.JSONException;

class ReadableArray2JsonArray implements ValueCaster {

    @Override
    public Object to(Object data) {
        try {
            ReadableArray ary = (ReadableArray) data;
            return ReactUtils.toJSONArray(ary);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
