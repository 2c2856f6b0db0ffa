/*
 * Bound service that hands remote clients binders by name and pushes app events back to them. A
 * client binds, receives a pool stub, calls queryBinder with an interface's class name to get a
 * new implementation, and may register an ICallback. The service subscribes to EventBus in
 * onCreate. Each subscribed event type arrives on the main thread and goes to handleCallback,
 * which calls the matching ICallback method on each registered client. The binder stubs and the
 * event handlers share the callback list, and onDestroy unsubscribes and then kills it.
 */
package com.branoro.web;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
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
import com.branoro.web.impl.IApplicationImpl;
import com.branoro.web.impl.IAttachmentImpl;
import com.branoro.web.impl.ICountlyImpl;
import com.branoro.web.impl.ICourseImpl;
import com.branoro.web.impl.IGoogleMapImpl;
import com.branoro.web.impl.IIMImpl;
import com.branoro.web.impl.IMapImpl;
import com.branoro.web.impl.IModuleImpl;
import com.branoro.web.impl.IPermissionsImpl;
import com.branoro.web.impl.IPluginImpl;
import com.branoro.web.impl.IServiceNoImpl;
import com.branoro.web.impl.ISettingImpl;
import com.branoro.web.impl.IWalletImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebService extends Service {
    /**
     * Holds the remote clients' ICallback objects. RemoteCallbackList drops a client's entry when
     * its process dies, and this list is walked only between beginBroadcast and finishBroadcast in
     * handleCallback.
     */
    private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<>();

    public WebService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new pool stub, but all stubs share mCallbacks, so a callback
        // registered through any of them gets every broadcast.
        return new IBinderPool.Stub() {
            @Override
            public IBinder queryBinder(String binderCode) throws RemoteException {
                // Picks the implementation by comparing the code with each interface's class name,
                // so clients must pass exactly that name, for example IMap.class.getName(). Every
                // call builds a new instance, and nothing is cached.
                IBinder binder;
                if (TextUtils.equals(binderCode, IModule.class.getName())) {
                    binder = new IModuleImpl();
                } else if (TextUtils.equals(binderCode, IApplication.class.getName())) {
                    binder = new IApplicationImpl();
                } else if (TextUtils.equals(binderCode, IAttachment.class.getName())) {
                    binder = new IAttachmentImpl();
                } else if (TextUtils.equals(binderCode, IMap.class.getName())) {
                    binder = new IMapImpl();
                } else if (TextUtils.equals(binderCode, IGoogleMap.class.getName())) {
                    binder = new IGoogleMapImpl();
                } else if (TextUtils.equals(binderCode, IServiceNo.class.getName())) {
                    binder = new IServiceNoImpl();
                } else if (TextUtils.equals(binderCode, ICourse.class.getName())) {
                    binder = new ICourseImpl();
                } else if (TextUtils.equals(binderCode, ICountly.class.getName())) {
                    binder = new ICountlyImpl();
                } else if (TextUtils.equals(binderCode, IPlugin.class.getName())) {
                    binder = new IPluginImpl();
                }else if (TextUtils.equals(binderCode, IIM.class.getName())) {
                    binder = new IIMImpl();
                }else if (TextUtils.equals(binderCode, ISetting.class.getName())) {
                    binder = new ISettingImpl();
                } else if (TextUtils.equals(binderCode, IWallet.class.getName())){
                    binder = new IWalletImpl();
                } else if (TextUtils.equals(binderCode, IPermissions.class.getName())){
                    binder = new IPermissionsImpl();
                } else {
                    // Any other code goes to the application's matchBinder, and its result is
                    // returned as is.
                    binder = CommonApplication.getApp().matchBinder(binderCode);
                }
                return binder;
            }

            @Override
            public void registerCallback(ICallback callback) throws RemoteException {
                // Null callbacks are ignored, and RemoteCallbackList keeps a binder only once even
                // if it is registered again.
                if (callback != null) {
                    mCallbacks.register(callback);
                }
            }

            @Override
            public void unregisterCallback(ICallback callback) throws RemoteException {
                if (callback != null) {
                    // Also guarded against null, and unregistering a callback that was never
                    // registered has no effect.
                    mCallbacks.unregister(callback);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribing here means events posted before onCreate or after onDestroy never reach
        // clients.
        EventBus.getDefault().register(this);

    }

    /**
     * Sends one event to each registered client and picks the ICallback method from the event's
     * type. A null event does nothing.
     */
    private void handleCallback(AidlBroadcastEvent broadcastEvent) {
        if (broadcastEvent != null) {
            // beginBroadcast takes a snapshot of len callbacks, so a registration made during the
            // loop only affects the next broadcast.
            int len = mCallbacks.beginBroadcast();
            try {
                Class clazz = broadcastEvent.getClass();
                for (int i = 0; i < len; i++) {
                    try {
                        // clazz.isAssignableFrom(X.class) is true when X is the event's own class
                        // or a subtype of it. The first matching branch wins, and an event whose
                        // type matches no branch calls nothing.
                        if (clazz.isAssignableFrom(RefreshModuleChangeEvent.class)) {
                            mCallbacks.getBroadcastItem(i).moduleChangeEvent((RefreshModuleChangeEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(RefreshModuleProgressEvent.class)) {
                            mCallbacks.getBroadcastItem(i).moduleProgressEvent((RefreshModuleProgressEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(RefreshModuleFailEvent.class)) {
                            mCallbacks.getBroadcastItem(i).moduleFailEvent((RefreshModuleFailEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(UpdatingMapLocationEvent.class)) {
                            mCallbacks.getBroadcastItem(i).mapLocationEvent((UpdatingMapLocationEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(LoginEvent.class)) {
                            mCallbacks.getBroadcastItem(i).loginEvent((LoginEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(AidlLoginFailedEvent.class)) {
                            mCallbacks.getBroadcastItem(i).loginFailedEvent((AidlLoginFailedEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(RefreshWebEvent.class)) {
                            mCallbacks.getBroadcastItem(i).refreshWebEvent((RefreshWebEvent) broadcastEvent);
                        } else if (broadcastEvent instanceof AidlKickedEvent) {
                            mCallbacks.getBroadcastItem(i).kickedEvent((AidlKickedEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(AidlWXPayResultEvent.class)) {
                            mCallbacks.getBroadcastItem(i).payResultEvent((AidlWXPayResultEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(VPNResultEvent.class)) {
                            mCallbacks.getBroadcastItem(i).vpnResultEvent((VPNResultEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(FaceIdResultEvent.class)) {
                            mCallbacks.getBroadcastItem(i).faceIdResultEvent((FaceIdResultEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(WxInvoiceEvent.class)) {
                            mCallbacks.getBroadcastItem(i).wxInvoiceEvent((WxInvoiceEvent) broadcastEvent);
                        }else if (clazz.isAssignableFrom(AidlFileCallBackEvent.class)){
                            mCallbacks.getBroadcastItem(i).fileCallBackEvent((AidlFileCallBackEvent) broadcastEvent);
                        } else if (clazz.isAssignableFrom(ClearCookieEvent.class)){
                            mCallbacks.getBroadcastItem(i).clearWebCache((ClearCookieEvent) broadcastEvent);
                        }
                    } catch (RemoteException e) {
                        MLog.e(e);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            // Sits after both catches, so the broadcast is closed after a caught exception too.
            // RemoteCallbackList rejects a new beginBroadcast while one is still open.
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Every subscriber runs on the main thread, so broadcasts never overlap, as RemoteCallbackList
     * requires. Each subscriber just forwards its event to handleCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlKickedEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlWXPayResultEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlFileCallBackEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VPNResultEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceIdResultEvent event) {
        handleCallback(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxInvoiceEvent event) {
        handleCallback(event);
    }

    /**
     * ClearCookieEvent reaches clients through clearWebCache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearCookieEvent event) {
        handleCallback(event);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Returns Service's default of false, so onRebind above is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before kill so that no event is broadcast to a disabled list. kill
        // unregisters every client and makes later register calls fail.
        EventBus.getDefault().unregister(this);
        mCallbacks.kill();
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
}
