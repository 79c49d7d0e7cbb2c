package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;

import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's ReactApplicationContext (stubs/): the bridge needs native libraries
 * and a JavaScript engine, so this context holds the current activity (null once it is destroyed),
 * one module of each package's specs under its name, and each event emitted to JavaScript for the
 * JavaScript side to read.
 */
public class ReactApplicationContext extends ContextWrapper {
    private volatile Activity currentActivity;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<Map.Entry<String, Object>> emittedEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
        }
    };

    public ReactApplicationContext(Activity activity, List<ReactPackage> packages) {
        super(activity.getApplicationContext());
        this.currentActivity = activity;
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(this)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Only clears the activity, whereas React Native's also notifies lifecycle listeners.
     */
    public void onHostDestroy() {
        currentActivity = null;
    }

    /**
     * Every interface gets the same recording emitter, so asking for any other interface throws
     * ClassCastException, whereas React Native returns a proxy for each JavaScript module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public NativeModule getNativeModule(String moduleName) {
        return modules.get(moduleName);
    }

    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return emittedEvents;
    }
}
