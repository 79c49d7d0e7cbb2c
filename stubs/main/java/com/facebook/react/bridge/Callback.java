package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback (stubs/): a JavaScript function a module calls back.
 */
public interface Callback {
    void invoke(Object... args);
}
