package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager (stubs/): no JavaScript engine runs here, so
 * starting a component makes its context and modules and records the component's name.
 */
public class ReactInstanceManager {
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;
    private String jsModuleName;

    ReactInstanceManager(List<ReactPackage> packages) {
        this.packages = packages;
    }

    public void startReactApplication(Activity activity, String moduleName) {
        // Builds the context and its modules synchronously on each call, whereas React Native
        // builds its context on a background thread.
        currentReactContext = new ReactApplicationContext(activity, packages);
        jsModuleName = moduleName;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
