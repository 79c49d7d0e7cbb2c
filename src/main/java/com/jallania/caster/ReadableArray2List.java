/*
 * Casts the input to a ReadableArray and returns the list that ReactUtils.toArray builds from it.
 */
package com.jallania.caster;

import com.facebook.react.bridge.ReadableArray;

class ReadableArray2List implements ValueCaster {

    @Override
    public Object to(Object data) {
        ReadableArray ary = (ReadableArray) data;
        return ReactUtils.toArray(ary);
    }
}
