/*
 * Reports an ID-card reader session to the UI, from scanning and connecting to the reader, through
 * card presence, to the parsed BTCardReader.Info. These events come on top of the timeout and stop
 * events inherited from BaseBleCallBack.
 */
package com.jallatro.base.thridparty.ble.callback;

import com.jallatro.base.thridparty.ble.model.BTCardReader;

public interface IDCardReadCallBack extends BaseBleCallBack{

    /** 开始扫描 */
    void onStartScan();
    /** 发生错误 */
    void onError(String info);

    /** 连接上蓝牙设备-表示://BLE的名称//BLE的MAC地址 */
    void onConnectedBLe(String BLeName, String BLeMAC);
    /** 断开了蓝牙设备的链接：没有连接上线性身份证阅读器 */
    void onLostBle(String BLeName, String BLeMAC);

    /** 当前没有放置身份证 */
    void noIDCard();
    /** 正在读取身份证的信息 */
    void onScaningIDCard();
    /** 扫描身份证的信息 */
    void onScanIDCardInfo(BTCardReader.Info info);
}
