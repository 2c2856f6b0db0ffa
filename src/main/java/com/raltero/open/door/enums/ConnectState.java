package com.raltero.open.door.enums;

/**
 * Door connection states. Each code from 1 to 14 is distinct, so a new state needs a new number.
 */
public interface ConnectState {
    int OPENSTATU_SEARCHING = 1;//扫描蓝牙
    int OPENSTATU_SEARCHING_FAIL = 2;//搜索蓝牙失败
    int OPENSTATU_OPENING_DOOR = 3;//正在开门
    int OPENSTATU_OPENING_BLUETOOTH = 4;//正在打开蓝牙
    int OPENSTATU_OPENING_BLUETOOTH_OK = 5;//打开蓝牙成功
    int OPENSTATU_OPENING_BLUETOOTH_FAIL = 6;//打开蓝牙失败
    int OPENSTATU_WIFI_CONNECT = 7;//wifi门连接
    int OPENSTATU_WIFI_CONNECT_TIMEOUT = 8;//wifi门连接超时
    int OPENSTATU_CONNECT_BLUE_FAIL = 9;//蓝牙连不上
    int OPENSTATU_NOT_CONNECTED_BLUE = 10;// 未连接蓝牙
    int OPENSTATU_READ_BLUE_DATA_FIAL = 11; //读蓝牙数据失败
    int OPENSTATU_BOND_BONDING = 12;//正在配对
    int OPENSTATU_BOND_NONE = 13; // 未配对


    int WIFI_PORT_EXCEPTION = 14; // wifi 端口异常
}
