/*
 * Keeps a set of SDK event listeners and delivers events to them on the main thread, and routes
 * internal events by code to other managers. dispatchSDKEvent calls listeners directly when
 * already on the main thread and otherwise posts one runnable to the main looper.
 * dispatchInternalEvent sends login, logout, add and bind events to the manager registered as
 * "device_manager" and returns its error message. Status report and status-off events go to
 * DevicePoolManager and yield null.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import com.branoro.msmartsdk.access.EventCode;

public class MSmartEventCenter {
    private static final MSmartEventCenter INSTANCE = new MSmartEventCenter();

    public static MSmartEventCenter getInstance() {
        return INSTANCE;
    }

    private MSmartEventCenter() {

    }

    /**
     * A copy-on-write set ignores duplicate registrations and iterates over a snapshot, so
     * listeners may register or unregister during dispatch without a
     * ConcurrentModificationException.
     */
    private final Set<MSmartEventListener> mEventListenerSet = new CopyOnWriteArraySet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void registerSDKEvent(MSmartEventListener listener) {
        // Null listeners are silently ignored here and in unRegisterSDKEvent.
        if (listener != null) {
            mEventListenerSet.add(listener);
        }
    }

    public void unRegisterSDKEvent(MSmartEventListener listener) {
        if (listener != null) {
            mEventListenerSet.remove(listener);
        }
    }

    public void dispatchSDKEvent(final MSmartEvent event) {
        if (Utils.isMainThread()) {
            for (MSmartEventListener listener : mEventListenerSet) {
                listener.onSDKEventNotify(event);
            }
        } else {
            // On this path delivery happens later, so the caller returns before listeners run. The
            // set is read when the runnable runs, not when it was posted.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (MSmartEventListener listener : mEventListenerSet) {
                        listener.onSDKEventNotify(event);
                    }
                }
            });
        }
    }

    public MSmartErrorMessage dispatchInternalEvent(MSmartEvent event) {
        MSmartErrorMessage message;
        switch (event.eventCode) {
            case EventCode.EVENT_CODE_LOGIN_SUCCESS:
            case EventCode.EVENT_CODE_LOGOUT_SUCCESS:
            case EventCode.EVENT_CODE_ADD_DEVICE:
            case EventCode.EVENT_CODE_BIND_DEVICE:
                // The object registered under "device_manager" must implement
                // MSmartEventDispatcher for this cast to succeed.
                MSmartEventDispatcher dispatcher = (MSmartEventDispatcher) MSmartSDK.getInstance().getSDKManager("device_manager");
                message = dispatcher.dispatchSDKEvent(event);
                break;
            case EventCode.EVENT_CODE_DEVICE_STATUS_REPORT:
            case EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_OFF:
                // No break follows, so execution continues into default and these codes also
                // return null.
                DevicePoolManager.getInstance().dispatchSDKEvent(event);
            default:
                message = null;
                break;
        }
        return message;
    }
}
