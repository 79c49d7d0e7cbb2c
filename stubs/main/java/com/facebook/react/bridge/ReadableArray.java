package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableArray (stubs/): an array passed from JavaScript.
 */
public interface ReadableArray {
    /**
     * Lacks React Native's isNull and toArrayList.
     */
    int size();

    ReadableType getType(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    String getString(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);
}
