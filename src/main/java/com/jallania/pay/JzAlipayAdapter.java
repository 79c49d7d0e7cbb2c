/*
 * Starts an Alipay payment from an order string and reports PayTask's result map to a
 * JZPayListener, and tells whether the Alipay app is on the device. call runs payV2 on a new
 * worker thread and posts the map back through a Handler on the main looper, so the listener
 * always runs on the main thread.
 */
package com.jallania.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * info is the order string; the listener gets PayTask's result map.
 */
public class JzAlipayAdapter implements JZPayAdapter {

    @Override
    public void call(final Activity activity, final Object info, final JZPayListener listener) {
        // payV2 blocks until Alipay answers, so it runs off the main thread; the result is handed
        // back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // info must be a String; any other value makes the cast throw on the worker
                // thread, and then the listener is never called.
                final Map<String, String> result = new PayTask(activity).payV2((String) info, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPayResult(result);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean isInstalled(Context context) {
        try {
            // Flags 0 ask for no extra package details, because only whether the lookup succeeds
            // matters.
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
