/*
 * Gives JavaScript two lookups through callbacks: a string from the application's manifest
 * meta-data, and whether any installed activity can open a given URI.
 */
package com.fenrerel.ebusiness.react;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dranetro.sharecharge.MainActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BundleInfo extends ReactContextBaseJavaModule {
    public BundleInfo(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BundleInfo";
    }

    @ReactMethod
    public void getValue(String key, Callback callback) {
        // Uses the static MainActivity.instance rather than the React context, so that activity
        // must already be set.
        Activity act = MainActivity.instance;
        try {
            ApplicationInfo appInfo = act.getPackageManager()
                    .getApplicationInfo(act.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString gives null when the key is missing or its value is not a string.
            callback.invoke(appInfo.metaData.getString(key));
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string instead of an error.
            callback.invoke("");
        }
    }
    @ReactMethod
    public void isInstalled(String uri,Callback callback){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity gives null when no activity handles a VIEW intent for the URI, so the
        // callback gets false.
        ComponentName componentName = intent.resolveActivity(getReactApplicationContext().getPackageManager());
        callback.invoke(componentName!=null);
    }
}
