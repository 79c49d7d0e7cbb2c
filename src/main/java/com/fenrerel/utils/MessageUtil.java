/*
 * Posts a call of onMessage(0) to a Handler on the main looper, so the listener always runs later
 * on the main thread, even when sendMessage is called from it.
 */
package com.fenrerel.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a listener on the main thread, whichever thread asks.
 */
public class MessageUtil {

    public interface IMessageListener {
        void onMessage(int message);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void sendMessage(final IMessageListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(0);
            }
        });
    }
}
