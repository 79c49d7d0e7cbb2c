package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableArray (stubs/): an array handed to JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushInt(int value);

    void pushString(String value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);
}
