/*
 * Maps Bluetooth status codes to progress texts and passes them to onOpening, which this class
 * overrides to drop them, so none of them reach the listener's updateProgress. Preparation and
 * result events go unchanged to the base class, which forwards preparation to the listener and
 * does nothing with results.
 */
package com.raltero.open.door.impl.listener;

import com.raltero.open.door.beans.DoorInfo;

public class BluetoothStatusCallback extends DoorStatusCallbackImpl {


    @Override
    public void onHandlerStatus(int status, Object obj) {
        // Codes 1, 3, 4, 5, 11, 12 and 13 each pick one fixed message; any other code falls to
        // default and does nothing.
        switch (status) {
            default:
                break;
            case 1:
                onOpening("正在搜索  亲可以靠近一点点哦!");
                break;
            case 3:
                onOpening("正在开门哦  请等一下下...");
                break;
            case 4:
                onOpening("正在打开蓝牙,请稍候");
                break;
            case 5:
                onOpening("蓝牙已开启,请重新开门");
                break;
            case 11:
                onOpening("读取蓝牙返回数据失败");
                break;
            case 12:
                onOpening("蓝牙正在配对,请稍后重试");
                break;
            case 13:
                onOpening("蓝牙没有配对,请先配对后重试");
                break;


        }
    }

    @Override
    public void onOpening(String msg) {
        // 不转发进度消息
    }

    @Override
    public void onPrepareOpen(String msg) {
        super.onPrepareOpen(msg);
    }

    @Override
    public void onOpenResult(DoorInfo doorInfo, String message, int openResponseState) {
        super.onOpenResult(doorInfo, message, openResponseState);
    }
}
