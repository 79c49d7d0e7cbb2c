package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for React Native's ReactNativeHost (stubs/): lists the packages and keeps one instance manager.
 */
public abstract class ReactNativeHost {
    private ReactInstanceManager reactInstanceManager;

    /**
     * The application is ignored here, whereas React Native's host keeps it for getApplication.
     */
    protected ReactNativeHost(Application application) {
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}
