/*
 * Copies each entry of a String-keyed Map into a new JSONObject and returns it, even when some
 * entries fail.
 */
package com.jallania.caster;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Map2Json implements ValueCaster {

    @Override
    public Object to(Object data) {
        Map<String, Object> from = (Map<String, Object>) data;
        JSONObject to = new JSONObject();
        Iterator<Map.Entry<String, Object>> it =  from.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            try {
                // An entry whose put throws JSONException, such as a non-finite Double, is skipped
                // silently. A null value makes put remove the key, so that key is absent.
                to.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
            }
        }
        return to;
    }
}
