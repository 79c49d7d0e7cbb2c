/*
 * Single callback that an owner of R30Client implements; R30ClientListener extends it.
 */
package com.ixtanix.r30.communication;

public interface R30ClientConn {

    void onDisconnected();


}
