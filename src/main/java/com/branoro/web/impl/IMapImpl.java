package com.branoro.web.impl;

import android.os.RemoteException;

import com.amap.api.location.AMapLocation;
import com.branoro.bean.MapBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.web.IMap;
import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

/**
 * Location and place search for pages, through the app's MapBean.
 */
public class IMapImpl extends IMap.Stub {
    @Override
    public void location(final IMapOnceCallback cb) throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).location(new MapBean.LocationOnceCallBack() {
            @Override
            public void onResult(AMapLocation location) {
                try {
                    cb.onResult(location.getLongitude(), location.getLatitude(), location.getAddress(),
                            location.getProvince(), location.getCity(), location.getCityCode(),
                            location.getDistrict(), location.getStreet());
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }

            @Override
            public void onFail() {
                try {
                    cb.onFail();
                } catch (RemoteException e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public void poiSearch(String query, int pageSize, int currentPage, double latitude, double longitude,
                          String cityCode, final IPoiCallback cb) throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).poiSearch(query, pageSize, currentPage, latitude, longitude,
                cityCode, new MapBean.POICallBack() {
                    @Override
                    public void onResult(String result) {
                        try {
                            cb.onResult(result);
                        } catch (RemoteException e) {
                            MLog.e(e);
                        }
                    }
                });
    }

    @Override
    public void startUpdatingLocation(long duration) throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).startUpdatingLocation(duration);
    }

    @Override
    public void stopUpdatingLocation() throws RemoteException {
        MapBean.getInstance(CommonApplication.getApp()).stopUpdatingLocation();
    }
}
