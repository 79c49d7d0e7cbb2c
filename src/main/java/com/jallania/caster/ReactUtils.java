/*
 * Moves data between React Native bridge values and Java or org.json values. toMap and toArray
 * read a ReadableMap or ReadableArray by each entry's type, and toJSONObject and toJSONArray wrap
 * their results. toWriteMap and list2WriteableArray build WritableMap and WritableArray and pass
 * nested containers to Caster, which picks the caster for each. The JSONObject and JSONArray
 * overloads first turn the JSON into a Map or List through Caster.
 */
package com.jallania.caster;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactUtils {

    /**
     * Numbers come as Double; a nested map is kept as a JSONObject and a nested array as a
     * JSONArray.
     */
    public static Map<String, Object> toMap(ReadableMap from) {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator it = from.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (from.getType(key)) {
                case Boolean:
                    map.put(key, from.getBoolean(key));
                    break;
                case Number:
                    // Every number is read as a double, so 3 comes back as 3.0 and later goes out
                    // through putDouble, not putInt.
                    map.put(key, from.getDouble(key));
                    break;
                case String:
                    map.put(key, from.getString(key));
                    break;
                case Map:
                    // Nested maps and arrays are turned to plain values by the same methods, then
                    // wrapped as org.json values; only the top level stays a plain Map.
                    map.put(key, new JSONObject(toMap(from.getMap(key))));
                    break;
                case Array:
                    map.put(key, new JSONArray(toArray(from.getArray(key))));
                    break;
                // Reached for Null, the one ReadableType not listed, so the key stays present with
                // a null value.
                default:
                    map.put(key, null);
            }
        }
        return map;
    }

    /**
     * Same rules as toMap, by index.
     */
    public static List<Object> toArray(ReadableArray from) {
        List<Object> list = new ArrayList<>();
        for (int i = 0, size = from.size(); i < size; i++) {
            switch (from.getType(i)) {
                case Boolean:
                    list.add(from.getBoolean(i));
                    break;
                case Number:
                    list.add(from.getDouble(i));
                    break;
                case String:
                    list.add(from.getString(i));
                    break;
                case Map:
                    list.add(new JSONObject(toMap(from.getMap(i))));
                    break;
                case Array:
                    list.add(new JSONArray(toArray(from.getArray(i))));
                    break;
                default:
                    // A null element keeps its place, so indexes match the source.
                    list.add(null);
            }
        }
        return list;
    }

    /**
     * Nulls become JSONObject.NULL.
     */
    public static JSONObject toJSONObject(ReadableMap from) throws JSONException {
        return new JSONObject(toMap(from));
    }

    public static JSONArray toJSONArray(ReadableArray from) throws JSONException {
        return new JSONArray(toArray(from));
    }

    public static WritableMap toWriteMap(JSONObject from) throws JSONException {
        // Caster turns the JSONObject into a Map first, which then goes through the Map overload
        // below.
        return toWriteMap((Map<String, Object>) Caster.to(from, Map.class));
    }

    /**
     * Integer stays an int, other numbers become doubles, maps and JSONObjects nest as maps, lists
     * and JSONArrays as arrays, and any other value is written as its string.
     */
    public static WritableMap toWriteMap(Map<String, Object> from) {
        WritableMap map = Arguments.createMap();
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The order of checks matters: Integer comes before Number, so only Integer stays an
            // int. Long, Float or Double values go to putDouble, so a Long 5 becomes 5.0.
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof JSONObject || value instanceof Map) {
                map.putMap(key, (WritableMap) Caster.to(value, WritableMap.class));
            } else if (value instanceof JSONArray || value instanceof List) {
                map.putArray(key, (WritableArray) Caster.to(value, WritableArray.class));
            } else {
                // Any other object is stored as its toString text.
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    public static WritableArray toWriteArray(JSONArray from) throws JSONException {
        // Caster's JSONArray-to-List row, Json2List, gives the plain list this method converts.
        return list2WriteableArray((List<Object>) Caster.to(from, List.class));
    }

    /**
     * Same rules as toWriteMap(Map), by index.
     */
    public static WritableArray list2WriteableArray(List<Object> from) {
        WritableArray ary = Arguments.createArray();
        // A null element becomes pushNull, so positions match the list.
        for (Object value : from) {
            if (value == null) {
                ary.pushNull();
            } else if (value instanceof Boolean) {
                ary.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                // As in toWriteMap, only Integer is pushed as an int.
                ary.pushInt((Integer) value);
            } else if (value instanceof Number) {
                ary.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                ary.pushString((String) value);
            } else if (value instanceof JSONObject || value instanceof Map) {
                ary.pushMap((WritableMap) Caster.to(value, WritableMap.class));
            } else if (value instanceof JSONArray || value instanceof List) {
                ary.pushArray((WritableArray) Caster.to(value, WritableArray.class));
            } else {
                ary.pushString(String.valueOf(value));
            }
        }
        return ary;
    }
}
