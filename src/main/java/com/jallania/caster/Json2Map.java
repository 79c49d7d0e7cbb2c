/*
 * Converts a JSONObject into a HashMap. Nested objects recurse through to, nested arrays go to
 * Caster.to with List as target, and other values are stored unchanged.
 */
package com.jallania.caster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Json2Map implements ValueCaster {

    @Override
    public Object to(Object data) {
        JSONObject jobj = (JSONObject) data;
        Map<String, Object> map = new HashMap<>();
        JSONArray keys = jobj.names();
        if (null != keys) {
            for (int i = 0, size = keys.length(); i < size; i++) {
                try {
                    String key = keys.getString(i);
                    if (jobj.isNull(key)) {
                        // JSON null, which isNull reports for JSONObject.NULL, becomes a Java null
                        // value under its key.
                        map.put(key, null);
                    } else {
                        Object value = jobj.get(key);
                        if (value instanceof JSONObject) {
                            // The recursion turns an object nested at any depth into a nested
                            // HashMap.
                            map.put(key, to(value));
                        } else if (value instanceof JSONArray) {
                            // Arrays are handed to Caster.to with List.class as the target, rather
                            // than being converted here.
                            map.put(key, Caster.to(value, List.class));
                        } else {
                            map.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return map;
    }
}
