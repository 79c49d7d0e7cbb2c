/*
 * Checks Caster.to, which converts a value to the class given as its second argument, across React
 * Native maps, JSON and Bundle. The first test goes from ReadableMap to Map to WritableMap and
 * reads every kind of value back, including nested maps and arrays. The other tests check that a
 * nested JSON array becomes a List, that a nested object can't go into a Bundle, and that text
 * that won't parse becomes null.
 */
package com.jallania.caster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CasterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void readableMapToMapAndBackKeepsNesting() {
        JavaOnlyMap from = JavaOnlyMap.of("name", "卡", "ok", true, "n", 3, "none", null,
                "inner", JavaOnlyMap.of("amt", 1.5),
                "list", JavaOnlyArray.of(1, "a", JavaOnlyArray.of(true), JavaOnlyMap.of("k", "v")));
        // Nested values come out as JSONObject and JSONArray rather than Map and List, as the next
        // two asserts require.
        Map<String, Object> map = (Map<String, Object>) Caster.to(from, Map.class);
        assertTrue(map.get("inner") instanceof JSONObject);
        assertTrue(map.get("list") instanceof JSONArray);

        // The Map still holding JSON values is turned back; the cast to ReadableMap holds because
        // WritableMap extends it.
        ReadableMap back = (ReadableMap) Caster.to(map, WritableMap.class);
        assertEquals("卡", back.getString("name"));
        assertTrue(back.getBoolean("ok"));
        assertEquals(3, back.getInt("n"));
        assertEquals(ReadableType.Null, back.getType("none"));
        // Delta 0 is enough, because 1.5 is exact in binary and must come back unchanged.
        assertEquals(1.5, back.getMap("inner").getDouble("amt"), 0);
        ReadableArray list = back.getArray("list");
        assertEquals(4, list.size());
        assertEquals(1, list.getInt(0));
        assertEquals("a", list.getString(1));
        assertTrue(list.getArray(2).getBoolean(0));
        assertEquals("v", list.getMap(3).getString("k"));
    }

    @Test
    public void json2MapGivesAListForANestedArray() throws Exception {
        Map<?, ?> map = (Map<?, ?>) Caster.to(new JSONObject("{\"a\":[1,null,{\"b\":\"c\"},[2]]}"), Map.class);
        // The nested array must become a List with its null kept in place, its object as a Map and
        // its inner array as a List. The comparison uses List and Map equals, so the concrete
        // classes don't matter.
        assertEquals(Arrays.asList(1, null, Collections.singletonMap("b", "c"), Arrays.asList(2)), map.get("a"));
    }

    @Test
    public void json2BundleRefusesANestedObject() throws Exception {
        JSONObject nested = new JSONObject("{\"a\":{\"b\":1}}");
        // Any RuntimeException passes, so the exact kind Caster throws is left open.
        assertThrows(RuntimeException.class, () -> Caster.to(nested, Bundle.class));
    }

    @Test
    public void string2JsonGivesNullForBadText() {
        // Text that fails to parse must give null instead of throwing.
        assertNull(Caster.to("{not json", JSONObject.class));
    }
}
