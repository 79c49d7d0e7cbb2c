package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableType (stubs/): the kind of a value in a ReadableMap or ReadableArray.
 */
public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
