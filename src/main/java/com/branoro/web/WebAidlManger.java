package com.branoro.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.branoro.IApplication;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.impl.ICallbackImpl;

import org.greenrobot.eventbus.EventBus;

/**
 * The H5 side's link to the main process: binds WebService, keeps its binder pool and hands out
 * each service's interface. The first getInterface() starts the binding; WebServiceConnectEvent
 * (sticky) tells when the pool is there. Until then, and after the service goes away, every getter
 * answers null.
 */
public class WebAidlManger {

    private static WebAidlManger instance;

    private IBinderPool binderPool;
    private final ICallbackImpl callback = new ICallbackImpl();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderPool = IBinderPool.Stub.asInterface(service);
            try {
                binderPool.registerCallback(callback);
            } catch (RemoteException e) {
                MLog.e(e);
            }
            EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.Status.Connected));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binderPool = null;
            EventBus.getDefault().postSticky(new WebServiceConnectEvent(WebServiceConnectEvent.Status.Disconnected));
        }
    };

    private WebAidlManger() {
    }

    public static synchronized WebAidlManger getInterface() {
        if (instance == null) {
            instance = new WebAidlManger();
            instance.bind(CommonApplication.getAppContext());
        }
        return instance;
    }

    private void bind(Context context) {
        Intent intent = new Intent(context, WebService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private IBinder query(String binderCode) throws RemoteException {
        IBinderPool pool = binderPool;
        if (pool == null) {
            throw new RemoteException("WebService is not connected");
        }
        return pool.queryBinder(binderCode);
    }

    /** A service the app adds to the pool (CommonApplication.matchBinder); null when it can't be had. */
    public IBinder getCustom(String binderCode) {
        try {
            return query(binderCode);
        } catch (RemoteException e) {
            MLog.e(e);
            return null;
        }
    }

    public IApplication getIApplication() {
        return IApplication.Stub.asInterface(getCustom(IApplication.class.getName()));
    }

    public IModule getIModule() {
        return IModule.Stub.asInterface(getCustom(IModule.class.getName()));
    }

    public IAttachment getIAttachment() {
        return IAttachment.Stub.asInterface(getCustom(IAttachment.class.getName()));
    }

    public IMap getIMap() {
        return IMap.Stub.asInterface(getCustom(IMap.class.getName()));
    }

    public IPlugin getIPlugin() {
        return IPlugin.Stub.asInterface(getCustom(IPlugin.class.getName()));
    }

    public IIM getIIM() {
        return IIM.Stub.asInterface(getCustom(IIM.class.getName()));
    }

    public IWallet getIWallet() {
        return IWallet.Stub.asInterface(getCustom(IWallet.class.getName()));
    }

    public IPermissions getIPermissions() {
        return IPermissions.Stub.asInterface(getCustom(IPermissions.class.getName()));
    }

    public ICountly getICountly() {
        return ICountly.Stub.asInterface(getCustom(ICountly.class.getName()));
    }
}
