/*
 * Gives JavaScript a native alert under the name AlertModule. The button texts are copied out of
 * the ReadableArray, and an Alert is built and shown on the current activity's UI thread. The
 * callback gets the index of the pressed button.
 */
package com.fenrerel.ebusiness.react;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.jallania.alert.Alert;

public class AlertModule extends ReactContextBaseJavaModule {
    public AlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AlertModule";
    }

    /**
     * Shows an Alert with the given texts and buttons on the current activity; the callback gets
     * the index of the pressed button.
     */
    @ReactMethod
    public void alert(final String title, final String content, ReadableArray buttons, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // Texts are read here, before posting, so the runnable holds only a plain String array.
        final String[] texts = new String[buttons.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = buttons.getString(i);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Alert(activity)
                        .setTitle(title)
                        .setContent(content)
                        .setButtons(texts)
                        .setAlertListener(new Alert.AlertListener() {
                            @Override
                            public void onClick(int index) {
                                // Alert dismisses the dialog before this runs; index 0 is the
                                // first text of buttons.
                                callback.invoke(index);
                            }
                        })
                        .show();
            }
        });
    }
}
