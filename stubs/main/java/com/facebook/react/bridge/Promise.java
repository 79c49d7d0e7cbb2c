package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise (stubs/): settled once by a module, read by the JavaScript side.
 */
public interface Promise {
    void resolve(Object value);

    /**
     * Only one reject form, whereas React Native's Promise has several overloads.
     */
    void reject(String code, String message);
}
