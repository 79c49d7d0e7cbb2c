/*
 * Bridges JavaScript to an R30 card reader through an R30Context and its listener callbacks.
 * startup and shutdown run on AsyncTask threads under a lock on the module. The other methods
 * queue work on the context and keep a promise in a field, or hand the promise to the command
 * itself. Listener callbacks later settle the stored promise and clear its field, so each field
 * holds one pending promise and a newer call replaces it. createCard chooses a card class from the
 * reader result, onFindCard keeps that card, and m1Write later charges it.
 */
package com.fenrerel.ebusiness.react;

import android.os.AsyncTask;

import com.fenrerel.ebusiness.r30.impl.M1ChargeCmd;
import com.fenrerel.ebusiness.r30.impl.R30CpuCard;
import com.fenrerel.ebusiness.r30.impl.R30M1Card;
import com.fenrerel.ebusiness.r30.impl.R30TransportCard;
import com.fenrerel.ebusiness.r30.impl.ReactAdpuCommand;
import com.fenrerel.ebusiness.r30.impl.ReactNfcCommand;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.nfc.utils.CardTypeEnum;
import com.ixtanix.r30.R30Context;
import com.ixtanix.r30.command.R30Adpu;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30ClientListener;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Nfc;
import com.ixtanix.r30.communication.result.R30Card;
import com.ixtanix.r30.communication.result.R30Result;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;

public class BleModule extends ReactContextBaseJavaModule implements R30ClientListener {
    /**
     * Null until the first startup task has run; findCard, removeCard, apdu and m1Write use it
     * directly, so startup must come first.
     */
    private R30Context context;
    /**
     * Settled by onStartupSuccess or onStartupFail and then cleared.
     */
    private Promise startupPromise;

    @ReactMethod
    public void startup(Promise promise) {
        startupPromise = promise;
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // Locking on the module keeps startup and shutdown tasks from running against the
                // context at the same time.
                synchronized (BleModule.this) {
                    if (context == null) {
                        context = new R30Context(getCurrentActivity());
                        context.setListener(BleModule.this);
                    } else {
                        // On a repeated startup the existing context is shut down and started
                        // again, keeping the listener set the first time.
                        context.shutdown();
                    }
                    context.startup();
                    return null;
                }
            }
        }.execute();
    }

    @ReactMethod
    public void shutdown() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                synchronized (BleModule.this) {
                    // Before any startup this does nothing; the context is kept so a later startup
                    // reuses it.
                    if (context != null) {
                        context.shutdown();
                    }
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Shared by findCard and findCardOnce; settled by onFindCard or onFindCardError.
     */
    private Promise findCardPromise;

    @ReactMethod
    public void findCard(Promise promise) {
        try {
            findCardPromise =promise;
            context.findCard();
        } catch (IOException e) {
            promise.reject("io", e.getMessage());
        }
    }
    @ReactMethod
    public void findCardOnce(Promise promise) {
        try {
            findCardPromise = promise;
            context.findCardOnce();
        } catch (IOException e) {
            promise.reject("io", e.getMessage());
        }
    }

    private Promise removeCardPromise;

    @ReactMethod
    public void removeCard(Promise promise) {

        try {
            removeCardPromise = promise;
            context.removeCard();
        } catch (IOException e) {
            promise.reject("io", e.getMessage());
        }
    }

    @ReactMethod
    public void apdu(ReadableArray apdu, Promise promise) {
        try {
            // The command settles the promise itself; this reject covers only a failure to queue
            // it.
            context.command(new ReactAdpuCommand(apdu, promise));
        } catch (IOException e) {
            promise.reject("io", e.getMessage());
        }
    }

    public BleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BleModule";
    }

    @Override
    public void onAdpu(R30Adpu adpu) {

    }

    @Override
    public void onRemoveCard(Object data) {
        if (removeCardPromise != null) {
            // An IOException payload rejects with code "io" and an empty message; any other
            // payload is resolved as it is.
            if (data instanceof IOException) {
                removeCardPromise.reject("io", "");
            } else {
                removeCardPromise.resolve(data);
            }
            removeCardPromise = null;
        }
    }

    @Override
    public void onStartupSuccess(String devId) {
        if (startupPromise != null) {
            WritableMap map = Arguments.createMap();
            map.putString("devId", devId);
            // hardwareId comes from the context's device name, next to the devId the reader
            // reported.
            map.putString("hardwareId", context.getDeviceName());
            startupPromise.resolve(map);
            startupPromise = null;
        }
    }

    @Override
    public void onStartupFail() {
        if (startupPromise != null) {
            startupPromise.reject("startupFail", "启动失败");
            startupPromise = null;
        }
    }

    @Override
    public void onFindCardError(Exception error) {
        if (findCardPromise != null) {
            // Checked in order, so an error matching more than one type gets the first code: io,
            // nfc, r30, then other.
            if (error instanceof IOException) {
                findCardPromise.reject("io", error.getMessage());
            } else if (error instanceof NfcException) {
                findCardPromise.reject("nfc", error.getMessage());
            } else if (error instanceof R30Exception) {
                findCardPromise.reject("r30", error.getMessage());
            } else {
                findCardPromise.reject("other", error.getMessage());
            }
            findCardPromise = null;
        }
    }

    @Override
    public R30Card createCard(R30Result r30Result, R30Client r30Client) throws IOException, NfcException {
        R30Card card = null;
        // A type code at or below NFC_S70 is handled as an M1 card; other codes go through the
        // select probes below.
        if (r30Result.getInt(3) <= R30Nfc.NFC_S70) {
            R30M1Card m1Card = new R30M1Card(r30Result.getData(2), r30Client);
            card = m1Card;
            try {
                m1Card.readCardInfo(r30Client);
            } catch (R30Exception | NfcException e) {
                // A failed M1 read still returns the card, with a fixed error message set on it.
                m1Card.setError("读卡失败,请重新贴卡");
            }
        } else {
            // probe transport application first, then fall back to the CPU card master file
            try {
                r30Client.getNfc().send("00A4040008A000000632010105");
                card = new R30TransportCard(r30Result.getData(2), r30Client);
            } catch (NfcException e) {
                try {
                    r30Client.getNfc().send("00a40000023f00");
                    card = new R30CpuCard(r30Result.getData(2), CardTypeEnum.Cpu, r30Client);
                } catch (NfcException e1) {
                    return null;
                }
            }
            try {
                // Only NfcException is caught here, so an R30Exception from this read leaves
                // createCard.
                card.readCardInfo(r30Client);
            } catch (NfcException e) {
                // Falls back to an M1 card with the same data; if that read fails too, the card is
                // returned with its error set.
                card = new R30M1Card(r30Result.getData(2), r30Client);
                try {
                    card.readCardInfo(r30Client);
                } catch (R30Exception | NfcException e1) {
                    card.setError("读卡失败,请重新贴卡");
                }
            }
        }

        return card;
    }

    /**
     * Replaced on every onFindCard, even with null and even when no promise is waiting; m1Write
     * charges whatever is stored.
     */
    private R30Card card;

    @Override
    public void onFindCard(R30Card card) {
        this.card = card;
        if (findCardPromise != null) {
            // A null card resolves, not rejects, with a map whose error key holds a fixed message.
            if(card==null){
                WritableMap data = Arguments.createMap();
                data.putString("error", "读卡失败，请重新贴卡");
                findCardPromise.resolve(data);
            }else{
                findCardPromise.resolve(card.toMap());
            }
            findCardPromise = null;
        }
    }

    private void sendEvent(String eventName, WritableMap data) {
        // JavaScript receives this through the device event emitter under eventName.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    @Override
    public void onDisconnected() {
        WritableMap data = Arguments.createMap();
        // The event carries an empty map; only its name signals the disconnect.
        sendEvent("bleDisconnect", data);
    }

    @Override
    public void onBeginFindCard() {

    }

    @ReactMethod
    public void m1Write(final ReadableMap data,final Promise promise) {
        try {
            context.command(new ReactNfcCommand() {
                @Override
                public void execute(R30Client client) throws Exception {
                    // The card is checked when the command runs on the client, not when m1Write
                    // queues it.
                    if (BleModule.this.card != null) {
                        String keyb = data.getString("keyb");
                        // Reads keyb, amt, his, charge and validateDate from the JavaScript map;
                        // amt is read as an int fee.
                        int fee = data.getInt("amt");
                        String his = data.getString("his");
                        String charge = data.getString("charge");
                        String date = data.getString("validateDate");
                        M1ChargeCmd cmd = new M1ChargeCmd(keyb, fee, his, charge, date);
                        try {
                            BleModule.this.card.charge(cmd);
                            WritableMap map = Arguments.createMap();
                            map.putInt("flag",0);
                            // Success resolves with flag 0.
                            promise.resolve(map);
                        } catch (Exception e) {
                            // A failed charge also resolves, with flag 1 and the M1 card's step;
                            // the cast requires the stored card to be an R30M1Card.
                            R30M1Card m1 = (R30M1Card) BleModule.this.card;
                            WritableMap map = Arguments.createMap();
                            map.putInt("flag",1);
                            map.putInt("step",m1.getStep());
                            promise.resolve(map);
                        }
                    } else {
                        promise.reject("card", "card is null");
                    }
                }
            });
        } catch (IOException e) {
            // Reached only when the command cannot be queued; it is rejected with code "io".
            promise.reject("io", "thread is null");
        }
    }
}
