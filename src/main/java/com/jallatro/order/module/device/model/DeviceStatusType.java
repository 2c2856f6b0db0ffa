/*
 * Integer status codes for finished and sign-in states, 1 to 4, with 0 standing for all of them.
 */
package com.jallatro.order.module.device.model;

public interface DeviceStatusType {
    /**
     * 已完成
     */
    public static final int HAS_FINISHED = 1;

    /**
     * 未完成
     */
    public static final int NO_FINISH = 2;

    /**
     * 有已签到
     */
    public static final int HAS_SIGNED = 3;

    /**
     * 还没签到
     */
    public static final int NO_SIGN = 4;

    /**
     * 全部
     */
    public static final int ALL = 0;
}
