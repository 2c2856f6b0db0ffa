/*
 * Reports success for any door without touching hardware. openDoor passes the door to the
 * superclass and immediately calls onResponse, which sends a fixed success text with code 1.
 */
package com.raltero.open.door.impl.door;

import android.content.Context;

import com.raltero.open.door.beans.DoorInfo;

/**
 * 立刻开门，直接返回开门成功
 */
public final class InstantDoor extends AbstractDoor {


    @Override
    public boolean isEnvironmentOk() {
        return true;
    }

    @Override
    public void connect() {

    }

    @Override
    public void onResponse(int code) {
        // The code argument is ignored, and nothing is sent when either the listener or doorInfo
        // is null.
        if (openDoorListener != null && doorInfo != null) {
            openDoorListener.onOpenResult(doorInfo, "成功!", 1);
            openDoorListener.onAfterOpenResult(doorInfo, "成功!", 1);
        }
        unRegist();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void unRegist() {

    }

    @Override
    public void prepareOpen() {
        if (openDoorListener != null && doorInfo != null) {
            openDoorListener.onPrepareOpen("正在开门");
        }
    }

    @Override
    public void initDoor(Context context) {

    }

    @Override
    public void openDoor(DoorInfo doorInfo) {
        super.openDoor(doorInfo);
        onResponse(0);
    }
}
