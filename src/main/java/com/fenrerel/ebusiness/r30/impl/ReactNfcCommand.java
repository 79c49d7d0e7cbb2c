/*
 * Lets a command supply only execute, by giving the four R30Command callbacks empty bodies.
 */
package com.fenrerel.ebusiness.r30.impl;

import com.ixtanix.r30.command.R30Command;

public abstract class ReactNfcCommand extends R30Command {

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
