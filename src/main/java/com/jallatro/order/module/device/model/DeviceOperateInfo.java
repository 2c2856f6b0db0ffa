/*
 * Pairs an image resource and an operation label with an id, such as one of the six constants
 * below, from the device ledger (0) to device info (5).
 */
package com.jallatro.order.module.device.model;

public class DeviceOperateInfo {
    public static final int SHEBEI_TAIZHANG = 0; //设备台账
    public static final int PATROL_RECORD = 1;   //巡检记录
    public static final int BAOYANG_RECORD = 2; //保养记录
    public static final int CHAOBIAO_RECORD = 3; //抄表记录
    public static final int BAOZHANG_RECORD = 4; //报修记录
    public static final int DEVICE_INFO = 5; //设备信息

    public int imageRes;
    public String operation;
    public int id;

    public DeviceOperateInfo(int imageRes,String operation,int id) {
        this.imageRes = imageRes;
        this.operation = operation;
        this.id = id;
    }
}
