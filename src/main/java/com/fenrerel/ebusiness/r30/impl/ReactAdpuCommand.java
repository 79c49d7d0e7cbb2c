/*
 * Runs a batch of APDU strings from JavaScript over the reader's NFC channel when the R30 client
 * executes this command. Each response string is collected into an array that is resolved through
 * the promise. The first APDU that fails rejects the promise instead, with the parsed error text
 * as the code and the failing APDU as the message.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.nfc.NfcResponse;
import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30Nfc;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

public class ReactAdpuCommand extends R30Command {

    /**
     * Carries the APDU that failed and the error text from parseException; execute turns these
     * into the reject code and message.
     */
    public static class ReactApduException extends Exception{
        private String apdu;
        private String error;

        public ReactApduException(String apdu, String error) {
            this.apdu = apdu;
            this.error = error;
        }

        public String getApdu() {
            return apdu;
        }

        public String getError() {
            return error;
        }
    }

    /**
     * One entry per JavaScript element, and each entry yields one result string at the same index.
     */
    private ReadableArray apdus;
    /**
     * Settled by execute; the lifecycle callbacks below never touch it.
     */
    private Promise promise;

    public ReactAdpuCommand(ReadableArray apdus,Promise promise) {
        this.apdus = apdus;
        this.promise = promise;
    }

    @Override
    public void execute(R30Client client) throws Exception {
        R30Nfc nfc = client.getNfc();
        WritableArray arr = Arguments.createArray();
        int c = apdus.size();
        for(int i=0;i<c;i++){
            try {
                String cmd = apdus.getString(i);
                // comma-separated apdus are sent in order; only the last response is kept
                if(cmd.contains(",")){
                    // For example, "A,B" sends A and then B and pushes only B's response, so the
                    // result array still has one entry for this element.
                    String []args = cmd.split(",");
                    NfcResponse response = null;
                    for(String arg:args){
                         response = send(nfc,arg);
                    }
                    String result = response.getStr();
                    arr.pushString(result);
                }else{
                    NfcResponse response = send(nfc, cmd);
                    String result = response.getStr();
                    arr.pushString(result);
                }
            } catch (ReactApduException e) {
                // The return skips the resolve below, so responses already gathered for earlier
                // elements are dropped.
                promise.reject(e.getError(),e.getApdu());
                return;
            }
        }
        promise.resolve(arr);
    }

    /**
     * Every exception from the send is turned into ReactApduException, so execute needs only one
     * catch.
     */
    private NfcResponse send(R30Nfc nfc,String apdu) throws ReactApduException {
        try {
            return nfc.send(apdu);
        } catch (Exception e) {
            throw new ReactApduException(apdu, parseException(e));
        }
    }

    /**
     * Results reach JavaScript only through the promise, so these callbacks have nothing to
     * report.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onPostSuccess() {

    }

    @Override
    public void onPostException() {

    }
}
