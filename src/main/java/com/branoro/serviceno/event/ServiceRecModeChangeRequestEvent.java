/*
 * Requests a receive-mode change for one service, identified by its id. The mode is meant to be
 * one of the three REC_MODE_ constants, but the constructor and setters store any int. The
 * no-argument constructor leaves both fields at 0, which equals REC_MODE_NORMAL.
 */
package com.branoro.serviceno.event;

public class ServiceRecModeChangeRequestEvent {

    private int serviceId;

    private int mode;

    public static final int REC_MODE_NORMAL = 0;// 正常接收
    public static final int REC_MODE_MUTE = 1;// 免打扰
    public static final int REC_MODE_AID = 2;// 辅助

    public ServiceRecModeChangeRequestEvent(){
    }

    public ServiceRecModeChangeRequestEvent(int serviceId, int mode) {
        this.serviceId = serviceId;
        this.mode = mode;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
