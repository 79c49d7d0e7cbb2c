/*
 * Converts between Bundles, org.json values, Java maps and lists, React Native bridge types and
 * JSON text through one fixed table. The caster is picked by the value's type and the requested
 * target class.
 */
package com.jallania.caster;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Caster {

    /**
     * Each row: the value's type, the target class and the caster; the first row whose type the
     * value is an instance of and whose target equals the requested one is used.
     */
    private static final Object[][] CASTERS = {
            {Bundle.class, Map.class, new Bundle2Map()},
            {JSONObject.class, Bundle.class, new Json2Bundle()},
            {JSONObject.class, Map.class, new Json2Map()},
            {JSONObject.class, WritableMap.class, new Json2WriteableMap()},
            {JSONArray.class, List.class, new Json2List()},
            {JSONArray.class, WritableArray.class, new Json2WriteableArray()},
            {List.class, WritableArray.class, new List2WriteableArray()},
            {Map.class, JSONObject.class, new Map2Json()},
            {Map.class, WritableMap.class, new Map2WriteableMap()},
            {ReadableArray.class, JSONArray.class, new ReadableArray2JsonArray()},
            {ReadableArray.class, List.class, new ReadableArray2List()},
            {ReadableMap.class, JSONObject.class, new ReadableMap2Json()},
            {ReadableMap.class, Map.class, new ReadableMap2Map()},
            {String.class, JSONObject.class, new String2Json()},
            {String.class, JSONArray.class, new String2JsonArray()},
    };

    /**
     * null gives null; a pair of value type and target with no caster throws.
     */
    public static Object to(Object value, Class target) {
        // Handled first, so null needs no row in the table.
        if (value == null) {
            return null;
        }
        for (Object[] row : CASTERS) {
            // The value side uses isInstance, so a HashMap matches Map rows, but the target must
            // be the very class listed: asking for HashMap.class or Object.class finds no row and
            // throws. Rows are tried in order, so the first matching one wins.
            if (((Class) row[0]).isInstance(value) && row[1] == target) {
                return ((ValueCaster) row[2]).to(value);
            }
        }
        throw new RuntimeException("不支持这种类型" + value.getClass() + " -> " + target);
    }
}
