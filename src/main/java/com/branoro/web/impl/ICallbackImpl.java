/*
 * Receives event objects pushed over binder from another process and publishes them again on this
 * process's default EventBus. Local subscribers then handle module refresh, location, login,
 * kick-out, payment, VPN, face-id, invoice, file and cache-clearing events as if they had been
 * posted locally. Every callback method hands its event to one shared filter, post, which decides
 * whether the event is published.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.events.AidlFileCallBackEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.AidlWXPayResultEvent;
import com.branoro.events.ClearCookieEvent;
import com.branoro.events.FaceIdResultEvent;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.VPNResultEvent;
import com.branoro.events.WxInvoiceEvent;
import com.branoro.map.sdk.event.AidlBroadcastEvent;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.web.cb.ICallback;

import org.greenrobot.eventbus.EventBus;

public class ICallbackImpl extends ICallback.Stub {

    @Override
    public void moduleChangeEvent(RefreshModuleChangeEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void moduleProgressEvent(RefreshModuleProgressEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void moduleFailEvent(RefreshModuleFailEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void mapLocationEvent(UpdatingMapLocationEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void loginEvent(LoginEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void refreshWebEvent(RefreshWebEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void kickedEvent(AidlKickedEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void loginFailedEvent(AidlLoginFailedEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void payResultEvent(AidlWXPayResultEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void vpnResultEvent(VPNResultEvent event) throws RemoteException {
        post(event);
    }


    @Override
    public void faceIdResultEvent(FaceIdResultEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void wxInvoiceEvent(WxInvoiceEvent event) throws RemoteException {
        post(event);
    }

    @Override
    public void fileCallBackEvent(AidlFileCallBackEvent event) throws RemoteException {
        post(event);
    }

    /**
     * Despite the method name, nothing is cleared here; the event is published like every other
     * one and subscribers do the work.
     */
    @Override
    public void clearWebCache(ClearCookieEvent event) throws RemoteException {
        post(event);
    }

    /**
     * Events whose fromSameProcess() returns true are dropped, and the rest go to
     * EventBus.getDefault(). Every callback passes through here, so changing this rule affects all
     * event kinds at once. Each event type handed in must extend AidlBroadcastEvent.
     */
    private void post(AidlBroadcastEvent event) {
        if (!event.fromSameProcess()) {
            EventBus.getDefault().post(event);
        }
    }
}
