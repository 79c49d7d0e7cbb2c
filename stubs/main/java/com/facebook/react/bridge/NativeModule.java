package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule (stubs/): a module the JavaScript side finds by name.
 */
public interface NativeModule {
    String getName();
}
