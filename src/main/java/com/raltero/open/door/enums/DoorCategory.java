/*
 * Lists the kinds of door device the library recognises, each carrying a Chinese display label
 * that getName returns.
 */
package com.raltero.open.door.enums;

public enum DoorCategory {
    UHOME_NET("网络门"), UHOME_BLUETOOTH("安家苑蓝牙门"), UHOME_2DCODE("二维码门"),NEWUHOME_WIFI("新安家苑门"),QINLIN_WIFI("亲邻科技门"),DAHAO_BLE("大豪蓝牙门"),IKEY_BLUETOOTH("智锁ikey"),UNKNOWN_DEVICE("未知设备");

    private String name;

    private DoorCategory(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }

}
