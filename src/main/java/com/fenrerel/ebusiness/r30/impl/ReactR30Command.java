package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.communication.R30Exception;
import com.facebook.react.bridge.Callback;

import java.io.IOException;

public abstract class ReactR30Command  extends R30Command {
    /**
     * Held by the command until it runs, so the JavaScript callback gets its answer.
     */
    private Callback callback;
    public ReactR30Command(Callback callback) {
        this.callback = callback;
    }

    protected Callback getCallback(){
        return callback;
    }

    /**
     * Does nothing if there is no callback.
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
