/*
 * Registers this application's native modules with React Native as a lazy package. Each module is
 * built by its provider only when React Native asks for it, and all of them share the given
 * application context. Before any module exists, the constructor sets the static app id that JZPay
 * reads.
 */
package com.fenrerel.ebusiness.react;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.jallania.pay.JZPay;
import com.jallania.pay.JZPayModule;

import java.util.Arrays;
import java.util.List;

import javax.inject.Provider;

public class BusinessReactPackage extends LazyReactPackage {

    public BusinessReactPackage(){
        // A static field shared by the whole process; setting it at package construction puts it
        // in place before getNativeModules can build JZPayModule.
        JZPay.WX_APP_ID = "YOUR_WX_APP_ID";
    }


    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        // Arrays.asList returns a fixed-size list in the order written here.
        return Arrays.asList(
                new ModuleSpec(BleModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new BleModule(context);
                    }
                }),
                new ModuleSpec(AlertModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new AlertModule(context);
                    }
                }),
                new ModuleSpec(JZPayModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        // Unlike the other modules, JZPayModule takes "PayModule" as a second
                        // constructor argument.
                        return new JZPayModule(context, "PayModule");
                    }
                }),
                new ModuleSpec(BundleInfo.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new BundleInfo(context);
                    }
                })
        );
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata is obtained by reflection over this package instead of being listed by
        // hand.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
