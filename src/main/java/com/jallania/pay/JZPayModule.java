/*
 * Exposes payment to React Native JavaScript under the module name given at construction. pay
 * converts the JavaScript map, forwards its info entry to JZPay for the requested type, and sends
 * the adapter's result back to JavaScript through the callback. The callback runs only when the
 * adapter reports a result.
 */
package com.jallania.pay;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.jallania.caster.Caster;

import java.util.Map;

public class JZPayModule extends ReactContextBaseJavaModule {

    private String name;
    public JZPayModule(ReactApplicationContext reactContext, String name) {
        super(reactContext);
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @ReactMethod
    public void pay(String type, ReadableMap value, final Callback callback) {
        // Only the "info" entry is forwarded; "type" selects the adapter, e.g. "ali".
        Map<String, Object> map = (Map) Caster.to(value, Map.class);
        // The current activity serves both as the context for the first JZPay construction and as
        // the activity that starts the payment.
        JZPay.me(getCurrentActivity()).pay(getCurrentActivity(), type, map.get("info"), new JZPayListener() {
            @Override
            public void onPayResult(Object result) {
                // Caster turns the adapter's result into a WritableMap so the bridge can pass it
                // to JavaScript.
                callback.invoke(Caster.to(result, WritableMap.class));
            }
        });
    }
}
