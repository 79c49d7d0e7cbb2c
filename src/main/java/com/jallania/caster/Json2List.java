/*
 * Turns a JSONArray into an ArrayList of plain values, sending nested objects through Caster to
 * Map and nested arrays back through this caster.
 */
package com.jallania.caster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Json2List implements ValueCaster {

    @Override
    public Object to(Object data) {
        JSONArray ary = (JSONArray) data;
        List<Object> list = new ArrayList<>();
        for (int i = 0, size = ary.length(); i < size; i++) {
            // JSON null becomes a null element; nested objects become maps and nested arrays lists.
            Object value = ary.isNull(i) ? null : ary.opt(i);
            if (value instanceof JSONObject) {
                list.add(Caster.to(value, Map.class));
            } else if (value instanceof JSONArray) {
                list.add(to(value));
            } else {
                // Other values, such as strings, numbers and booleans, are added as the JSONArray
                // holds them.
                list.add(value);
            }
        }
        return list;
    }
}
