/*
 * Casts the input to a String-keyed Map and converts it with ReactUtils.toWriteMap.
 */
package com.jallania.caster;

import java.util.Map;

class Map2WriteableMap implements ValueCaster {

    @Override
    public Object to(Object data) {
        Map<String, Object> from = (Map<String, Object>) data;
        return ReactUtils.toWriteMap(from);
    }
}
