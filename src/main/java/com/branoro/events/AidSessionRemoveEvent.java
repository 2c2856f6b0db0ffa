/*
 * Carries one int aidType, given at construction and replaceable later through the setter.
 */
package com.branoro.events;

public class AidSessionRemoveEvent {

    private int aidType;

    public AidSessionRemoveEvent(int aidType) {
        this.aidType = aidType;
    }

    public int getAidType() {
        return aidType;
    }

    public void setAidType(int aidType) {
        this.aidType = aidType;
    }
}
