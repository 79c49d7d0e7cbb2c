package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication (stubs/): an application that owns a ReactNativeHost.
 */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
