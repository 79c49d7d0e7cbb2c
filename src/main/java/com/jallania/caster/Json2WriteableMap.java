/*
 * Turns a JSONObject into a writeable map through ReactUtils.toWriteMap, rethrowing its checked
 * JSONException as a RuntimeException.
 */
package com.jallania.caster;

import org.json.JSONException;
import org.json.JSONObject;

class Json2WriteableMap implements ValueCaster {


    @Override
    public Object to(Object data) {
        try {
            JSONObject from = (JSONObject) data;
            return ReactUtils.toWriteMap(from);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
