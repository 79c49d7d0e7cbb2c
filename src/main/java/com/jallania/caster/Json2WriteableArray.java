/*
 * Turns a JSONArray into a writeable array through ReactUtils.toWriteArray, rethrowing its checked
 * JSONException as a RuntimeException.
 */
package com.jallania.caster;

import org.json.JSONArray;
import org.json.JSONException;

class Json2WriteableArray implements ValueCaster {


    @Override
    public Object to(Object data) {
        try {
            JSONArray from = (JSONArray) data;
            return ReactUtils.toWriteArray(from);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
