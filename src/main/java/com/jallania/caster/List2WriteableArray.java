/*
 * Casts the input to a List and passes it to ReactUtils.list2WriteableArray.
 */
package com.jallania.caster;

import java.util.List;

class List2WriteableArray implements ValueCaster {

    @Override
    public Object to(Object data) {
        List<Object> ary = (List<Object>) data;
        return ReactUtils.list2WriteableArray(ary);
    }
}
