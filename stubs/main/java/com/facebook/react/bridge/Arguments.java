package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Arguments (stubs/): makes maps and arrays for JavaScript, held in memory.
 */
public class Arguments {
    /**
     * React Native's Arguments gives native-backed WritableNativeMap and WritableNativeArray
     * instead.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
