package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.IModule;

public class IModuleImpl extends IModule.Stub {
    @Override
    public void pwdLogin(String userName, String password) throws RemoteException {
        ModuleBean.getInstance(CommonApplication.getApp()).pwdLogin(userName, password);
    }

    @Override
    public void login(String userName, String password) throws RemoteException {
        MapSDK.login(CommonApplication.getApp(), userName, password);
    }

    @Override
    public ModuleInfo queryForIdentifier(String identifier) throws RemoteException {
        return ModuleBean.getInstance(CommonApplication.getApp()).getModuleByIdentifier(identifier);
    }
}
