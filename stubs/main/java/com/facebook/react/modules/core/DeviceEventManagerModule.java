package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's DeviceEventManagerModule (stubs/): only its event emitter interface.
 */
public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
