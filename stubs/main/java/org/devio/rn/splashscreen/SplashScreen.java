package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

/**
 * Stand-in for react-native-splash-screen's SplashScreen (stubs/): its package needs AppCompat
 * resources that no reachable registry serves, so show puts up a plain full-screen dialog.
 */
public class SplashScreen {
    public static void show(Activity activity) {
        Dialog splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splashDialog.setCancelable(false);
        // Unlike the library, no launch_screen content view set.
        splashDialog.show();
    }
}
