/*
 * Copies each top-level key and value of a Bundle into a new HashMap. Nested Bundles or other
 * values are stored as they are, not converted.
 */
package com.jallania.caster;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

class Bundle2Map implements ValueCaster {

    @Override
    public Object to(Object data) {
        Bundle b = (Bundle) data;
        Map<String, Object> map = new HashMap<>();
        for (String key : b.keySet()) {
            map.put(key, b.get(key));
        }
        return map;
    }
}
