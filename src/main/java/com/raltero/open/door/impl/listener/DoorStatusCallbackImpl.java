/*
 * Base for status callbacks: subclasses turn raw status codes into messages in onHandlerStatus,
 * and the shared helpers forward progress, preparation and results to one OpenResultListener. Call
 * setDoorInfo and addOpenResultListener first, because progress and preparation send the stored
 * door, and every forward is skipped while no listener is set.
 */
package com.raltero.open.door.impl.listener;

import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.interfaces.OpenResultListener;

public abstract class DoorStatusCallbackImpl {
    private OpenResultListener openResultListener;
    protected DoorInfo doorInfo;

    public abstract void onHandlerStatus(int status, Object obj);

    /**
     * 处理开门过程中的进度消息
     *
     * @param message 进度消息
     */
    public void onOpening(String message) {
        if (openResultListener != null) {
            openResultListener.updateProgress(doorInfo, message);
        }
    }

    /**
     * Unlike onOpening and onPrepareOpen, this sends the DoorInfo argument, not the stored field.
     */
    public void onAfterOpenResult(DoorInfo doorInfo, String message,int status) {
        if (openResultListener != null) {
            openResultListener.afterOpenResult(doorInfo, message,status);
        }
    }

    /**
     * 准备开门
     */
    public void onPrepareOpen(String message) {
        if (openResultListener != null)
            openResultListener.beforeOpen(doorInfo, message);
    }


    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void addOpenResultListener(OpenResultListener listener) {
        openResultListener = listener;
    }

    /**
     * 如果有必要，则可以在子类重写此方法，处理结果信息
     */
    public void onOpenResult(DoorInfo doorInfo, String message, int openResponseState) {
    }

    public DoorInfo getDoorInfo() {
        return doorInfo;
    }

    public void setDoorInfo(DoorInfo doorInfo) {
        this.doorInfo = doorInfo;
    }
}
