/*
 * Starts the app under Robolectric with an R30Reader holding one issued M1 card, then acts as the
 * JavaScript side would and prints each result. It prints whether MainActivity.instance is the
 * launched activity, the JS module name of the React instance manager, and whether the splash
 * dialog shows. It then prints the class behind each native module name, a BundleInfo value, and
 * the BleModule startup and findCard values. The reader, card and pairing are set up before
 * launch, and BleModule is shut down at the end.
 */
import static com.dranetro.sharecharge.JsSide.call;
import static com.dranetro.sharecharge.JsSide.launch;
import static com.dranetro.sharecharge.JsSide.module;
import static com.dranetro.sharecharge.JsSide.pairReader;

import com.dranetro.sharecharge.JsSide.JsCallback;
import com.dranetro.sharecharge.MainActivity;
import com.dranetro.sharecharge.MainApplication;
import com.fenrerel.ebusiness.react.BleModule;
import com.fenrerel.ebusiness.react.BundleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.r30.M1Card;
import stub.r30.R30Reader;

/**
 * The start: launches MainActivity under Robolectric with the reader stand-in paired and one issued
 * M1 card on it, then does the JavaScript side's part and prints what comes back.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        new R30Reader("R30SN0001", true).place(M1Card.issue("12345678", "1234000000005678", "11223344", 1000));
        pairReader(true);
        MainActivity activity = launch();
        System.out.println("MainActivity created: " + (MainActivity.instance == activity)
                + ", component: " + ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getJSModuleName()
                + ", splash showing: " + ShadowDialog.getLatestDialog().isShowing());
        // Each name is looked up as the name a module reports, as AlertModule reports
        // "AlertModule".
        for (String name : new String[]{"BleModule", "AlertModule", "PayModule", "BundleInfo"}) {
            System.out.println("module " + name + ": " + module(activity, name).getClass().getName());
        }
        JsCallback appId = new JsCallback();
        ((BundleInfo) module(activity, "BundleInfo")).getValue("WX_APP_ID", appId);
        System.out.println("BundleInfo.getValue(WX_APP_ID): " + appId.await());

        BleModule ble = module(activity, "BleModule");
        System.out.println("BleModule.startup: " + call(ble::startup).value);
        System.out.println("BleModule.findCard: " + call(ble::findCard).value);
        ble.shutdown();
    }
}
