/*
 * Converts a flat JSONObject into a Bundle. It walks the key list from names(), skips JSON nulls,
 * and puts each scalar with the typed Bundle setter.
 */
package com.jallania.caster;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Json2Bundle implements ValueCaster {

    @Override
    public Object to(Object data) {
        JSONObject jobj = (JSONObject) data;
        Bundle b = new Bundle();
        JSONArray keys = jobj.names();
        // names() returns null for an empty object, and the result is then an empty Bundle.
        if (null != keys) {
            for (int i = 0, size = keys.length(); i < size; i++) {
                try {
                    String key = keys.getString(i);
                    // isNull also covers JSONObject.NULL, so null members are left out of the
                    // Bundle entirely.
                    if (!jobj.isNull(key)) {
                        Object value = jobj.get(key);
                        convert(key, value, b);
                    }
                } catch (JSONException e) {
                    // The checked JSONException is rethrown unchecked because to cannot declare
                    // it.
                    throw new RuntimeException(e);
                }
            }
        }
        return b;
    }

    static void convert(String key, Object value, Bundle b) {
        if (value instanceof String) {
            b.putString(key, (String) value);
        } else if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            b.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            b.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else {
            // Any other value type, such as Long, a nested JSONObject or a JSONArray, ends here
            // with a RuntimeException naming its class.
            throw new RuntimeException("不支持这种类型" + value.getClass());
        }
    }
}
