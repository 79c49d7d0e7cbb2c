/*
 * Test helpers that play both the phone and the JavaScript caller: pairReader sets up the
 * Bluetooth shadows, launch and module reach the React native modules, and call, JsPromise and
 * JsCallback stand in for JavaScript's promises and callbacks. Every wait goes through idleUntil,
 * which runs queued main-looper work between checks. Results that the app posts back to the main
 * thread are therefore delivered while the test thread waits.
 */
package com.dranetro.sharecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The JavaScript side's part: starts MainActivity, looks modules up by name, and waits on their
 * promises and callbacks while idling the main looper.
 */
public class JsSide {

    /** The phone's part: Bluetooth on or off, and the reader paired under the name R30-0001. */
    public static void pairReader(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        // The fixed address only names a shadow device, and setBondedDevices makes it the single
        // paired device the app will see.
        BluetoothDevice device = adapter.getRemoteDevice("00:00:5E:00:53:01");
        shadowOf(device).setName("R30-0001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    public static MainActivity launch() {
        // setup drives the activity through create, start and resume, so the React host has been
        // built by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static ReactApplicationContext context(Activity activity) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(Activity activity, String name) {
        // The cast is unchecked, so a name bound to another type fails with ClassCastException
        // only where the caller assigns the result.
        return (T) context(activity).getNativeModule(name);
    }

    /** Idles the main looper until the condition holds; false after timeoutMs. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each round idles, then checks the condition, then tests the deadline, so the
            // condition is always evaluated right after the last idle before false comes back.
            // With a condition of () -> false, as the @After methods use, the loop simply idles
            // for timeoutMs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short sleep gives worker threads time to run between idles instead of
                // spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Calls a promise method and waits until the promise is settled. */
    public static JsPromise call(Consumer<Promise> method) {
        JsPromise promise = new JsPromise();
        // The method may settle the promise at once or later from another thread, and await
        // handles both cases.
        method.accept(promise);
        promise.await();
        return promise;
    }

    public static class JsPromise implements Promise {
        /**
         * The fields are volatile because the module settles promises from other threads. resolve
         * and reject write settled last, so a reader that sees settled as true also sees value,
         * code and message.
         */
        public volatile boolean settled;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        /** Waits until settled and returns the resolved value (null when rejected). */
        public Object await() {
            // Allows twenty seconds of idling; a promise that never settles fails the test with an
            // AssertionError instead of hanging it.
            if (!idleUntil(() -> settled, 20000)) {
                throw new AssertionError("promise not settled");
            }
            return value;
        }
    }

    public static class JsCallback implements Callback {
        /**
         * The list is copy-on-write because invoke may run on another thread while await reads it.
         */
        public final List<Object[]> calls = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        /** Waits for the first call and returns its first argument. */
        public Object await() {
            if (!idleUntil(() -> !calls.isEmpty(), 20000)) {
                throw new AssertionError("callback not called");
            }
            // Only the first call's first argument is returned, and a first call made with no
            // arguments would throw ArrayIndexOutOfBoundsException.
            return calls.get(0)[0];
        }
    }
}
