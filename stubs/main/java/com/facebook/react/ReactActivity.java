package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for React Native's ReactActivity (stubs/): on create, starts the main component with
 * this activity as the current one; on destroy, the context has none.
 */
public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets no content view, whereas React Native's ReactActivity shows the component in a
        // ReactRootView.
        getReactNativeHost().getReactInstanceManager().startReactApplication(this, getMainComponentName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactNativeHost().getReactInstanceManager().getCurrentReactContext().onHostDestroy();
    }
}
