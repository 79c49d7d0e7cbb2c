package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.communication.R30Exception;
import com.facebook.react.bridge.Callback;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class ReactR30Command  extends R30Command {
    /**
     * Held weakly so that a queued command does not keep the JavaScript callback alive. It may
     * already be cleared when the command finishes.
     */
    private WeakReference<Callback> callback;
    public ReactR30Command(Callback callback) {
        this.callback = new WeakReference<>(callback);
    }

    protected Callback getCallback(){
        return callback.get();
    }

    /**
     * Does nothing if the callback has already been collected.
     */
    protected void invoke(Object arg){
        Callback callback = getCallback();
        if(callback!=null){
            callback.invoke(arg);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onException(Exception e) {
        if(e instanceof IOException){

        }else if(e instanceof R30Exception){

        }
    }

    @Override
    public void onPostSuccess() {

    }

    @Override
    public void onPostException() {

    }
}
