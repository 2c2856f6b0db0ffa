/*
 * Ignores every status code; only the inherited listener forwarding remains active.
 */
package com.raltero.open.door.impl.listener;

public class NoOpStatusCallback extends DoorStatusCallbackImpl {


    @Override
    public void onHandlerStatus(int status, Object obj) {

    }
}
