/*
 * Robolectric tests of the app's start and of the BundleInfo native module. The first test
 * launches MainActivity through JsSide and checks the static instance, the splash dialog, the
 * JavaScript module name and the registered native modules. The second test drives BundleInfo's
 * getValue and isInstalled and waits on their callbacks with JsCallback.await, which idles the
 * main looper until each answer arrives.
 */
package com.dranetro.sharecharge;

import static com.dranetro.sharecharge.JsSide.launch;
import static com.dranetro.sharecharge.JsSide.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dranetro.sharecharge.JsSide.JsCallback;
import com.fenrerel.ebusiness.react.BundleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, and BundleInfo's two calls. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsComponentWithSplashAndModules() {
        MainActivity activity = launch();
        assertSame(activity, MainActivity.instance);
        // The splash is observed as the most recent dialog Robolectric recorded, and it must still
        // be showing right after launch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("sharecharge", ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getJSModuleName());
        // module looks each name up in the current React context, so a null here means that module
        // was not registered.
        for (String name : new String[]{"BleModule", "AlertModule", "PayModule", "BundleInfo"}) {
            assertNotNull(name, module(activity, name));
        }
    }

    @Test
    public void bundleInfoReadsMetaDataAndFindsHandlers() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BundleInfo info = module(activity, "BundleInfo");
        JsCallback value = new JsCallback();
        // getValue answers through the callback, and the value read for WX_APP_ID is the literal
        // YOUR_WX_APP_ID.
        info.getValue("WX_APP_ID", value);
        assertEquals("YOUR_WX_APP_ID", value.await());

        JsCallback before = new JsCallback();
        // No activity handles the made-up scheme yet, so the first answer is false.
        info.isInstalled("nothinghandles://pay", before);
        assertEquals(false, before.await());
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("nothinghandles");
        // Registers a fake activity with a VIEW/DEFAULT filter for the same scheme in the shadow
        // package manager, after which the same URL must resolve and isInstalled answers true.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
        JsCallback after = new JsCallback();
        info.isInstalled("nothinghandles://pay", after);
        assertEquals(true, after.await());

        // The module still answers true after the activity is destroyed, so its lookup does not
        // depend on a live activity.
        controller.destroy();
        JsCallback withoutActivity = new JsCallback();
        info.isInstalled("nothinghandles://pay", withoutActivity);
        assertEquals(true, withoutActivity.await());
    }
}
