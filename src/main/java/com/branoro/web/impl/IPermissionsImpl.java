package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IPermissions;
import com.branoro.web.cb.IPermissionCallback;

import io.reactivex.functions.Consumer;

/**
 * Asks the user for runtime permissions on a page's behalf; answers whether all were granted.
 */
public class IPermissionsImpl extends IPermissions.Stub {
    @Override
    public void request(String[] permissions, final IPermissionCallback cb) throws RemoteException {
        RxPermissionsUtils.request(CommonApplication.getApp(), permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        cb.onResult(granted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        cb.onResult(false);
                    }
                });
    }
}
