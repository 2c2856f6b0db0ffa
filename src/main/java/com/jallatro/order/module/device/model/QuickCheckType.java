/*
 * Check-type codes that DeviceInfo.getCheckType switches on. Codes 1, 3 and 5 appear there only as
 * literals.
 */
package com.jallatro.order.module.device.model;

public interface QuickCheckType {
    /**
     * 错误
     */
    public static final int NO = -1;

    /**
     * 无
     */
    public static final int MIXING = 0;

    /**
     * 二维码
     */
    public static final int QRCODE = 2;

    /**
     * NFC
     */
    public static final int NFC = 4;
}
