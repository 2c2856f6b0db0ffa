package com.branoro.web.impl;

import android.os.RemoteException;

import com.branoro.mideacountlysdk.Countly;
import com.branoro.web.ICountly;

/**
 * Records a page's usage event with the app's statistics.
 */
public class ICountlyImpl extends ICountly.Stub {
    @Override
    public void h5ExtraAction(String extra) throws RemoteException {
        Countly.sharedInstance().h5Action(extra);
    }
}
