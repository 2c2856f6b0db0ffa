package com.branoro.msmartsdk.openapi.event;

import android.os.Bundle;

/**
 * SDK事件：事件码、描述和附加数据
 */
public class MSmartEvent {

    public final int eventCode;

    public final String eventMessage;

    private Bundle extraData;

    public MSmartEvent(int eventCode, String eventMessage) {
        this(eventCode, eventMessage, null);
    }

    public MSmartEvent(int eventCode, String eventMessage, Bundle extraData) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
        this.extraData = extraData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return "MSmartEvent{eventCode=" + eventCode + ", eventMessage='" + eventMessage + "', extraData=" + extraData + '}';
    }
}
