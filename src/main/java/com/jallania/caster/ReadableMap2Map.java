/*
 * Casts the input to a ReadableMap and returns ReactUtils.toMap's result.
 */
package com.jallania.caster;

import com.facebook.react.bridge.ReadableMap;

class ReadableMap2Map implements ValueCaster {

    @Override
    public Object to(Object data) {
        ReadableMap from = (ReadableMap) data;
        return ReactUtils.toMap(from);
    }
}
