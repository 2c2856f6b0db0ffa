package com.raltero.open.door.impl.door;

import android.content.Context;

import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.impl.listener.DoorStatusCallbackImpl;

/**
 * One kind of door. SegiOpenDoorAPIImpl creates one per DoorCategory, calls initDoor once, then
 * addOpenListener and openDoor for each attempt. A door reports progress through
 * onHandlerStatus/onPrepareOpen and the outcome through onOpenResult and onAfterOpenResult of its
 * listener; the subclasses name that listener openListener or openDoorListener, and both names
 * hold the same object.
 */
public abstract class AbstractDoor {

    /** The door of the running attempt; subclasses clear it when the attempt ends. */
    protected DoorInfo doorInfo;

    protected DoorStatusCallbackImpl openListener;

    protected DoorStatusCallbackImpl openDoorListener;

    /**
     * Replaces the listener of this door and returns the door, so a call can be chained with
     * openDoor.
     */
    public AbstractDoor addOpenListener(DoorStatusCallbackImpl listener) {
        this.openListener = listener;
        this.openDoorListener = listener;
        return this;
    }

    public DoorInfo getDoorInfo() {
        return doorInfo;
    }

    /**
     * Starts an attempt on the given door. The base keeps the door and hands it to the listener,
     * whose progress messages are about that door; the subclass then prepares and opens.
     */
    public void openDoor(DoorInfo info) {
        this.doorInfo = info;
        if (openListener != null) {
            openListener.setDoorInfo(info);
        }
    }

    public abstract void initDoor(Context context);

    protected abstract boolean isEnvironmentOk();

    protected abstract void connect();

    protected abstract void onResponse(int code);

    protected abstract void prepareOpen();

    protected abstract void unRegist();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();
}
