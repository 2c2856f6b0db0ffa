package com.branoro.web.sncode.rest.result;

/**
 * Answer of the appliance SN check: callbackStatus "1" or "3" the code may be used, "2" it is
 * already in use.
 */
public class SnRequestResult {

    private String callbackStatus;

    public String getCallbackStatus() {
        return callbackStatus;
    }
}
