/*
 * Ties a LocationService to one listener that forwards fixes to a callback, and starts location
 * only after a runtime permission request for the location, storage and phone groups. The listener
 * is registered at construction and again in onResume. onPause stops the service and unregisters
 * the listener, so location must be started again after a resume. mIsStopLocation becomes false
 * only on a granted start and otherwise changes only through its setter.
 */
package com.jallatro.base.thridparty.location;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.jallatro.base.thridparty.location.listener.BDLocationListener;
import com.jallatro.base.thridparty.location.listener.LocationCallBack;

public class SimpleUseLocation {
    private final BDLocationListener mListener;
    private LocationService mLocationService;
    private BDLocation mLocation;
    private boolean mIsStopLocation = true;

    public SimpleUseLocation(LocationClientOption option,LocationCallBack callBack) {
        mLocationService = new LocationService(option);
        mListener = new BDLocationListener(callBack);
        mLocationService.registerListener(mListener);
    }

    public SimpleUseLocation(LocationCallBack callBack) {
        this(LocationService.getDefaultLocationClientOption(),callBack);
    }

    public void start(){
        // The service starts only in onGranted; a denial leaves both the flag and the service
        // unchanged.
        PermissionUtils.permission(PermissionCode.concatAll(PermissionCode.Group.LOCATION, PermissionCode.Group.STORAGE,PermissionCode.Group.PHONE)).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                mIsStopLocation = false;
                mLocationService.start();
            }

            @Override
            public void onDenied() {
            }
        }).request();
    }

    public void stop(){
        mLocationService.stop();
    }

    /**
     * Restores the listener that onPause removed; it does not restart the service.
     */
    public void onResume(){
        if(mLocationService != null){
            //注册监听
            mLocationService.registerListener(mListener);
        }
    }

    public void onPause(){
        if(mLocationService != null){
            //取消监听 SDK
            mLocationService.stop();
            mLocationService.unregisterListener(mListener);
        }
    }

    public boolean isStopLocation() {
        return mIsStopLocation;
    }

    public void setIsStopLocation(boolean mIsStopLocation) {
        this.mIsStopLocation = mIsStopLocation;
    }

    /**
     * 使定位服务激活状态不被系统杀死
     */
    public void enableLocInForeground() {
        mLocationService.enableLocInForeground();
    }

}
