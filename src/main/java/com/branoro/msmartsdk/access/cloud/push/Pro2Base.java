/*
 * Push message for event code 0x6019 whose content is read through the inherited push content.
 */
package com.branoro.msmartsdk.access.cloud.push;

public class Pro2Base extends DataPushMsg {

    public int eventCode = 0x6019;
    private String content;

    private String getContent() {
        return this.getPushContent();
    }

    @Override
    public int getEventCode() {
       return this.eventCode;
    }
}
