/*
 * Push message for event code 0x6020 that exposes a tips string and returns that code.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class UserLogin extends DataPushMsg {

    public int eventCode = 0x6020;
    private String tips;

    @Override
    public String getTips() {
        return tips;
    }

    @Override
    public int getEventCode() {
        return this.eventCode;
    }
}
